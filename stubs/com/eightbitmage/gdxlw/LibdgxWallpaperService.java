/*
 * Stand-in for the gdx live-wallpaper glue: a WallpaperService whose engine builds the gdx
 * application, hands it to the subclass's initialize, and passes the surface size, visibility,
 * page offsets and destruction on to it and to the wallpaper listener.
 */
package com.eightbitmage.gdxlw;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.livewallpaper.AndroidApplicationLW;

public abstract class LibdgxWallpaperService extends WallpaperService {

	public abstract class LibdgxWallpaperEngine extends Engine {
		private AndroidApplicationLW app;
		private LibdgxWallpaperListener wallpaperListener;

		public LibdgxWallpaperEngine(LibdgxWallpaperService libdgxWallpaperService) {
		}

		protected abstract void initialize(AndroidApplicationLW androidApplicationLW);

		public void setWallpaperListener(LibdgxWallpaperListener wallpaperListener) {
			this.wallpaperListener = wallpaperListener;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			app = new AndroidApplicationLW();
			initialize(app);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			app.onSurfaceChanged(width, height);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible)
				app.onResume();
			else
				app.onPause();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			if (wallpaperListener != null)
				wallpaperListener.offsetChange(xOffset, yOffset, xOffsetStep, yOffsetStep,
						xPixelOffset, yPixelOffset);
		}

		@Override
		public void onDestroy() {
			app.onDestroy();
			super.onDestroy();
		}
	}
}
