/*
 * Test helper that drives a WallpaperService.Engine through the calls a wallpaper host makes, and
 * waits on gdx's own thread. start runs creation, surface size and visibility, then sync. touch,
 * setPreview and waitFor act on a running engine. stop must end every run so the gdx thread is
 * gone before the next test. All state lives in the engine and in gdx, none here.
 */
package com.ralrinia.myphotounderthewater;

import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/**
 * Does the wallpaper host's part, which Robolectric lacks: the engine from onCreateEngine(), its
 * preview state set as the host sets it, then created on a 480 x 800 surface and made visible.
 */
class WallpaperHost {
	/**
	 * Every engine gets this surface, so 16 pixels make one cell of the 30 x 50 grid both ways.
	 */
	static final int WIDTH = 480, HEIGHT = 800;

	static WallpaperService.Engine start(WallpaperService service, boolean preview) throws Exception {
		WallpaperService.Engine engine = service.onCreateEngine();
		// Set before onCreate, so the preview state is in place when the engine first reads it.
		setPreview(engine, preview);
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, WIDTH, HEIGHT);
		engine.onVisibilityChanged(true);
		sync();
		return engine;
	}

	// Waits until gdx's thread has run what the engine handed to it so far.
	static void sync() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The runnable is queued behind earlier ones, so its count-down means those have run.
		Gdx.app.postRunnable(done::countDown);
		// Waits ten seconds at most, so a stuck gdx thread fails the test instead of hanging it.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	// isPreview() reads mIWallpaperEngine.mIsPreview, which the host's connection fills in.
	static void setPreview(WallpaperService.Engine engine, boolean preview) throws Exception {
		// allocateInstance makes the wrapper without running any constructor, so only mIsPreview
		// is set and its other fields keep default values.
		Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object wrapper = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Class.forName(
				"android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
	}

	// Destroys the engine and waits until gdx's thread has paused and disposed the wallpaper.
	static void stop(WallpaperService.Engine engine) throws InterruptedException {
		engine.onDestroy();
		// Finds gdx's loop thread by name and joins it, so disposal has finished before the test
		// goes on. If no such thread runs, nothing waits.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("HeadlessApplication"))
				thread.join();
	}

	static void touch(WallpaperService.Engine engine, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at the given pixel, with no up event after it.
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	// The wallpaper runs on gdx's own thread: waits until its frames make the condition true.
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms up to 500 times, about ten seconds, then asserts once more so a
		// timeout fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}
}
