/*
 * Live wallpaper service that makes a new engine each time one is requested, and all engines share
 * the single WaterRipplesLW held by the service. Each engine turns on touch events, registers the
 * shared object as its listener, and starts the libgdx application with it. Touches are passed on
 * as integer coordinates, and the preview flag is updated whenever the engine's visibility
 * changes.
 */
package com.ralrinia.myphotounderthewater;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.livewallpaper.AndroidApplicationLW;
import com.eightbitmage.gdxlw.LibdgxWallpaperService;

public class TestLibdgxWallpaperService extends LibdgxWallpaperService{
	/**
	 * Created once per service and shared by every engine it creates.
	 */
	private WaterRipplesLW wallpaper = new WaterRipplesLW(this);
	
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new ExampleLibdgxWallpaperEngine(this);
	}
	
	public class ExampleLibdgxWallpaperEngine extends LibdgxWallpaperEngine {
		public ExampleLibdgxWallpaperEngine(LibdgxWallpaperService libdgxWallpaperService) {
			super(libdgxWallpaperService);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.ECLAIR)
		protected void initialize(AndroidApplicationLW androidApplicationLW) {
			setTouchEventsEnabled(true);
			setWallpaperListener(wallpaper);
			androidApplicationLW.initialize(wallpaper, false);
		}
		
		@Override
		public void onTouchEvent(MotionEvent motionEvent){
			// Coordinates are truncated to int, so a touch at x 120.7 reaches the wallpaper as
			// 120.
			wallpaper.touch((int)motionEvent.getX(), (int)motionEvent.getY());
		}
		
		@Override
		@TargetApi(Build.VERSION_CODES.ECLAIR)
		public void onVisibilityChanged(boolean visibility) {
			// The preview flag is refreshed on every visibility change, because the engines share
			// wallpaper and each must set its own state when it becomes visible.
			wallpaper.setIsPreview(isPreview());
			super.onVisibilityChanged(visibility);
		}
	}
}
