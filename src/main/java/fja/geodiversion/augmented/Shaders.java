/*
 * Holds GLSL source for the camera-feed and sprite shaders and compiles four sprite programs from
 * it. The two public static fragment shaders turn a luma texture and an interleaved chroma texture
 * into colour, one of them also drawing edges, and are returned as strings paired with a
 * pass-through vertex shader. The constructor compiles every private fragment shader against one
 * shared actor vertex shader and keeps the results in public fields. Most fragment shaders also
 * sample cam_texture at the fragment's screen position divided by the resolution uniform. Each
 * reads only the uniforms declared in its own source.
 */
package fja.geodiversion.augmented;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class Shaders {
	/**
	 * Filled by the constructor. Each pairs the actor vertex shader with the fragment shader of
	 * the matching name.
	 */
	public ShaderProgram invaderShader, holeShader, holeShadowShader, holeShadowShaderWithoutCam;
	
	/**
	 * Applies no projection, so callers must give vertex positions already in clip space (-1 to
	 * 1). The texture coordinate is forwarded unchanged.
	 */
	public static String getVertexYUV_to_RGBShader()
	{
		return
			"attribute vec4 a_position;                         \n" +
			"attribute vec2 a_texCoord;                         \n" +
			"varying vec2 v_texCoord;                           \n" +
			"void main(){                                       \n" +
			"   gl_Position = a_position;                       \n" +
			"   v_texCoord = a_texCoord;                        \n" +
			"}                                                  \n";          
	}
	
	/**
	 * Luma comes from the red channel of y_texture, and chroma from the alpha (u) and red (v)
	 * channels of uv_texture. Subtracting 0.5 centres chroma on zero, so y=0.5 with u and v texels
	 * of 0.5 gives grey (0.5, 0.5, 0.5).
	 */
	public static String getYUV_to_RGBFragmentShader()
	{
		return
			"#ifdef GL_ES                                       \n" +
			"precision highp float;                             \n" +
			"#endif                                             \n" +
			"varying vec2 v_texCoord;                           \n" +
			"uniform sampler2D y_texture;                       \n" +
			"uniform sampler2D uv_texture;                      \n" +
			"void main (void){                                  \n" +
			"   float r, g, b, y, u, v;                         \n" +
			"   y = texture2D(y_texture, v_texCoord).r;         \n" +
			"   u = texture2D(uv_texture, v_texCoord).a - 0.5;  \n" +
			"   v = texture2D(uv_texture, v_texCoord).r - 0.5;  \n" +
			"   r = y + 1.13983*v;                              \n" +
			"   g = y - 0.39465*u - 0.58060*v;                  \n" +
			"   b = y + 2.03211*u;                              \n" +
			"   gl_FragColor = vec4(r, g, b, 1.0);              \n" +
			"}                                                  \n";         
	}

	
	/**
	 * Samples at (y, 1-x) instead of (x, y), which turns the camera image a quarter turn. Edge
	 * strength is the sum of the absolute luma differences one resolution step to either side, so
	 * resolution holds a step in texture units, not pixels. Green appears only from 0.2 and blue
	 * only from 0.4, so red_sobel 0.3 gives edges (0.6, 0.6, 0, 1). An only_edges of 0 adds those
	 * edges to the camera colour, and 1 shows the edges alone.
	 */
	public static String getYUV_to_GrayEdgesFragmentShader()
	{
		return
			"#ifdef GL_ES                                       \n" +
			"precision highp float;                             \n" +
			"#endif                                             \n" +
			"varying vec2 v_texCoord;                           \n" +
			"uniform sampler2D y_texture;                       \n" +
			"uniform sampler2D uv_texture;                      \n" +
			"uniform vec2 resolution;\t\t\t\t\t\t\t\n" +
			"uniform float only_edges;\t\t\t\t\t\t\t\n" +
			"void main (void){                                  \n" +
			"   float r, g, b, y, u, v;                         \n" +
			"\tvec2 rotated_v = vec2(v_texCoord.y, 1.0 - v_texCoord.x);\t\t\t\t\t\n" +
			"   y = texture2D(y_texture, rotated_v).r;         \n" +
			"\tfloat distx = resolution.x;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
			"\tfloat disty = resolution.y;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
			"\tfloat sumx = texture2D(y_texture, vec2(rotated_v.x - distx, rotated_v.y)).r;\t\t\t\n" +
			"\tsumx -= texture2D(y_texture, vec2(rotated_v.x + distx, rotated_v.y)).r;\t\t\t\t\n" +
			"\tfloat sumy = texture2D(y_texture, vec2(rotated_v.x, rotated_v.y - disty)).r;\t\t\t\n" +
			"\tsumy -= texture2D(y_texture, vec2(rotated_v.x, rotated_v.y + disty)).r;\t\t\t\t\n" +
			"\tfloat red_sobel = length(sumx) + length(sumy);\t\t\t\t\t\t\t\t\t\t\t\n" +
			"\tfloat green_sobel = step(0.2, red_sobel)*red_sobel;\t\t\t\t\t\t\t\t\t\t\n" +
			"\tfloat blue_sobel = step(0.4, red_sobel)*red_sobel;\t\t\t\t\t\t\t\t\t\t\n" +
			"   u = texture2D(uv_texture, rotated_v).a - 0.5;  \n" +
			"   v = texture2D(uv_texture, rotated_v).r - 0.5;  \n" +
			"   r = y + 1.13983*v;                              \n" +
			"   g = y - 0.39465*u - 0.58060*v;                  \n" +
			"   b = y + 2.03211*u;                              \n" +
			"   vec4 edges = vec4(2.0*red_sobel, 2.0*green_sobel, 2.0*blue_sobel, 1.0);\t\t\t\t\t\n" +
			"   vec4 cam_edges = edges + vec4(r, g, b, 1.0);\t\t\t\t\t\t\t\t\t\t\t\n" +
			"\tgl_FragColor = mix(cam_edges, edges, only_edges);\t\t\t\t\t\t\t\t\t\t\n" +
			"}                                                \t\t\t\t\t\t\t\t\t\t\t\n";
	}
	
	
	/**
	 * Uses the attribute and uniform names that libGDX SpriteBatch supplies (a_position, a_color,
	 * a_texCoord0, u_projTrans), so these programs can be set on a batch.
	 */
	private static String getVertexActorsShader()
	{
		return
		"attribute vec4 a_position;                         \n" +
		"attribute vec4 a_color;\t                        \n" +
		"attribute vec2 a_texCoord0;                        \n" +
		"uniform mat4 u_projTrans;                          \n" +
		"varying vec2 v_texCoord;                           \n" +
		"varying vec4 v_color;\t\t                        \n" +
		"void main(){                                       \n" +
		"   gl_Position =  u_projTrans * a_position;        \n" +
		"   v_texCoord = a_texCoord0;                       \n" +
		"   v_color = a_color;\t\t\t                    \n" +
		"}                                                  \n";          
	}
	
	/**
	 * Each colour channel of the sprite texel goes through exp(-(c-fase)^2/k). That value is 1
	 * when the channel equals fase and falls toward 0 as it moves away, so changing fase makes
	 * different parts of the sprite light up. Alpha comes straight from the sprite.
	 */
	private static String getInvaderFragmentShader() {
		return
		"#ifdef GL_ES                                       \n" +
		"precision highp float;                             \n" +
		"#endif                                             \n" +
		"varying vec2 v_texCoord;                           \n" +
		"uniform sampler2D u_texture;\t\t\t\t\t\t\n" +
		"uniform sampler2D cam_texture;                     \n" +
		"uniform vec2 resolution;\t\t\t\t\t\t\t\n" +
		"uniform float fase;                     \t\t\t\n" +
		"void main (void){                                  \n" +
		"\tvec2 coordScreen = vec2( gl_FragCoord.x/resolution.x, gl_FragCoord.y/resolution.y);\t\t\t\t\n" +
		"\tvec4 pointInvader = texture2D(u_texture, v_texCoord);\t\t\t\t\t\t\t\t\t\t\t\n" +
		"\tfloat rcolor = exp( -pow(pointInvader.r-fase, 2.0)/0.01830988618);\t\t\t\t\t\t\t\n" +
		"\tfloat gcolor = exp( -pow(pointInvader.g-fase, 2.0)/0.01830988618);\t\t\t\t\t\t\t\n" +
		"\tfloat bcolor = exp( -pow(pointInvader.b-fase, 2.0)/0.01830988618);\t\t\t\t\t\t\t\n" +
		"   vec4 color = texture2D(cam_texture, coordScreen);\t\t\t\t\t\t\t\t\t\t\t\t\n" +
		"   gl_FragColor = vec4(rcolor, gcolor, bcolor, pointInvader.a);    \n" +
		"}                                                \t\t\t\t\t\t\t\t\t\t\t\t\t\n"; 
		
	}
	
	/**
	 * Rotates the fragment's screen position around center_hole by ang times the texel's red
	 * channel, then samples the camera there. This twists the image more where red is higher, and
	 * center_hole must use the same 0-1 screen units as coordScreen. With damage 0 and green 0 the
	 * tint is (1, 1, 1, a), so the camera shows through untinted. Raising damage pushes red up and
	 * green down.
	 */
	private static String getHoleFragmentShader() {
		return
		"#ifdef GL_ES                                       \n" +
		"precision highp float;                             \n" +
		"#endif                                             \n" +
		"varying vec2 v_texCoord;                           \n" +
		"uniform sampler2D u_texture;\t\t\t\t\t\t\n" +
		"uniform sampler2D cam_texture;                     \n" +
		"uniform vec2 resolution;\t\t\t\t\t\t\t\n" +
		"uniform vec2 center_hole;\t\t\t\t\t\t\t\n" +
		"uniform float ang;\t\t\t\t\t\t\t\t\t\n" +
		"uniform float damage;\t\t\t\t\t\t\t\t\n" +
		"void main (void){                                  \n" +
		"\tvec2 coordScreen = vec2( gl_FragCoord.x/resolution.x, gl_FragCoord.y/resolution.y);\t\t\t\t\n" +
		"\tvec4 pointEcto = texture2D(u_texture, v_texCoord);\t\t\t\t\t\t\t\t\t\t\t\t\n" +
		"\tfloat dcx = coordScreen.x - center_hole.x, dcy = coordScreen.y - center_hole.y;\t\t\t\t\t\n" +
		"\tfloat nang = ang * pointEcto.r;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
		"\tfloat cs = cos(nang), sn = sin(nang);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
		"\tfloat nx = dcx*cs-dcy*sn + center_hole.x;\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
		"\tfloat ny = center_hole.y + (dcx*sn+dcy*cs);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
		"   vec4 color = texture2D(cam_texture, vec2(nx, ny));\t\t\t\t\t\t\t\t\t\t\t\t\n" +
		"   gl_FragColor = vec4(1.0+damage, 1.0-damage, 1.0+pointEcto.g-damage, pointEcto.a) * color;    \n" +
		"}                                                \t\t\t\t\t\t\t\t\t\t\t\t\t\n";
	}
	
	/**
	 * rcolor and bcolor use the same peak-at-fase curve as the invader shader. map blends a
	 * darkening (negative grey, at map 0) into a blue highlight (at map 1). The camera lookup
	 * shifts by the same amount on both axes, (1-g)*distort_window, so texels with green 1 do not
	 * shift. The result is added to the camera colour and multiplied by the batch tint v_color.
	 */
	private static String getHoleShadowFragmentShader() {
		return
				"#ifdef GL_ES                                       \n" +
				"precision highp float;                             \n" +
				"#endif                                             \n" +
				"varying vec2 v_texCoord;                           \n" +
				"varying vec4 v_color;\t\t                        \n" + 
				"uniform sampler2D u_texture;\t\t\t\t\t\t\n" +
				"uniform sampler2D cam_texture;                     \n" +
				"uniform float fase;\t\t\t\t\t\t\t\t\n" +
				"uniform float map;\t\t\t\t\t\t\t\t\t\n" +
				"uniform vec2 resolution;\t\t\t\t\t\t\t\n" +
				"uniform float distort_window;                      \n" +
				"void main (void){                                  \n" +
				"\tvec4 pointEcto = texture2D(u_texture, v_texCoord);\t\t\t\t\t\t\t\t\t\t\n" +
				"\tfloat rcolor = exp( -pow(pointEcto.r-fase, 2.0)/0.01830988618);\t\t\t\t\t\t\t\n" +
				"\tfloat bcolor = exp( -pow(pointEcto.b-fase, 2.0)/0.01830988618);\t\t\t\t\t\t\t\n" +
				"\tvec3 color1 = vec3(-rcolor, -rcolor, -rcolor);\t\t\t\t\t\t\t\t\t\t\t\t\n" +
				"\tvec3 color2 = vec3(0, 0, bcolor);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
				"\tvec3 color = mix( color1, color2, map);\t\t\t\t\t\t\t\t\t\t\t\t\n" +
				"\tvec2 coordScreen = vec2( gl_FragCoord.x/resolution.x, gl_FragCoord.y/resolution.y);\t\t\n" +
				"   coordScreen.xy += (1.0-pointEcto.g)*distort_window;\t\t\t\t\t\t\t\t\t\t\n" +
				"   vec4 color_cam = texture2D(cam_texture, coordScreen);\t\t\t\t\t\t\t\t\t\n" +
				"   gl_FragColor = vec4(color.r +color_cam.r, color.g +color_cam.g, color.b +color_cam.b, pointEcto.a)*v_color;\t\t\n" +
				"}                                                \t\t\t\t\t\t\t\t\t\t\t\n";
	}
	
	/**
	 * Uses periodic cos and sin of the channels instead of the peak curve. map acts both as a
	 * phase offset for rcolor and as the mix weight. No camera is sampled, and the texel alpha is
	 * scaled to 0.4 of its value.
	 */
	private static String getHoleShadowFragmentShaderWithoutCam() {
		return
				"#ifdef GL_ES                                       \n" +
				"precision highp float;                             \n" +
				"#endif                                             \n" +
				"varying vec2 v_texCoord;                           \n" +
				"varying vec4 v_color;\t\t                        \n" + 
				"uniform sampler2D u_texture;\t\t\t\t\t\t\n" +
				"uniform float fase;\t\t\t\t\t\t\t\t\n" +
				"uniform float map;\t\t\t\t\t\t\t\t\t\n" +
				"void main (void){                                  \n" +
				"\tvec4 pointEcto = texture2D(u_texture, v_texCoord);\t\t\t\t\t\t\t\t\t\t\n" +
				" float rcolor = cos(pointEcto.r*fase*3.14159+map); \n" +
				" float bcolor = sin(pointEcto.b*fase*3.14159); \n" +
				"\tvec3 color1 = vec3(-rcolor, -rcolor, -rcolor);\t\t\t\t\t\t\t\t\t\t\t\t\n" +
				"\tvec3 color2 = vec3(0, 0, bcolor);\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
				"\tvec3 color = mix( color1, color2, map);\t\t\t\t\t\t\t\t\t\t\t\t\n" +
				"   gl_FragColor = vec4(color.r, color.g, color.b, pointEcto.a*0.4)*v_color;\t\t\n" +
				"}                                                \t\t\t\t\t\t\t\t\t\t\t\n";
	}
	
	public Shaders() {
		// pedantic is a static flag on ShaderProgram, so this affects every program, not only
		// these four. While it is off, setting a uniform that the GLSL compiler has removed does
		// not throw.
		ShaderProgram.pedantic = false;
		invaderShader = new ShaderProgram(getVertexActorsShader(), getInvaderFragmentShader());
		holeShader = new ShaderProgram(getVertexActorsShader(), getHoleFragmentShader());
		holeShadowShader = new ShaderProgram(getVertexActorsShader(), getHoleShadowFragmentShader());
		holeShadowShaderWithoutCam = new ShaderProgram(getVertexActorsShader(), getHoleShadowFragmentShaderWithoutCam());
	}
}
