/*
 * Callback contract for refreshing a score table and reporting an upload's result.
 */
package fja.geodiversion.augmented;

public interface IRefreshScoreTable {
	 void refreshScore();
	 void notifyUploaded(boolean result);
}
