package fja.geodiversion.augmented.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the renderer stand-in: the GPU draws no glyphs here, so the screen's text lines are
 * noted as the game draws them, then drawn as usual.
 */
@Implements(BitmapFont.class)
public class ShadowBitmapFont {
	/** The texts drawn since the phone last cleared the list, in drawing order. */
	public static final List<String> drawn = new ArrayList<String>();

	@RealObject
	private BitmapFont font;

	@Implementation
	protected BitmapFont.TextBounds draw(Batch batch, CharSequence str, float x, float y) {
		drawn.add(str.toString());
		return reflector(Font.class, font).draw(batch, str, x, y);
	}

	@ForType(BitmapFont.class)
	interface Font {
		@Direct
		BitmapFont.TextBounds draw(Batch batch, CharSequence str, float x, float y);
	}
}
