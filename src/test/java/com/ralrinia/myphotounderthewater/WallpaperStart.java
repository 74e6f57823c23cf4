/*
 * Manual run that starts the wallpaper in preview on the 480 x 800 surface and prints the texture
 * size and the settings the wallpaper read. It then touches the centre and, after a second of
 * frames, prints an 11 x 11 block of water heights around the touch. It asserts nothing. stop is
 * needed at the end so gdx's thread ends with the test.
 */
package com.ralrinia.myphotounderthewater;

import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Start of the wallpaper as the live-wallpaper preview shows it (README). The settings screen
 * opens first, as on a phone, and writes appbg.jpg.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {
	@Test
	public void show() throws Exception {
		Robolectric.buildActivity(WallpaperSettingAct.class).setup();
		TestLibdgxWallpaperService service = Robolectric.setupService(TestLibdgxWallpaperService.class);
		WallpaperService.Engine engine = WallpaperHost.start(service, true);
		// The service keeps its wallpaper in a private field, read here by reflection to reach the
		// texture and waterAt.
		WaterRipplesLW wallpaper = ReflectionHelpers.getField(service, "wallpaper");
		System.out.println("Loaded " + WaterRipplesLW.filePath + "appbg.jpg: " + wallpaper.texture.getWidth()
				+ " x " + wallpaper.texture.getHeight() + " texture on a " + WallpaperHost.WIDTH + " x "
				+ WallpaperHost.HEIGHT + " surface; random ripples " + WaterRipplesLW.isRandomRipple
				+ ", accelerometer " + WaterRipplesLW.isAccelerometer + ", ripple size " + WaterRipplesLW.rippleSize);
		WallpaperHost.touch(engine, 240, 400);
		// The wave runs on gdx's thread in real time, so a fixed sleep lets about a second of
		// frames pass.
		Thread.sleep(1000);
		System.out.println("Water heights around the touch at (240, 400) after a second of frames, every 16 px:");
		// A step of 16 pixels is one grid cell, so the block reaches five cells to each side of
		// the touch.
		for (int y = 400 - 5 * 16; y <= 400 + 5 * 16; y += 16) {
			StringBuilder row = new StringBuilder();
			for (int x = 240 - 5 * 16; x <= 240 + 5 * 16; x += 16)
				row.append(String.format("%7.3f", wallpaper.waterAt(x, y)));
			System.out.println(row);
		}
		WallpaperHost.stop(engine);
	}
}
