package fja.geodiversion.augmented.android;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the phone's OpenGL ES renderer: it draws nothing. Every call answers its type's
 * default, except what libGDX checks: shaders compile and link, framebuffers are complete, and each
 * glGen and glCreate call hands out a fresh name.
 */
public class StandInGL implements InvocationHandler {
	private final AtomicInteger names = new AtomicInteger();

	/** One object that is both libGDX's GL20 and the GL10 that the Android renderer is handed. */
	public static Object create() {
		return Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
				new Class<?>[] { GL20.class, javax.microedition.khronos.opengles.GL10.class }, new StandInGL());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		Class<?> type = method.getReturnType();
		if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
			int pname = (Integer) args[1];
			if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ((IntBuffer) args[2]).put(0, 1);
			return null;
		}
		if (name.equals("glCheckFramebufferStatus")) return GL20.GL_FRAMEBUFFER_COMPLETE;
		if (name.startsWith("glGen") && !name.equals("glGenerateMipmap") || name.startsWith("glCreate")) {
			if (type == int.class) return names.incrementAndGet();
			IntBuffer buffer = (IntBuffer) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) buffer.put(buffer.position() + i, names.incrementAndGet());
			return null;
		}
		if (name.equals("equals")) return proxy == args[0];
		if (name.equals("hashCode")) return System.identityHashCode(proxy);
		if (name.equals("toString")) return "StandInGL";
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		if (type == long.class) return 0L;
		return null;
	}
}
