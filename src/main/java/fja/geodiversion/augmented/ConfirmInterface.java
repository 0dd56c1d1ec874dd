/*
 * Declares the yes and no callbacks for a confirmation.
 */
package fja.geodiversion.augmented;

public interface ConfirmInterface {
	void yes();
	void no();
}
