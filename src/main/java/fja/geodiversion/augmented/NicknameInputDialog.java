/*
 * Receives the nickname typed by the player, filters and shortens it, and stores it on the game.
 * It then saves the score and refreshes the score table, in that order.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.Input;

public class NicknameInputDialog implements Input.TextInputListener {

	private AugmentedGame game;
	private IRefreshScoreTable scoreTable;

	public NicknameInputDialog(AugmentedGame g, IRefreshScoreTable s) {
		game = g;
		scoreTable = s;
	}	 

	@Override
	public void input(String text) {
		String s = _encodeHTML(text);
		if(s.length() > Constants.MAX_LENGTH_NICK)
			s = s.substring(0, 16);
		
		game.nick = s;
		game.saveScore();
		
		scoreTable.refreshScore();
	}

	@Override
	public void canceled() {
	}

	/**
	 * Keeps only characters up to 127, other than double quote, single quote and backslash; for
	 * example Zoë's becomes Zos.
	 */
	private String _encodeHTML(String s) {
        StringBuffer out = new StringBuffer();
        for(int i=0; i<s.length(); i++)
        {
            char c = s.charAt(i);
            if(c > 127 || c=='"' || c=='\'' || c=='\\')
            {
               // non-ASCII and quote characters are dropped
            }
            else
            {
                out.append(c);
            }
        }
        return out.toString();   
	}
	
}
