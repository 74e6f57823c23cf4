/*
 * Shows a loading screen for five seconds while an interstitial ad loads, then moves on to
 * SplashScreenActivity. When the timer finishes, showInterstitial cancels it and shows the ad if
 * it has loaded, or else starts the app at once; closing the ad also starts the app. startApp
 * finishes this activity, so it does not stay on the back stack.
 */
package com.ralrinia.myphotounderthewater;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LoadingAppActivity extends Activity {
	private InterstitialAd mInterstitialAd;
	private CountDownTimer mCountDownTimer;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	 
		setContentView(R.layout.apploading);
		Log.i("LOAD", "onCreate");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_inter));        
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            	Log.i("LOAD", "onAdClosed");
        		startApp();
            }
        });
		// The timer runs for 5000 ms and ticks every 50 ms; the ticks are only logged.
		createTimer(5000);
	}
	
	@Override
	protected void onDestroy() {
		// Leaving with back stops the timer, so the splash screen does not open later.
		mCountDownTimer.cancel();
		super.onDestroy();
	}

	private void showInterstitial() {
		Log.i("LOAD", "onShowInter");
		// Cancelling here stops a timer that is still running when this method is called before it
		// finishes.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	 	    if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
	 	        mInterstitialAd.show();
	 	        Log.i("LOAD", "if show");
	 	    }
	 	    else {
	 	    	Log.i("LOAD", "else show");
	 	        startApp();
	 	    }
	 	}

  protected void startApp() {
		Log.i("LOAD", "onStart");
		startActivity(new Intent(this, SplashScreenActivity.class));
		finish();
}
  
private void createTimer(long milliseconds) {
	Log.i("LOAD", "createTimer");
	   // Replacing any earlier timer keeps at most one countdown running.
	   if (mCountDownTimer != null) {
	       mCountDownTimer.cancel();
	   }
	 
	   mCountDownTimer = new CountDownTimer(milliseconds, 50) {
	       @Override
	       public void onTick(long millisUntilFinished) {
	    	   Log.i("LOAD", "onTick " + millisUntilFinished);
	       }

	       @Override
	       public void onFinish() {
	    	   Log.i("LOAD", "onFinish");
	           showInterstitial();
	       }
	   };
	   mCountDownTimer.start();
	}
}
