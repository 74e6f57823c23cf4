/*
 * Robolectric walk through the app's start that prints what each screen shows. It shows the
 * loading screen, lets five seconds of main-looper time pass, then builds the screen that was
 * started from the captured intent. print descends the view tree and writes the text of every
 * visible TextView, skipping hidden subtrees. It only reports and asserts nothing.
 */
package com.ralrinia.myphotounderthewater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start of the app, as Android's launcher starts it (README). */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void launch() {
		Activity loading = Robolectric.buildActivity(LoadingAppActivity.class).setup().get();
		print(loading);
		// Advances the paused main looper by five seconds so the loading screen's delayed start
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(loading).getNextStartedActivity();
		System.out.println("After 5 s: loading screen finished " + loading.isFinishing() + ", started "
				+ next.getComponent().getShortClassName());
		// Built from the captured intent, so the next screen gets whatever the loading screen put
		// in it.
		print(Robolectric.buildActivity(SplashScreenActivity.class, next).setup().get());
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
