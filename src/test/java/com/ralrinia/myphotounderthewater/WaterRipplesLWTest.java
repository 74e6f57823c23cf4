/*
 * Robolectric tests of the running wallpaper. They cover touches and random ripples, shakes gated
 * by the accelerometer toggle, reloading the background on visibility, the picture's offset on the
 * home screen and in preview, and RippleSize's effect on the radius. Each test opens the settings
 * screen to write preferences and appbg.jpg, then starts the service's engine through
 * WallpaperHost; stopWallpaper stops it afterwards. Water is read through waterAt, and checks that
 * wait on moving water use waitFor, because frames run on gdx's thread.
 */
package com.ralrinia.myphotounderthewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WaterRipplesLWTest {
	private final SharedPreferences pref = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private TestLibdgxWallpaperService service;
	private WallpaperService.Engine engine;
	private WaterRipplesLW wallpaper;

	// As on a phone, the settings screen opens first and writes appbg.jpg.
	private Activity openSettings(boolean isRandomRipple) {
		// commit writes at once, so the settings screen and the wallpaper both read the new value.
		pref.edit().putBoolean("isRandomRipple", isRandomRipple).commit();
		return Robolectric.buildActivity(WallpaperSettingAct.class).setup().get();
	}

	// The phone has an accelerometer, which Robolectric's SensorManager lacks.
	private void startWallpaper(boolean preview) throws Exception {
		service = Robolectric.setupService(TestLibdgxWallpaperService.class);
		// Added before the engine starts, because the wallpaper registers for the sensor when it
		// resumes.
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		wallpaper = ReflectionHelpers.getField(service, "wallpaper");
		engine = WallpaperHost.start(service, preview);
	}

	private SensorManager sensorManager() {
		return (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
	}

	private void shake() {
		Sensor accelerometer = sensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(accelerometer, new float[] { 0, 9.8f, 0 }).setTimestamp(1).build());
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(accelerometer, new float[] { 6, 7, 0 }).setTimestamp(2).build());
	}

	@After
	public void stopWallpaper() throws InterruptedException {
		// Tests that build a wallpaper without an engine skip the stop.
		if (engine != null)
			WallpaperHost.stop(engine);
	}

	private boolean waterMoves() {
		// Samples every 16 pixels, one per grid vertex, both edges included.
		for (int x = 0; x <= WallpaperHost.WIDTH; x += 16)
			for (int y = 0; y <= WallpaperHost.HEIGHT; y += 16)
				if (wallpaper.waterAt(x, y) != 0)
					return true;
		return false;
	}

	@Test
	public void touchStartsRippleThatSpreads() throws Exception {
		openSettings(false);
		startWallpaper(false);
		// 96 is the default background's width, so the texture is the file the settings screen
		// saved.
		assertEquals(96, wallpaper.texture.getWidth());
		WallpaperHost.touch(engine, 120, 200);
		// touch runs on this thread and raises the water at once, before any frame.
		assertTrue(wallpaper.waterAt(120, 200) > 0);
		// Six cells out lies beyond the default radius of 4, so a non-zero height there shows the
		// wave has spread.
		WallpaperHost.waitFor(() -> wallpaper.waterAt(120 + 6 * 16, 200) != 0);
		// (470, 790) rounds to vertex (29, 1), far from the touch at (8, 38).
		assertEquals(0, wallpaper.waterAt(470, 790), 0);
	}

	@Test
	public void randomRipplesStartWithoutTouch() throws Exception {
		openSettings(true);
		startWallpaper(false);
		// No touch is made, so only the random timer can move the water. With a mean pause of one
		// second, a ripple comes well within waitFor's ten seconds.
		WallpaperHost.waitFor(this::waterMoves);
	}

	@Test
	public void shakeStartsRipplesOnlyWhileAccelerometerIsOn() throws Exception {
		Activity settings = openSettings(false);
		startWallpaper(false);
		// With the option off, the wallpaper only records the readings.
		shake();
		assertFalse(waterMoves());

		// The toggle writes the wallpaper's static field directly, so the running wallpaper sees
		// the change without restarting.
		settings.findViewById(R.id.tbAccelerometerForSetting).performClick();
		// The first reading of this shake differs from the last of the previous one by 8.8 as
		// well. Events go straight to onSensorChanged on this thread, so the water has risen
		// before waterMoves looks.
		shake();
		assertTrue(waterMoves());
	}

	private void writeBackground(int width, int height) throws Exception {
		// Overwrites the background in the folder the wallpaper reads.
		try (OutputStream output = new FileOutputStream(WallpaperSettingAct.folder + "appbg.jpg")) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, output);
		}
	}

	@Test
	public void newBackgroundShowsWhenVisibleAgain() throws Exception {
		openSettings(false);
		startWallpaper(false);
		writeBackground(144, 160);
		// Hiding and showing again goes through pause and resume, and resume reloads appbg.jpg.
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		// sync waits until the reload has run on gdx's thread.
		WallpaperHost.sync();
		assertEquals(144, wallpaper.texture.getWidth());
	}

	@Test
	public void previewStaysCentredWhileHomeScreenPans() throws Exception {
		openSettings(false);
		// A picture twice as wide as high, on the 480 x 800 surface: 0.3 of its width shows.
		writeBackground(320, 160);
		startWallpaper(false);
		// Offset 1 is the last home-screen page, so u starts at 1 x (1 - 0.3) = 0.7.
		engine.onOffsetsChanged(1, 0, .25f, 0, 0, 0);
		// vertices[2] is the u of the bottom-left vertex. No ripple has started, so no slope is
		// added to it.
		WallpaperHost.waitFor(() -> Math.abs(wallpaper.vertices[2] - .7f) < 1e-4);
		// The bottom of the surface shows the first row of the stored, upside-down picture.
		assertEquals(0, wallpaper.vertices[3], 0);

		// In preview the offset is ignored and the picture centred: .5 x 0.7 = 0.35.
		WallpaperHost.setPreview(engine, true);
		engine.onVisibilityChanged(true);
		WallpaperHost.waitFor(() -> Math.abs(wallpaper.vertices[2] - .35f) < 1e-4);
	}

	private WaterRipplesLW touchedWithRippleSize(float rippleSize) {
		pref.edit().putFloat("RippleSize", rippleSize).commit();
		WaterRipplesLW.updateParams(pref);
		// Built without an engine or GL, since resize and touch need neither.
		WaterRipplesLW wallpaper = new WaterRipplesLW(RuntimeEnvironment.getApplication());
		// Without resize the size stays 0 and touch would do nothing.
		wallpaper.resize(WallpaperHost.WIDTH, WallpaperHost.HEIGHT);
		wallpaper.touch(240, 400);
		return wallpaper;
	}

	@Test
	public void rippleSizeSetsRippleRadius() {
		// Grid cells are 16 pixels: three cells from the touch lie outside the smallest ripple.
		assertEquals(0, touchedWithRippleSize(0).waterAt(240 + 3 * 16, 400), 0);
		// At RippleSize 1 the radius is 7 cells, so the same point rises by (1 + cos(π x 3 / 7)) /
		// 2, about 0.61.
		assertTrue(touchedWithRippleSize(1).waterAt(240 + 3 * 16, 400) > 0);
	}

	@Test
	public void settingsDefaultToRandomRipplesWithoutAccelerometer() {
		// With none of the keys stored, updateParams falls back to its defaults.
		WaterRipplesLW.updateParams(pref);
		assertTrue(WaterRipplesLW.isRandomRipple);
		assertFalse(WaterRipplesLW.isAccelerometer);
		assertEquals(.5f, WaterRipplesLW.rippleSize, 0);
	}
}
