/*
 * Robolectric tests of the loading timer, the splash screen's header and buttons, and the More
 * apps controls on splash and settings. Time is driven by idling the main looper: after 4.9 s
 * nothing may start, and after 5.1 s the splash screen must start and the loading screen finish.
 * The splash field is built again for every test, since JUnit makes a fresh instance per test
 * method.
 */
package com.ralrinia.myphotounderthewater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launch, the splash screen, and the More apps controls of both screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void launchShowsLoadingThenSplashAfterFiveSeconds() {
		Activity loading = Robolectric.buildActivity(LoadingAppActivity.class).setup().get();
		// Just under the five-second delay, so nothing may start yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertNull(shadowOf(loading).getNextStartedActivity());
		assertFalse(loading.isFinishing());

		// Another 0.2 s takes the total to 5.1 s, past the delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void backDuringLoadingOpensNothingLater() {
		// Back finishes the screen, which destroys it.
		Activity loading = Robolectric.buildActivity(LoadingAppActivity.class).setup().pause().stop()
				.destroy().get();
		// Past the delay on a destroyed screen, so no start means the pending launch was dropped
		// on destroy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
		assertNull(shadowOf(loading).getNextStartedActivity());
	}

	private final Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

	@Test
	public void splashHeaderFontAndStartOpensSettings() {
		// Compared with the face setHeaderFont builds.
		assertEquals(Typeface.create(Typeface.SERIF, Typeface.BOLD),
				((TextView) splash.findViewById(R.id.tvHeaderTitle)).getTypeface());

		splash.findViewById(R.id.btnStart).performClick();
		assertEquals(WallpaperSettingAct.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void privacyOpensPolicyPage() {
		splash.findViewById(R.id.btnPolicy).performClick();
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the scheme is checked, so the policy address can change without touching the test.
		assertEquals("https", intent.getData().getScheme());
	}

	@Test
	public void moreAppsOpensStoreSearch() {
		Activity settings = Robolectric.buildActivity(WallpaperSettingAct.class).setup().get();
		splash.findViewById(R.id.imgGetMore).performClick();
		settings.findViewById(R.id.rippleGetMoreForSetting).performClick();
		settings.findViewById(R.id.ivGetMoreForSetting).performClick();
		// Three clicks give three intents, read back in order: one from splash and two from
		// settings.
		for (Intent intent : new Intent[] { shadowOf(splash).getNextStartedActivity(),
				shadowOf(settings).getNextStartedActivity(), shadowOf(settings).getNextStartedActivity() }) {
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("market://search?q=pub:Example Studio", intent.getData().toString());
		}
	}
}
