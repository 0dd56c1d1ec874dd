/*
 * Holds one score entry's max_freq, points, min_time and nick fields, with no behavior.
 */
package fja.geodiversion.augmented;

public class Score {
	
	float max_freq;
	int points;
	int min_time;
	String nick;
	
}
