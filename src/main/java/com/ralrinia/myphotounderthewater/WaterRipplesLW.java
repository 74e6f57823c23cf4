/*
 * Renders the saved background as a live wallpaper through libGDX. create() builds a shader and an
 * indexed grid mesh, and each render() steps a two-buffer wave simulation and rewrites the mesh's
 * texture coordinates from the wave's slopes. Ripples come from touches, from a timer while random
 * ripples are on, and from accelerometer jumps while that option is on. Settings live in static
 * volatile fields that updateParams fills from SharedPreferences, so the settings screen and the
 * GL thread read the same values. The wave arrays and surface size are shared between the GL
 * thread and callers of touch and waterAt, guarded by the instance's lock.
 */
package com.ralrinia.myphotounderthewater;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.eightbitmage.gdxlw.LibdgxWallpaperListener;

/**
 * The live wallpaper: appbg.jpg seen through water. A damped wave runs on a grid of heights over
 * the surface, and each vertex of the grid mesh shifts its texture coordinate by the local slope.
 */
public class WaterRipplesLW implements ApplicationListener, LibdgxWallpaperListener,
		SensorEventListener {
	// Grid cells across and down the surface; the mesh has one more vertex each way.
	static final int GRID_WIDTH = 30, GRID_HEIGHT = 50;
	/**
	 * Every wave step multiplies the heights by this, so after 100 steps about 5% of a ripple's
	 * height remains.
	 */
	private static final float DAMPING = 0.97f;
	// Texture shift for a slope of one unit of height.
	private static final float REFRACTION = 0.01f;
	// Ripple radius in grid cells at RippleSize 1; at RippleSize 0 it is one cell.
	private static final float MAX_RIPPLE_RADIUS = 6f;
	// Mean seconds between random ripples, and the change of acceleration (m/s²) that starts one.
	private static final float RANDOM_RIPPLE_PAUSE = 1f, SHAKE = 3f;

	/**
	 * Positions pass straight through: the mesh already holds clip-space coordinates from -1 to 1,
	 * so no projection matrix is needed.
	 */
	private static final String VERTEX_SHADER = "attribute vec4 a_position; attribute vec2 a_texCoord0;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() { v_texCoords = a_texCoord0; gl_Position = a_position; }";
	/**
	 * The precision line is only compiled on GL ES, where fragment shaders require one.
	 */
	private static final String FRAGMENT_SHADER = "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
			+ "varying vec2 v_texCoords; uniform sampler2D u_texture;\n"
			+ "void main() { gl_FragColor = texture2D(u_texture, v_texCoords); }";

	/**
	 * Written by updateParams on whichever thread calls it and read on the GL thread, hence
	 * volatile. loadPicture appends appbg.jpg to it directly, so it carries its trailing
	 * separator.
	 */
	static volatile String filePath;
	static volatile boolean isRandomRipple = true;
	static volatile boolean isAccelerometer;
	/**
	 * Sets the radius in ripple() as 1 + rippleSize x 6 cells: 0 gives 1 cell, .5 gives 4 and 1
	 * gives 7.
	 */
	static volatile float rippleSize = .5f;

	private final Context context;
	/**
	 * Volatile because it is read from outside the GL thread. loadPicture replaces it on the GL
	 * thread.
	 */
	volatile Texture texture;
	private ShaderProgram shader;
	private Mesh mesh;
	/**
	 * Four floats per vertex (x, y, u, v), row by row from the bottom: 31 x 51 = 1581 vertices, or
	 * 6324 floats.
	 */
	final float[] vertices = new float[(GRID_WIDTH + 1) * (GRID_HEIGHT + 1) * 4];
	/**
	 * water holds the current heights and previous holds the step before. updateWater writes the
	 * new step into previous and then swaps the two, so no third array is needed. Neither the wave
	 * step nor ripple ever writes the border rows and columns, so they stay 0.
	 */
	private float[][] water = new float[GRID_WIDTH + 1][GRID_HEIGHT + 1];
	private float[][] previous = new float[GRID_WIDTH + 1][GRID_HEIGHT + 1];
	private int surfaceWidth, surfaceHeight;
	/**
	 * The home-screen page offset, from 0 to 1. The .5 start centres the picture until the first
	 * offsetChange arrives.
	 */
	private volatile float xOffset = .5f;
	private volatile boolean isPreview;
	/**
	 * Seconds left until the next random ripple. render counts it down by the frame time.
	 */
	private float nextRandomRipple = RANDOM_RIPPLE_PAUSE;
	/**
	 * A copy of the last accelerometer reading. It is null until the first event, so that event
	 * only records a baseline.
	 */
	private float[] lastAcceleration;

	// The service that builds the wallpaper is not attached yet, so the context is only kept.
	public WaterRipplesLW(Context context) {
		this.context = context;
	}

	/**
	 * Uses the same defaults as the field initialisers, so a missing key leaves random ripples on,
	 * the accelerometer off and the size at .5.
	 */
	public static void updateParams(SharedPreferences pref) {
		filePath = pref.getString("FilePath", null);
		isRandomRipple = pref.getBoolean("isRandomRipple", true);
		isAccelerometer = pref.getBoolean("isAccelerometer", false);
		rippleSize = pref.getFloat("RippleSize", .5f);
	}

	@Override
	public void create() {
		// The preferences may have changed while no wallpaper ran, so they are read again on the
		// GL thread before loadPicture needs filePath.
		updateParams(PreferenceManager.getDefaultSharedPreferences(context));
		shader = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		if (!shader.isCompiled())
			Gdx.app.error("WaterRipplesLW", "Shader not compiled: " + shader.getLog());
		// The vertices change every frame, so they stay in client-side arrays.
		mesh = new Mesh(Mesh.VertexDataType.VertexArray, false, vertices.length / 4, GRID_WIDTH * GRID_HEIGHT * 6,
				new VertexAttribute(Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
				new VertexAttribute(Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
		// Two triangles per cell and three indices each gives 30 x 50 x 6 = 9000 indices. The
		// highest vertex index, 1580, fits easily in a short.
		short[] indices = new short[GRID_WIDTH * GRID_HEIGHT * 6];
		int k = 0;
		for (int j = 0; j < GRID_HEIGHT; j++) {
			for (int i = 0; i < GRID_WIDTH; i++) {
				// Each row holds GRID_WIDTH + 1 vertices, so the vertex one row up is that many
				// further on. Cell (0, 0) uses vertices 0, 1, 31 and 32.
				short corner = (short) (j * (GRID_WIDTH + 1) + i);
				short above = (short) (corner + GRID_WIDTH + 1);
				// The two triangles share the diagonal from corner + 1 to above.
				indices[k++] = corner;
				indices[k++] = (short) (corner + 1);
				indices[k++] = above;
				indices[k++] = (short) (corner + 1);
				indices[k++] = (short) (above + 1);
				indices[k++] = above;
			}
		}
		mesh.setIndices(indices);
		// Must follow updateParams, since the file name is built from filePath.
		loadPicture();
	}

	// appbg.jpg is stored upside down; the mesh maps its first row to the bottom of the surface.
	private void loadPicture() {
		FileHandle file = Gdx.files.absolute(filePath + "appbg.jpg");
		// With no file yet, the texture stays as it was, and render only clears the screen while
		// it is null.
		if (!file.exists())
			return;
		// A reload from resume() replaces the texture, so the old one's GL memory is freed first.
		if (texture != null)
			texture.dispose();
		texture = new Texture(file);
		// Linear filtering turns the small per-vertex shifts of the refraction into smooth bends
		// instead of jumps between texels.
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}

	@Override
	public synchronized void resize(int width, int height) {
		// Synchronized so that touch and waterAt on other threads never see one dimension updated
		// without the other.
		surfaceWidth = width;
		surfaceHeight = height;
	}

	@Override
	public void render() {
		// Cleared even without a texture, so an empty wallpaper shows a blank surface.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (texture == null)
			return;
		if (isRandomRipple) {
			// Counting frame time keeps the pause in seconds, whatever the frame rate.
			nextRandomRipple -= Gdx.graphics.getDeltaTime();
			if (nextRandomRipple <= 0) {
				// MathUtils.random(int) includes its bound, so a centre may fall on the border.
				// ripple still raises only interior points.
				ripple(MathUtils.random(GRID_WIDTH), MathUtils.random(GRID_HEIGHT));
				// The next pause is 0.5 to 1.5 times the mean, so ripples don't arrive on a fixed
				// beat.
				nextRandomRipple = RANDOM_RIPPLE_PAUSE * MathUtils.random(.5f, 1.5f);
			}
		}
		// updateWater fills vertices, so it must run before setVertices copies them into the mesh.
		updateWater();
		mesh.setVertices(vertices);
		texture.bind();
		shader.bind();
		// The sampler reads texture unit 0, the unit bind() uses while no other unit is made
		// active.
		shader.setUniformi("u_texture", 0);
		mesh.render(shader, GL20.GL_TRIANGLES);
	}

	// One step of the wave, then the vertices: a picture wider than the surface shows the part
	// that the home-screen page offset picks, or its middle in the preview.
	private synchronized void updateWater() {
		// The new height is half the sum of the four neighbours, minus the height two steps back,
		// then damped. A lone height of 1, with 0 the step before, gives each neighbour 0.485 on
		// the next step and drops the point itself to 0.
		for (int i = 1; i < GRID_WIDTH; i++)
			for (int j = 1; j < GRID_HEIGHT; j++)
				previous[i][j] = ((water[i - 1][j] + water[i + 1][j] + water[i][j - 1] + water[i][j + 1]) / 2
						- previous[i][j]) * DAMPING;
		// previous now holds the newest step. Swapping makes it current and keeps the old current
		// as next step's step-back.
		float[][] swap = previous;
		previous = water;
		water = swap;

		// A picture wider in proportion than the surface shows only surfaceAspect / pictureAspect
		// of its width; otherwise the full width shows. 320 x 160 on 480 x 800 gives 0.6 / 2 =
		// 0.3.
		float pictureAspect = (float) texture.getWidth() / texture.getHeight();
		float surfaceAspect = (float) surfaceWidth / surfaceHeight;
		float uWidth = pictureAspect > surfaceAspect ? surfaceAspect / pictureAspect : 1;
		// The hidden part of the width, 1 - uWidth, is split by the offset. With uWidth 0.3,
		// offset 1 starts u at 0.7 and the preview starts it at 0.35.
		float uStart = (isPreview ? .5f : xOffset) * (1 - uWidth);
		int k = 0;
		for (int j = 0; j <= GRID_HEIGHT; j++) {
			for (int i = 0; i <= GRID_WIDTH; i++) {
				// Central differences, replaced by one-sided ones at the border so no index leaves
				// the grid.
				float slopeX = water[Math.min(i + 1, GRID_WIDTH)][j] - water[Math.max(i - 1, 0)][j];
				float slopeY = water[i][Math.min(j + 1, GRID_HEIGHT)] - water[i][Math.max(j - 1, 0)];
				// x and y span clip space from -1 to 1, and j = 0 is the bottom row.
				vertices[k++] = -1 + 2f * i / GRID_WIDTH;
				vertices[k++] = -1 + 2f * j / GRID_HEIGHT;
				// A slope of 1 shifts the sample by 0.01 of the texture. This shift is what bends
				// the picture under a ripple.
				vertices[k++] = uStart + uWidth * i / GRID_WIDTH + slopeX * REFRACTION;
				vertices[k++] = (float) j / GRID_HEIGHT + slopeY * REFRACTION;
			}
		}
	}

	// Raises the water by up to 1 around a point of the grid; the edges stay still.
	private synchronized void ripple(float centreX, float centreY) {
		// The radius is in cells, and the loops are clipped to the interior so the border never
		// rises. A touch at the centre of a 480 x 800 surface at size .5 gives radius 4 around
		// (15, 25).
		float radius = 1 + rippleSize * MAX_RIPPLE_RADIUS;
		for (int i = Math.max(1, (int) (centreX - radius)); i <= Math.min(GRID_WIDTH - 1, centreX + radius); i++) {
			for (int j = Math.max(1, (int) (centreY - radius)); j <= Math.min(GRID_HEIGHT - 1, centreY + radius); j++) {
				// Distance normalised so it is 0 at the centre and 1 at the rim.
				float distance = (float) Math.hypot(i - centreX, j - centreY) / radius;
				// The raised cosine falls from 1 at the centre to 0 at the rim with no step, and
				// adds 0.5 halfway out. It adds to the height already there, so overlapping
				// ripples stack.
				if (distance < 1)
					water[i][j] += (1 + MathUtils.cos(MathUtils.PI * distance)) / 2;
			}
		}
	}

	/** Starts a ripple at a point of the surface, in pixels with y downward. */
	public synchronized void touch(int x, int y) {
		// Before resize() the size is 0, and the touch is dropped rather than divided by. Screen y
		// grows downward and grid j upward, hence 1 - y / height: (120, 200) on 480 x 800 maps to
		// (7.5, 37.5).
		if (surfaceWidth > 0 && surfaceHeight > 0)
			ripple((float) x / surfaceWidth * GRID_WIDTH, (1 - (float) y / surfaceHeight) * GRID_HEIGHT);
	}

	/** The height of the water at the grid vertex nearest a point of the surface. */
	synchronized float waterAt(int x, int y) {
		// Uses the same mapping as touch, rounded to the nearest vertex: (120, 200) gives vertex
		// (8, 38).
		return water[Math.round((float) x / surfaceWidth * GRID_WIDTH)][Math
				.round((1 - (float) y / surfaceHeight) * GRID_HEIGHT)];
	}

	public void setIsPreview(boolean isPreview) {
		// Read by updateWater every frame, so the change applies from the next frame on.
		this.isPreview = isPreview;
	}

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset) {
		// Only the horizontal offset moves the picture; the other values go unused.
		this.xOffset = xOffset;
	}

	// A tilt or a shake starts a ripple where the water would run to, the lowest side.
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] a = event.values;
		// Shake test: the sum of the absolute changes on all three axes since the last reading.
		// Going from (0, 9.8, 0) to (6, 7, 0) gives 6 + 2.8 = 8.8, which is above 3.
		if (isAccelerometer && lastAcceleration != null
				&& Math.abs(a[0] - lastAcceleration[0]) + Math.abs(a[1] - lastAcceleration[1])
						+ Math.abs(a[2] - lastAcceleration[2]) > SHAKE)
			ripple((.5f - a[0] / (2 * SensorManager.GRAVITY_EARTH)) * GRID_WIDTH,
					(.5f - a[1] / (2 * SensorManager.GRAVITY_EARTH)) * GRID_HEIGHT);
		// Copied because the platform may reuse an event's array. The baseline is updated even
		// while the option is off, so switching it on doesn't fire at once.
		lastAcceleration = a.clone();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void resume() {
		// Reloading here lets a background saved while the wallpaper was hidden show when it is
		// visible again.
		loadPicture();
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer the wallpaper simply gets no tilt ripples.
		if (accelerometer != null)
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Stops sensor events while the wallpaper is paused; resume registers the listener again.
	 */
	@Override
	public void pause() {
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
	}

	/**
	 * Frees the GL objects made in create. The mesh and shader are used without a null check, so
	 * create must have run.
	 */
	@Override
	public void dispose() {
		if (texture != null)
			texture.dispose();
		mesh.dispose();
		shader.dispose();
	}
}
