/*
 * Start screen with three actions: start, privacy policy and more apps. Pressing Start shows the
 * preloaded interstitial when it is ready and opens WallpaperSettingAct either right away or when
 * the ad is closed. The field id records which button led to the ad, so the close listener knows
 * whether to open the settings screen.
 */
package com.ralrinia.myphotounderthewater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class SplashScreenActivity extends Activity implements View.OnClickListener{	
    private InterstitialAd interstitial;
    /**
     * Stays 0 until Start is pressed; onAdClosed acts only when it equals R.id.btnStart.
     */
    private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		Utility.setHeaderFont(this, R.id.tvHeaderTitle);
		loadAd();
		addListener();
		
	}
	
	private void addListener() {
		findViewById(R.id.btnStart).setOnClickListener(this);
		findViewById(R.id.btnPolicy).setOnClickListener(this);
		findViewById(R.id.imgGetMore).setOnClickListener(this);
	}

	private void loadPrivacy() {
		final Intent intentR = new Intent(Intent.ACTION_VIEW);
		intentR.setData(Uri.parse("https://privacy.example/policy"));
		startActivity(intentR);
	}

   public void loadAd() {
	   
	       NativeExpressAdView nAd = (NativeExpressAdView) this.findViewById(R.id.adViewN);
	       AdRequest adr = new AdRequest.Builder().build();
			nAd.loadAd(adr);	
	      
	       interstitial = new InterstitialAd(this);
	       interstitial.setAdUnitId(getString(R.string.admob_inter));
	       AdRequest adRequest1 = new AdRequest.Builder().build();
	       interstitial.loadAd(adRequest1);
	       
	       // The close listener runs after the ad has been shown and dismissed, and only then is
	       // the settings screen opened for Start.
	       interstitial.setAdListener(new AdListener() {              
	            @Override
	            public void onAdClosed() {  
	            	switch (id) {
					case R.id.btnStart:
						loadWallpaperSetting();
						break;
					default:
						break;
					}
	            }
	       });
	       
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgGetMore:
			loadGetMore();
			break;
		case R.id.btnStart:
			// Set before the ad is shown, so the close listener sees which button opened the ad.
			id = R.id.btnStart;
			if (interstitial != null && interstitial.isLoaded()) {
		            interstitial.show();
		            } else { loadWallpaperSetting();
		            }
			break;
		case R.id.btnPolicy:
			loadPrivacy();
			break;
		default:
			// Any other view using this listener must carry a package name in its tag; it opens
			// that app's store page.
			final String packageName = (String) v.getTag();
			final Intent intentR = new Intent(Intent.ACTION_VIEW);
			intentR.setData(Uri.parse("market://details?id=" + packageName));
			startActivity(intentR);
			break;
		}
	}
	
	private void loadGetMore() {
		final Intent intentG = new Intent(Intent.ACTION_VIEW);
		// Opens a store search listing the publisher's apps.
		intentG.setData(Uri.parse("market://search?q=pub:Example Studio"));
		startActivity(intentG);
	}
	
	private void loadWallpaperSetting() {
		startActivity(new Intent(this, WallpaperSettingAct.class));
	}
}
