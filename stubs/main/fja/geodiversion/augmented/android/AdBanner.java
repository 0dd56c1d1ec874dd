package fja.geodiversion.augmented.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for an ad network's banner view. No ad network is rebuilt here: this plain grey strip
 * only takes the banner's place under the game, so that showAds can show and hide it.
 */
public class AdBanner extends TextView {

	public AdBanner(Context context) {
		super(context);
		setText("ad banner");
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setGravity(Gravity.CENTER);
		setMinHeight(50);
	}
}
