package fja.geodiversion.augmented;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;

import fja.geodiversion.augmented.android.StandInGL;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The game's pieces without libGDX's natives: a 480 x 800 game and textures that have only a size. */
final class Fixtures {

	static AugmentedGame game() {
		AugmentedGame game = new AugmentedGame(null);
		game.w = 480;
		game.h = 800;
		game.w_2 = 240;
		game.h_2 = 400;
		game.screenScaleW = 1;
		game.screenScaleH = 1;
		return game;
	}

	static Texture texture(final int width, final int height) {
		Gdx.gl = (GL20) StandInGL.create();
		return new Texture(answering(TextureData.class, null, (name, args) -> {
			switch (name) {
			case "getType": return TextureData.TextureDataType.Custom;
			case "isPrepared": return true;
			case "getWidth": return width;
			case "getHeight": return height;
			default: return null;
			}
		}));
	}

	interface Answer {
		Object answer(String method, Object[] args);
	}

	/** An object of that type that answers each call with the answer's result, or the type's default; calls are noted. */
	@SuppressWarnings("unchecked")
	static <T> T answering(Class<T> type, List<String> calls, Answer answer) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			if (calls != null) calls.add(method.getName());
			Object result = answer.answer(method.getName(), args);
			Class<?> returns = method.getReturnType();
			if (result != null || !returns.isPrimitive() || returns == void.class) return result;
			return returns == boolean.class ? false : returns == float.class ? 0f : returns == long.class ? (Object) 0L : (Object) 0;
		});
	}

	static <T> T nothing(Class<T> type) {
		return answering(type, new ArrayList<String>(), (name, args) -> null);
	}
}
