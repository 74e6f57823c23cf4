/*
 * Robolectric tests of the settings screen. They cover the folder and default background made on
 * first open, the toggles and ripple-size dialog that write preferences and the wallpaper's static
 * fields, picking and scaling a photo, and the share, rate and set-as-wallpaper intents. One
 * ActivityController per test instance lets a test build the screen step by step, or all at once
 * with open(). Saved backgrounds are checked by size only, by decoding appbg.jpg from the folder.
 */
package com.ralrinia.myphotounderthewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingActTest {
	/**
	 * Each test gets a new instance, so each builds its own screen.
	 */
	private final ActivityController<WallpaperSettingAct> controller = Robolectric
			.buildActivity(WallpaperSettingAct.class);
	/**
	 * The folder the screen must create and store as FilePath, trailing slash included.
	 */
	private final String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/My Photo Under The Water/";

	private WallpaperSettingAct open() {
		// setup() takes the screen through create, start, postCreate, resume and visible.
		return controller.setup().get();
	}

	private SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(controller.get());
	}

	// Robolectric's legacy graphics keeps the size of a flipped bitmap, not its pixels.
	private Bitmap savedBackground() {
		return BitmapFactory.decodeFile(folder + "appbg.jpg");
	}

	@Test
	public void firstOpenMakesFolderAndDefaultBackground() {
		WallpaperSettingAct settings = open();
		// Stored with a trailing slash, because the wallpaper appends appbg.jpg to it directly.
		assertEquals(folder, pref().getString("FilePath", null));
		// The marker file keeps the folder out of media scans.
		assertTrue(new File(folder, ".NOMEDIA").exists());
		// 96 is the width of the default background as saved.
		assertEquals(96, savedBackground().getWidth());
		assertEquals("Background Set Successfully !", ShadowToast.getTextOfLatestToast());
		assertTrue(((ToggleButton) settings.findViewById(R.id.tbRandomRippleForSetting)).isChecked());
		assertFalse(((ToggleButton) settings.findViewById(R.id.tbAccelerometerForSetting)).isChecked());
	}

	@Test
	public void randomRippleToggleSavesOnlyAfterResumeAndHandsOn() {
		// Only create has run, so the first click comes before resume and must not be saved.
		ToggleButton random = (ToggleButton) controller.create().get()
				.findViewById(R.id.tbRandomRippleForSetting);
		random.performClick();
		assertFalse(pref().contains("isRandomRipple"));

		controller.start().resume();
		random.performClick();
		// The default is on, the early click turned it off, and these two clicks turn it on and
		// off again, so off is what gets saved.
		random.performClick();
		assertFalse(pref().getBoolean("isRandomRipple", true));
		// The save also hands the value straight to the wallpaper's static field.
		assertFalse(WaterRipplesLW.isRandomRipple);
	}

	@Test
	public void accelerometerToggleSavesHandsOnAndShowsOnReopen() {
		open().findViewById(R.id.tbAccelerometerForSetting).performClick();
		assertTrue(pref().getBoolean("isAccelerometer", false));
		assertTrue(WaterRipplesLW.isAccelerometer);

		// A new screen reads the saved value, so the toggle comes up checked.
		Activity reopened = Robolectric.buildActivity(WallpaperSettingAct.class).setup().get();
		assertTrue(((ToggleButton) reopened.findViewById(R.id.tbAccelerometerForSetting)).isChecked());
	}

	// Opens the ripple size dialog, moves the seek bar unless progress is negative, then presses button.
	private void rippleSize(int progress, int button) {
		controller.get().findViewById(R.id.rippleRippleSizeOfSetting).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A negative progress leaves the seek bar where the dialog put it.
		if (progress >= 0)
			((SeekBar) dialog.findViewById(R.id.sbRippleSizeForSeekbarDialog)).setProgress(progress);
		dialog.findViewById(button).performClick();
	}

	@Test
	public void rippleSizeDoneSavesAndCancelLeaves() {
		open();
		// Pressing Done without moving the bar keeps the default .5.
		rippleSize(-1, R.id.btnDoneForSeekbarDialog);
		assertEquals(.5f, pref().getFloat("RippleSize", 0), 0);
		// A bar position of 2500 is saved as .25.
		rippleSize(2500, R.id.btnDoneForSeekbarDialog);
		assertEquals(.25f, pref().getFloat("RippleSize", 0), 0);
		assertEquals(.25f, WaterRipplesLW.rippleSize, 0);
		// Cancel leaves both the preference and the wallpaper's field at the earlier value.
		rippleSize(9000, R.id.btnCancelForSeekbarDialog);
		assertEquals(.25f, pref().getFloat("RippleSize", 0), 0);
	}

	/**
	 * Opens the screen fully, clicks the view, and returns the intent it started, or null if it
	 * started none.
	 */
	private Intent click(int viewId) {
		WallpaperSettingAct settings = open();
		settings.findViewById(viewId).performClick();
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void appBackgroundsOpensGallery() {
		assertEquals(GalleryActivity.class.getName(),
				click(R.id.rippleAppBgForSetting).getComponent().getClassName());
	}

	private ShadowActivity.IntentForResult pickImage(WallpaperSettingAct settings) {
		settings.findViewById(R.id.rippleGelleryImgForSetting).performClick();
		return shadowOf(settings).getNextStartedActivityForResult();
	}

	/**
	 * Writes a blank JPEG of the given size to the cache folder and returns its file Uri. Every
	 * call overwrites the same file.
	 */
	private Uri image(int width, int height) throws IOException {
		File image = new File(controller.get().getCacheDir(), "image.jpg");
		try (OutputStream output = new FileOutputStream(image)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, output);
		}
		return Uri.fromFile(image);
	}

	@Test
	public void pickedImageIsScaledToTheDisplayAndSaved() throws Exception {
		WallpaperSettingAct settings = open();
		ShadowActivity.IntentForResult pick = pickImage(settings);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());

		// Feeds the picker's result back as if the user had chosen a 2000 x 1000 photo.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image(2000, 1000)));
		// Robolectric's display is 320 x 470: the photo fits its width.
		assertEquals(320, savedBackground().getWidth());
		// The height follows from the same 0.16 scale: 1000 x 0.16 = 160.
		assertEquals(160, savedBackground().getHeight());
	}

	@Test
	public void scaleImageFitsTheBoundsKeepingProportionsAndNeverEnlarges() throws IOException {
		// A tall image reaches the height first: min(320 / 1000, 470 / 2000) = 0.235.
		Bitmap tall = Utility.scaleImage(open(), image(1000, 2000), 320, 470);
		assertEquals(235, tall.getWidth());
		assertEquals(470, tall.getHeight());
		// Smaller than the bounds, so it comes back unscaled.
		Bitmap small = Utility.scaleImage(controller.get(), image(100, 50), 320, 470);
		assertEquals(100, small.getWidth());
		assertEquals(50, small.getHeight());
	}

	@Test
	public void cancelledOrUnreadablePickLeavesBackground() {
		WallpaperSettingAct settings = open();
		ShadowActivity.IntentForResult pick = pickImage(settings);
		// A cancelled pick shows no new toast; the latest one is still from the first open.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Background Set Successfully !", ShadowToast.getTextOfLatestToast());

		// A Uri to a file that doesn't exist fails to open. That shows the failure toast and keeps
		// the 96-pixel background.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(settings.getCacheDir(), "gone.jpg"))));
		assertEquals("Background Not Set Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(96, savedBackground().getWidth());
	}

	@Test
	public void shareSendsNameAndStoreLink() {
		// Share puts the app's name and its store page in the text.
		Intent intent = click(R.id.rippleShareForSetting);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("Get free  My Photo Under The Water at here : "
				+ "https://play.google.com/store/apps/details?id=com.ralrinia.myphotounderthewater",
				intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateUsOpensStorePage() {
		Intent intent = click(R.id.rippleRateUsForSetting);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.ralrinia.myphotounderthewater", intent.getData().toString());
	}

	@Test
	public void setAsWallpaperOpensPreviewAndCloses() {
		Intent intent = click(R.id.btnSetAsWallpaperForSetting);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		// The preview intent names the wallpaper service by component.
		assertEquals(new ComponentName(controller.get(), TestLibdgxWallpaperService.class),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// The settings screen closes once it has opened the preview.
		assertTrue(controller.get().isFinishing());
	}
}
