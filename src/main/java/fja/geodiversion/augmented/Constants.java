/*
 * Collects the shared tuning values. AugmentedGame reads the base size, the margin and RAD_TO_DEG.
 */
package fja.geodiversion.augmented;

public class Constants
{
    /**
     * Base layout size. Screen scale is the real size divided by these values, so 480x800 scales
     * by 1.
     */
    public static final float BASE_WIDTH    = 480.0f;
    public static final float BASE_HEIGHT   = 800.0f;
    /**
     * Inset used for rScreenBaseMargin on all four sides.
     */
    public static final float BASE_MARGIN   = 2.0f;

    public static final float BASE_HOLE_RADIUS = 60.0f;

    public static final int   LIFES = 3;

    /**
     * Not final, so this can be reassigned at run time. The same holds for _4_PI, INV_SQRT_2 and
     * RAD_TO_DEG.
     */
    public static      float  GRAVITY_Y               = -563.0f;

    public static final float _2PI     = 6.2831855f;
    /**
     * Twice _2PI, which is about 12.566.
     */
    public static      float _4_PI     = 2.0f * _2PI;
    /**
     * About 0.7071.
     */
    public static      float INV_SQRT_2 = (float)(1.0f/Math.sqrt(2.0f));

    /**
     * About 57.2958. The degree tables divide by it to convert degrees to radians.
     */
    public static float RAD_TO_DEG = (float)(180f/Math.PI);

    public static final int   INITIAL_INVADERS           = 2;
    public static final int   MAX_INVADERS_AT_TIME       = 15;
    public static final int   NEW_INVADERS_AT_TIME       = 2;

    public static final float INVADER_VY                 = -20.0f;

    public static final float TIME_TO_NEW_HOLE              = 4.0f;
    public static final float MIN_TIME_LEVEL                = 120.0f;

    public static final float TIME_TO_NEW_LIFE              = 2.0f;

    public static final float TIME_TO_MISSIL                = 3.0f;
    public static final float TIME_TO_CALC_SHOOT_FREQ       = 3.0f;
    public static final float TIME_TO_INVADER_CLASSIC       = 3.5f;
    public static final float TIME_TO_INVADER_SNOW          = 0.2f;
    public static final float TIME_TO_SPIN_SNOW             = 1.0f;

    /**
     * Together with BASE_BOTTOM_LINE_INVADERS, this leaves a 52-unit band at each end of the 800
     * base height, since 800 - 748 = 52.
     */
    public static final int   BASE_UPPER_LINE_INVADERS      = 748;
    public static final int   BASE_BOTTOM_LINE_INVADERS     = 52;

    public static final float RX_LISS                       = 120.0f;
    public static final float RY_LISS                       = 50.0f;

    public static final float TIME_TO_EXIT                  = 2.0f;

    public static final float HOLE_V_X                      = 120.0f;
    public static final float HOLE_V_Y                      = -60.0f;
    public static final int   HOLE_ENERGY                   = 2000;
    public static final float TIME_HOLE_APPEARS             = 1.0f;

    /**
     * About 0.0222.
     */
    public static final float V_FADE_EDGES                  = 1.0f / 45.0f;

    public static final int   MIN_SIDE_OBJECT               = 10;
    public static final int   MIN_BINARIZED_OBJECTS         = 5;

    /**
     * Integer thresholds, kept apart for missiles, snow and fire.
     */
    public static final int   MISSIL_SOBEL_COLLISION         = 50;
    public static final int   SNOW_SOBEL_COLLISION           = 47;
    public static final int   FIRE_SOBEL_COLLISION           = 70;
    public static final int   FIRE_MAX_COLLISIONS            = 2;

    public static final int   BASE_HEIGHT_INVADER_CLASSIC   = 50;
    public static final float BASE_HEIGHT_INVADER_BALL      = 40.0f;
    public static final float BASE_HEIGHT_INVADER_SNOW      = 20.0f;
    public static final float INVADER_V_BALL                = 300.0f;
    public static final float INVADER_VX_SNOW               = 300.0f;
    public static final float INVADER_VY_SNOW               = 1200.0f;

    public static final float BASE_HEIGHT_STARSHIP          = 50.0f;
    public static final float BASE_HEIGHT_STARSHIP_SHIELD   = 75.0f;
    public static final float STARSHIP_V_X_UNIT             = 5.0f;
    public static final float STARSHIP_V_Y_UNIT             = 5.0f;

    public static final int   BASE_HEIGHT_MISSIL            = 20;
    public static final float MISSIL_VY                     = -400.0f;

    public static final float FIRE_VY                       = 800.0f;

    public static final String SERVER_POST_URL = "http://scores.example/insert_score.php";
    public static final String SERVER_GET_URL = "http://scores.example/get_scores.php";
    /**
     * The default nick built in AugmentedGame is at most 13 characters, which is within this
     * length.
     */
    public static final int MAX_LENGTH_NICK = 15;
}
