/*
 * Checks the gallery opened from the settings screen's intent. It must list five backgrounds, show
 * the selected one large with a highlight while the others stay transparent, and have the set
 * button write it as appbg.jpg with a success toast.
 */
package com.ralrinia.myphotounderthewater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	@Test
	public void selectedBackgroundIsShownHighlightedAndSaved() {
		Activity settings = Robolectric.buildActivity(WallpaperSettingAct.class).setup().get();
		settings.findViewById(R.id.rippleAppBgForSetting).performClick();
		// Built from the intent the settings screen started, so the gallery gets the same extras
		// it would on a device.
		Activity activity = Robolectric
				.buildActivity(GalleryActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		assertEquals(5, gallery.getAdapter().getCount());

		// Position 2 is the third background, bg3. Idling runs the selection callback posted to
		// the main looper.
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView large = (ImageView) activity.findViewById(R.id.switcher);
		assertEquals(R.drawable.bg3, shadowOf(large.getDrawable()).getCreatedFromResId());
		assertEquals(activity.getResources().getColor(R.color.AliceBlue),
				((ColorDrawable) gallery.getSelectedView().getBackground()).getColor());
		// Child 0 is an unselected item, so it keeps the transparent background.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) gallery.getChildAt(0).getBackground()).getColor());

		activity.findViewById(R.id.btnBackground).performClick();
		assertEquals("Background Set Successfully !", ShadowToast.getTextOfLatestToast());
		// bg3 is 120 pixels wide; Robolectric's legacy graphics keeps a flipped bitmap's size only.
		assertEquals(120, BitmapFactory.decodeFile(WallpaperSettingAct.folder + "appbg.jpg").getWidth());
	}
}
