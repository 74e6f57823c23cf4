/*
 * Stand-in for the gdx live-wallpaper glue's listener type: what the engine hands on to the
 * wallpaper beside the gdx lifecycle, the home-screen page offsets.
 */
package com.eightbitmage.gdxlw;

public interface LibdgxWallpaperListener {
	void offsetChange(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
			int xPixelOffset, int yPixelOffset);
}
