/*
 * Lets shared game code ask the platform for confirmations, alerts and showing or hiding ads.
 */
package fja.geodiversion.augmented;

public interface RequestHandler {
	// platform dependent requests
	void confirm(ConfirmInterface confirmInterface);
	void alert(String title, String text, String button);
	void showAds(boolean show);
}
