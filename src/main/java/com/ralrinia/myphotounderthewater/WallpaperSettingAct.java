/*
 * Settings screen for a water-ripple live wallpaper that stores ripple options and a background
 * image, and sends the user to the wallpaper picker. On create it prepares a folder on external
 * storage and records it under "FilePath". If no background exists yet, it writes a flipped
 * default one there; later gallery picks are scaled, flipped and saved over the same appbg.jpg.
 * Each preference change is committed and then passed on through
 * WaterRipplesLW.updateParams(pref). Interstitial ads sit in front of two actions: the clicked
 * view id is kept in id so the ad's close callback can finish the action the user asked for.
 */
package com.ralrinia.myphotounderthewater;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gc.materialdesign.views.LayoutRipple;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressLint("InflateParams")
public class WallpaperSettingAct extends Activity implements View.OnClickListener {
	/**
	 * True from onCreate until the first onResume; the toggle listeners skip writing preferences
	 * while it is true.
	 */
	private boolean isFirstTimeLoad;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private ToggleButton tbRandomRipple, tbAccelerometer;

	private InterstitialAd interstitial;
	/**
	 * Id of the last view that asked for an interstitial; onAdClosed switches on it to run the
	 * deferred action.
	 */
	private int id;

	/**
	 * Absolute path of the app's storage folder, ending in a slash so file names can be appended
	 * directly; set in init and shared statically.
	 */
	public static String folder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		isFirstTimeLoad = true;
		init();
		bindView();
		addListener();
	}

	/**
	 * Called from every onResume, so each return to this screen loads the native ad again and
	 * replaces interstitial with a fresh ad that is not yet loaded. Any failure here is only
	 * printed, and the screen keeps working without ads.
	 */
	private void loadAd() {
		try {
			NativeExpressAdView nAd = (NativeExpressAdView) findViewById(R.id.adViewN);
			nAd.loadAd(new AdRequest.Builder().build());

			/* Interstitial */
			AdRequest adRequest1 = new AdRequest.Builder().build();

			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(getString(R.string.admob_inter));
			interstitial.loadAd(adRequest1);
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Closing the ad continues with whichever action was clicked; an id that
					// matches neither case does nothing.
					switch (id) {
					case R.id.rippleAppBgForSetting:
						loadGalleryActivity();
						break;
					case R.id.btnSetAsWallpaperForSetting:
						loadSetWallpaper();
						break;
					default:
						break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isFirstTimeLoad = false;
		loadAd();
	}

	/**
	 * Must run before bindView, which reads pref, and before any SaveBG call, which needs folder.
	 */
	private void init() {
		folder = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + getString(R.string.app_name) + "/";
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = pref.edit();
		// The folder path is committed to preferences before updateParams, so the values passed on
		// already include it.
		editor.putString("FilePath", folder);
		editor.commit();
		WaterRipplesLW.updateParams(pref);
		File myDir = new File(folder);
		if (!myDir.exists()) {
			myDir.mkdir();
		}
		// Empty marker file inside the folder; if it cannot be created, this is only logged and
		// setup continues.
		File dummyFile = new File(folder + ".NOMEDIA");
		if (!dummyFile.exists()) {
			try {
				dummyFile.createNewFile();
			} catch (IOException e) {
				android.util.Log.d("tag", "File Not Created");
			}
		}
		/*
		 * To make first time wallpaper as default ones
		 */
		File appBgFile = new File(folder + "appbg.jpg");
		// The bundled bg1 is written only when appbg.jpg is absent, that is on first launch or
		// after the file is removed, and it is flipped like every other saved background.
		if (!appBgFile.exists())
			SaveBG(flipBitmap(Utility.getAppsBg(R.drawable.bg1, this)));

	}

	private void bindView() {
		tbRandomRipple = (ToggleButton) findViewById(R.id.tbRandomRippleForSetting);
		// When the keys are absent, random ripple starts on and accelerometer starts off.
		tbRandomRipple.setChecked(pref.getBoolean("isRandomRipple", true));
		
		tbAccelerometer = (ToggleButton) findViewById(R.id.tbAccelerometerForSetting);
		tbAccelerometer.setChecked(pref.getBoolean("isAccelerometer", false));
	}

	private void addListener() {
		LayoutRipple layoutRipple = (LayoutRipple) findViewById(R.id.rippleAppBgForSetting);
		setOriginRipple(layoutRipple);
		findViewById(R.id.rippleAppBgForSetting).setOnClickListener(this);

		layoutRipple = (LayoutRipple) findViewById(R.id.rippleRippleSizeOfSetting);
		setOriginRipple(layoutRipple);
		findViewById(R.id.rippleRippleSizeOfSetting).setOnClickListener(this);

		layoutRipple = (LayoutRipple) findViewById(R.id.rippleGelleryImgForSetting);
		setOriginRipple(layoutRipple);
		findViewById(R.id.rippleGelleryImgForSetting).setOnClickListener(this);

		layoutRipple = (LayoutRipple) findViewById(R.id.rippleShareForSetting);
		setOriginRipple(layoutRipple);
		findViewById(R.id.rippleShareForSetting).setOnClickListener(this);

		layoutRipple = (LayoutRipple) findViewById(R.id.rippleGetMoreForSetting);
		setOriginRipple(layoutRipple);
		findViewById(R.id.rippleGetMoreForSetting).setOnClickListener(this);

		layoutRipple = (LayoutRipple) findViewById(R.id.rippleRateUsForSetting);
		setOriginRipple(layoutRipple);
		findViewById(R.id.rippleRateUsForSetting).setOnClickListener(this);

		findViewById(R.id.ivGetMoreForSetting).setOnClickListener(this);
		findViewById(R.id.btnSetAsWallpaperForSetting).setOnClickListener(this);

		tbRandomRipple
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isFirstTimeLoad) {
							// A new editor is taken for each change and committed before
							// updateParams, so pref already holds the new value when it is passed
							// to WaterRipplesLW.
							editor = pref.edit();
							editor.putBoolean("isRandomRipple", isChecked);
							editor.commit();
							WaterRipplesLW.updateParams(pref);
						}
					}
				});

		tbAccelerometer
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isFirstTimeLoad) {
							editor = pref.edit();
							editor.putBoolean("isAccelerometer", isChecked);
							editor.commit();
							WaterRipplesLW.updateParams(pref);
						}
					}
				});
	}

	/**
	 * Posting defers the work until after layout, when the first child has its real position and
	 * size. The ripple origin is placed at that child's center; for example, a child at x 16 with
	 * width 48 gives an x origin of 16 + 24 = 40.
	 */
	private void setOriginRipple(final LayoutRipple layoutRipple) {
		layoutRipple.post(new Runnable() {
			@Override
			public void run() {
				View v = layoutRipple.getChildAt(0);

				layoutRipple.setxRippleOrigin(ViewHelper.getX(v) + (v.getWidth() / 2));
				layoutRipple.setyRippleOrigin(ViewHelper.getY(v) + (v.getHeight() / 2));
				layoutRipple.setRippleColor(Color.parseColor("#5A009688"));
				layoutRipple.setRippleSpeed(30);
			}
		});

	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named appbg.jpg in folder, replacing any earlier
	 * file, and reports the result in a toast. Any exception, such as a missing folder, shows the
	 * failure toast instead.
	 */
	void SaveBG(Bitmap bitmap) {

		File dir = new File(folder);
		File file = new File(dir, "appbg.jpg");
		try (OutputStream output = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.flush();
			output.close();
			Toast.makeText(getApplicationContext(),
					"Background Set Successfully !", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Background Not Set Successfully !", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * preScale(1, -1) mirrors the image top to bottom.
	 * Every appbg.jpg written by this class passes through here, so the stored file is always
	 * upside down relative to its source.
	 */
	public static Bitmap flipBitmap(Bitmap source) {
		Matrix matrix = new Matrix();
		matrix.preScale(1.0f, -1.0f);

		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	public void setWallpaper() {
		Intent intent = new Intent();
		// From Jelly Bean on, this app's wallpaper service opens directly in the preview; older
		// versions only open the general live wallpaper chooser.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			intent.putExtra(
					WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(this, TestLibdgxWallpaperService.class));
		} else {
			/* Old wallpaper settings for earlier release JELLY_BEAN or below */
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The icon and the row for "get more" both lead to the same store search. The gallery row
		// picks an image with request code 10, which onActivityResult handles, while the app
		// background row opens GalleryActivity.
		switch (v.getId()) {
		case R.id.ivGetMoreForSetting:
		case R.id.rippleGetMoreForSetting:
			loadGetMore();
			break;
		case R.id.rippleShareForSetting:
			loadShare();
			break;
		case R.id.rippleRateUsForSetting:
			loadRateUs();
			break;
		case R.id.rippleRippleSizeOfSetting:
			openRippleSizeDialog();
			break;
		case R.id.rippleGelleryImgForSetting:
			// The chosen image comes back as a URI in onActivityResult.
			Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			galleryIntent.setType("image/*");
			startActivityForResult(galleryIntent, 10);
			break;
		case R.id.rippleAppBgForSetting:
			id = R.id.rippleAppBgForSetting;
			// With no loaded interstitial the action runs at once; otherwise it runs from
			// onAdClosed after the ad is dismissed.
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadGalleryActivity();
			break;
		case R.id.btnSetAsWallpaperForSetting:
			id = R.id.btnSetAsWallpaperForSetting;
			if (interstitial != null && interstitial.isLoaded())
				interstitial.show();
			else
				loadSetWallpaper();
			break;
		default:
			break;
		}
	}

	private void loadRateUs() {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// A market: details URI built from this package's name opens its store listing.
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivity(intent);
	}

	private void loadGetMore() {
		Intent intentG = new Intent(Intent.ACTION_VIEW);
		intentG.setData(Uri.parse("market://search?q=pub:Example Studio"));
		startActivity(intentG);
	}

	private void loadShare() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(
				Intent.EXTRA_TEXT,
				"Get free  "
						+ getString(R.string.app_name)
						+ " at here : https://play.google.com/store/apps/details?id="
						+ getPackageName());
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	/**
	 * Closes this screen once the picker has been started.
	 */
	private void loadSetWallpaper() {
		setWallpaper();
		finish();
	}

	private void loadGalleryActivity() {
		Intent i = new Intent(this, GalleryActivity.class);
		startActivity(i);
	}

	/**
	 * Latest progress of the ripple size bar, read when Done is pressed.
	 */
	protected int mSeekBarValue;

	/**
	 * The ripple size is stored as a float and shown as progress equal to size times 10000. A
	 * stored 0.5, the default, opens at 5000, and Done at progress 7500 saves 0.75. Cancel only
	 * dismisses the dialog, so the stored size stays as it was.
	 */
	public void openRippleSizeDialog() {

		final Dialog yourDialog = new Dialog(this);
		// requestFeature has to come before setContentView, or the window rejects it.
		yourDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		yourDialog.setContentView(R.layout.seekbar_dialog);

		SeekBar sbRippleSize = (SeekBar) yourDialog
				.findViewById(R.id.sbRippleSizeForSeekbarDialog);
		sbRippleSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The starting progress set below reaches this field too, because the listener is
				// attached before setProgress, so Done without a move keeps the stored size.
				mSeekBarValue = progress;
			}
		});
		sbRippleSize.setProgress((int) (pref.getFloat("RippleSize", .5f) * 10000));

		Button btnDone = (Button) yourDialog
				.findViewById(R.id.btnDoneForSeekbarDialog);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				android.util.Log.d("tag", "Progress Value is : "
						+ mSeekBarValue / 10000.0f);
				editor = pref.edit();
				editor.putFloat("RippleSize", mSeekBarValue / 10000.0f);
				editor.commit();
				WaterRipplesLW.updateParams(pref);
				yourDialog.dismiss();
			}
		});

		Button btnCancel = (Button) yourDialog
				.findViewById(R.id.btnCancelForSeekbarDialog);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yourDialog.dismiss();
			}
		});

		yourDialog.show();
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public Bitmap getOrientationBmp(Bitmap finalbitmap, String imagePath) {
		Bitmap modifyBmp = finalbitmap;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			android.util.Log.d("tag",
					exif.getAttribute(ExifInterface.TAG_ORIENTATION));
			if (exif.getAttribute(ExifInterface.TAG_ORIENTATION)
					.equalsIgnoreCase("1")) {
				modifyBmp = finalbitmap;
			} else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION)
					.equalsIgnoreCase("8")) {
				modifyBmp = Utility.rotate(finalbitmap, 270);
			} else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION)
					.equalsIgnoreCase("3")) {
				modifyBmp = Utility.rotate(finalbitmap, 180);
			} else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION)
					.equalsIgnoreCase("0")) {
				modifyBmp = finalbitmap;
			} else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION)
					.equalsIgnoreCase("6")) {
				modifyBmp = Utility.rotate(finalbitmap, 90);
			}
		} catch (Exception e) {
		}
		return modifyBmp;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.DONUT)
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request code 10, the gallery pick, that carries data is
		// handled.
		if (resultCode == RESULT_OK && requestCode == 10 && null != data) {
			Uri selectedImageUri = data.getData();

			Bitmap photo = null;
			// Before KitKat, the file path is looked up through the media store and turned back
			// into a content URI. From KitKat on, the URI is used directly, and the descriptor
			// opened in try-with-resources is closed again afterwards. Either way, the image is
			// scaled against the display width and height.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				File photoFile = new File(getPath(data.getData(), this));

				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				try {
					photo = Utility.scaleImage(getApplicationContext(),
							Utility.getImageContentUri(getApplicationContext(),
									photoFile), display.getWidth(),
							display.getHeight());
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				android.util.Log.d("tag", "Parceble Call");
				try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver()
						.openFileDescriptor(selectedImageUri, "r")) {

					WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();

					photo = Utility.scaleImage(getApplicationContext(),
							selectedImageUri, display.getWidth(),
							display.getHeight());
				} catch (FileNotFoundException fne) {
					fne.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A null photo means scaling failed or threw, so the failure toast is shown and the
			// old background stays.
			if (photo != null) {
				SaveBG(flipBitmap(photo));
			} else {
				Toast.makeText(getApplicationContext(),
						"Background Not Set Successfully", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Queries uri for the media store DATA column and returns that value from the first row; the
	 * pre-KitKat branch uses it as the file path.
	 */
	public String getPath(Uri uri, Activity activity) {
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
		int columnIndex = cursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		cursor.moveToFirst();
		android.util.Log.d("tag", "Path is : " + cursor.getString(columnIndex));
		return cursor.getString(columnIndex);
	}

	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public float getImageOrientation(String imagePath) {

		ExifInterface exif = null;
		int rotate = 0;
		try {
			exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 1);
			android.util.Log.d("tag", "Orienatation : " + orientation);
			if (orientation == 6) {
				rotate = 90;

			} else if (orientation == 3) {
				rotate = 180;
			}
		} catch (IOException e1) {
		}

		return rotate;
	}
}
