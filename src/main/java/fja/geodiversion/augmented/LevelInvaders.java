package fja.geodiversion.augmented;

import java.util.ArrayList;

/**
 * Level progression for the invaders game: spawns invaders from the hole, ramps up their number
 * and speed, and tracks lives and the best firing stats.
 */
public class LevelInvaders {
	// we put in this class those variables used only in Invadersgame. Namely, related with levels progression
    private float timeToInvader;
    private float timeToNewHole;
    public float only_edges; //used to distort planets, black holes or whatever that we fight
    public int points;
    public Hole hole;
    public float max_fre_avg;
    public long min_interval_between_shoots;
    private int initial_invaders;
    private int max_invaders_at_time;
    private int new_invaders_at_time;
    private int mode;
    private int loop;
    public int lifes;

	private AugmentedGame game;
	private InvadersScreen screen;
	private Starship ss;
	private ArrayList<Invader> li;
	

	public LevelInvaders(AugmentedGame game, InvadersScreen screen, Starship ss, Hole hole, ArrayList<Invader> li, int mode)	{
		this.game = game;
		this.mode = mode;
		this.screen = screen;
		this.hole = hole;
		this.ss = ss;
		this.li = li;
		this._init_level();
	}
	
	private void _init_level() {
		only_edges = 0;
		points = 0;
		max_fre_avg = 0;
		// 9999 ms is the starting value, so the first real interval below it replaces it.
		min_interval_between_shoots = 9999;
		loop = 1;
		lifes = 2;
		initial_invaders = Constants.INITIAL_INVADERS;
		max_invaders_at_time = Constants.MAX_INVADERS_AT_TIME;
		for(int i=0; i < initial_invaders; i++) {
			Invader inv = new InvaderClassic(game, //parent (needed in starship)
											 screen, //parent (needed also)
						             		 ss, //needed to follow.
						             		 (int)hole.x,
						             		 (int)hole.y,
						             		 mode,
						             		 screen.txInvader);
			inv.setTimeToMissil(Constants.TIME_TO_MISSIL); //the first missil takes 3 second to be fired
			li.add(inv);
		}
		timeToInvader = _getTimeToInvader();
		new_invaders_at_time = Constants.NEW_INVADERS_AT_TIME; //each time add 2 invaders
		timeToNewHole = 0; //time to new invasion
	}

	public void update(float delta) {
		if(hole.destroyed) {
			// The distortion is reset while there is no hole and builds up again only once a new
			// one is alive.
			only_edges = 0;
			timeToNewHole += delta;
			if(timeToNewHole > Constants.TIME_TO_NEW_HOLE) { // wait 4 seconds to a new hole is ready to be filled with invaders
				timeToNewHole = 0;
				hole.reborn();
				switch(hole.invadersType) {
				case Hole.INVADERS: // classic invaders
					// Only a classic hole advances loop. A ball hole keeps the counts of the
					// previous level, and a snow hole scales them by the current loop: with loop
					// 3, the cap is 45 and waves are 6.
					loop += 1;
					ss.setModeNormal();
					max_invaders_at_time = Constants.MAX_INVADERS_AT_TIME;
					new_invaders_at_time = loop * Constants.NEW_INVADERS_AT_TIME;
					initial_invaders = loop * Constants.INITIAL_INVADERS;
					break;
				case Hole.SHADOWS: // ball invaders
					ss.setModeTri();
					ss.setShield();
					break;
				case Hole.MORTAL_SNOW: // snow invaders
					ss.setModeUmbrella();
					ss.setShield();
					max_invaders_at_time = loop * Constants.MAX_INVADERS_AT_TIME; // a little more difficult
					new_invaders_at_time = loop * Constants.NEW_INVADERS_AT_TIME; // more invaders
					break;
				}
				timeToInvader = _getTimeToInvader();
				for(int i=0; i < initial_invaders; i++) {
					// Horizontal offset from the hole, in (w_2 - w, w_2]. The starting invaders
					// from _init_level get no offset.
					float incx = ((float) (game.w_2 - (Math.random() * game.w)));
					Invader inv = null;
					// invadersType must be 0, 1 or 2, because inv is dereferenced right after the
					// switch.
					switch(hole.invadersType) {
					case Hole.INVADERS:
						inv = new InvaderClassic(game, //parent (needed in starship)
								 screen, //parent (needed also)
			             		 ss, //needed to follow.
			             		 (int)(hole.x + incx ),
			             		 (int)hole.y,
			             		 mode,
			             		 screen.txInvader);
						break;
					case Hole.SHADOWS:
						inv = new InvaderBall(game, //parent (needed in starship)
											  screen,//parent (needed also)
											  ss, //needed to follow.
						             		  (int)(hole.x + incx),
						             		  (int)hole.y,
						             		  mode,
						             		  screen.txShadowInvader);
						break;
					case Hole.MORTAL_SNOW:
						inv = new InvaderSnow(game, //parent (needed in starship)
								 			screen, //parent (needed also)
								 			ss, //needed to follow.
								 			(int)(hole.x + incx), 
								 			(int)hole.y, 
								 			mode,
								 			screen.txSnowInvader);
						break;
					}
					inv.setTimeToMissil(Constants.TIME_TO_MISSIL); //the first missil takes 3 second to be fired
					li.add(inv);
				}
			}
		} else {
			only_edges += Constants.V_FADE_EDGES * delta; //after 45 seconds the process is completed
			if(only_edges > 1) {
				only_edges = 1;
			}
			timeToInvader -= delta;
			if(timeToInvader <= 0) {
				timeToInvader = _getTimeToInvader();
				// The cap is checked before adding, so a wave of new_invaders_at_time can push the
				// list up to max_invaders_at_time + new_invaders_at_time. Every live invader
				// speeds up with each wave.
				if(!(li.size() > max_invaders_at_time)) {
					for(int i=0; i < li.size(); i++) {
						li.get(i).setFaster();
					}
					for(int ni=0; ni < new_invaders_at_time; ni++) {
						Invader inv = null;
						float incx = ((float) (game.w_2 - (Math.random() * game.w)));
						
						switch(hole.invadersType) {
						case Hole.INVADERS:
							inv = new InvaderClassic(game, //parent (needed in starship)
									 screen, //parent (needed also)
				             		 ss, //needed to follow.
				             		 (int)(hole.x + incx ),
				             		 (int)hole.y,
				             		 mode,
				             		 screen.txInvader);
							break;
						case Hole.SHADOWS:
							inv = new InvaderBall(game, //parent (needed in starship)
												  screen,//parent (needed also)
												  ss, //needed to follow.
							             		  (int)(hole.x + incx),
							             		  (int)hole.y,
							             		  mode,
							             		  screen.txShadowInvader);
							break;
						case Hole.MORTAL_SNOW:
							inv = new InvaderSnow(game, //parent (needed in starship)
									 			screen, //parent (needed also)
									 			ss, //needed to follow.
									 			(int)(hole.x + incx), 
									 			(int)hole.y, 
									 			mode,
									 			screen.txSnowInvader);
							break;
						}
						inv.setTimeToMissil(Constants.TIME_TO_MISSIL); //the first missil takes 3 second to be fired
						li.add(inv);
					}
				}
			}
		}
	}
	
	private float _getTimeToInvader() {
		// 3.5 s between waves for classic and ball invaders. Snow invaders come every 0.2 s.
		float tti = Constants.TIME_TO_INVADER_CLASSIC;
		if(hole.invadersType == Hole.MORTAL_SNOW) { // snow invaders
			tti = Constants.TIME_TO_INVADER_SNOW;
		}
		return tti;
	}
	
	public void setFreqHits(float frq, long interv) {
		if(frq > max_fre_avg) {
			// Kept to two decimals, e.g. 3.456 becomes 3.46. Only a higher frequency replaces the
			// stored one.
			max_fre_avg = Math.round(frq*100)/100f;
		}
		if(interv < min_interval_between_shoots) {
			min_interval_between_shoots = interv;
		}
	}
	
	public void subsLife() {
		// No lower bound is applied here.
		lifes--;
	}
	
	public int getRemainingLifes() {
		return lifes;
	}
	
}
