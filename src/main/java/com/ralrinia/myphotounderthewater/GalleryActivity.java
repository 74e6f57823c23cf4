/*
 * Lets the user pick one of five bundled background drawables from a horizontal Gallery, shows the
 * pick in a large image and, on a button press, saves a vertically flipped bitmap of it to disk as
 * a JPEG. onCreate loads the ads, then binds views, sets the adapter and only then registers
 * listeners, because both later steps use the views found in bindView. The field currSelection is
 * the shared state: onItemSelected writes it, the adapter's getView reads it to highlight one
 * thumbnail, and onClick reads it to choose which drawable to save.
 */
package com.ralrinia.myphotounderthewater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GalleryActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener{
	private Gallery gallery;
	private ImageView imgMain;
	/**
	 * The array order defines the gallery positions: position n maps to appsBg[n] in the adapter,
	 * in the main image and in the saved file.
	 */
	private int[] appsBg = new int[]{R.drawable.bg1,R.drawable.bg2,
			R.drawable.bg3,R.drawable.bg4,R.drawable.bg5};
	private int currSelection;
	private GalleryAdapter galleryAdapter;
	
	private InterstitialAd interstitial;	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_layout);
		loadAd();
		bindView();
		// Must run after bindView, otherwise gallery is still null when the adapter is set.
		init();
		addListener();
	}
	
	public void bindView(){
		gallery = (Gallery) findViewById(R.id.gallery);
		imgMain = (ImageView) findViewById(R.id.switcher);
	}
	
	public void init(){
		galleryAdapter = new GalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);	
	}
	
	public void addListener(){
		gallery.setOnItemSelectedListener(this);
		// The listener is registered before the selection is set, so the initial position 0 can
		// reach onItemSelected and fill the main image.
		gallery.setSelection(0);
		findViewById(R.id.btnBackground).setOnClickListener(this);
	}

	private void loadAd() {
		NativeExpressAdView nAd = (NativeExpressAdView) this.findViewById(R.id.adViewN);
		AdRequest adr = new AdRequest.Builder().build();
		nAd.loadAd(adr);	
		
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		AdRequest adRequest1 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest1);		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		currSelection = gallery.getSelectedItemPosition();
		imgMain.setImageResource(appsBg[currSelection]);
		// Redrawing every item is what moves the highlight, since getView compares each position
		// against the new currSelection.
		galleryAdapter.notifyDataSetChanged();

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@SuppressLint("InflateParams")
	private class GalleryAdapter extends BaseAdapter{
		public GalleryAdapter(Context con) {
		}

		@Override
		public int getCount() {
			return appsBg.length;
		}

		@Override
		public Object getItem(int position) {
			return appsBg[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gallery_item, null);
				holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgGalleryItem);
				convertView.setTag(holder);
				holder.imgCheck.setImageResource(appsBg[position]);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the item whose position equals currSelection gets the AliceBlue background; all
			// other items, including recycled views, are reset to transparent.
			if(currSelection == position){
				holder.imgCheck.setBackgroundColor(getResources().getColor(R.color.AliceBlue));
			} else {
				holder.imgCheck.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}
	
	static class ViewHolder{
		ImageView imgCheck;
	}

	@Override
	public void onClick(View v) {
		// Uses currSelection, which is 0 until a selection arrives, so a click before any
		// selection saves the first drawable.
		Bitmap bitmap = flipBitmap(Utility.getAppsBg(appsBg[currSelection], this));
		SaveBG(bitmap);
	}
	
	// Flips the bitmap vertically
    public static Bitmap flipBitmap(Bitmap source) {
        Matrix matrix = new Matrix();
        // Scaling y by -1 mirrors the image top to bottom, so the first pixel row becomes the
        // last; the true flag asks for filtering while the bitmap is transformed.
        matrix.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
	
	void SaveBG(Bitmap bitmap) {
		// Every save writes the same file name in WallpaperSettingAct.folder, so each save
		// replaces the previous one; mkdirs is harmless when the folder already exists.
		File dir = new File(WallpaperSettingAct.folder);
		dir.mkdirs();
		File file = new File(dir, "appbg.jpg");
		// The stream is closed by the try-with-resources block, and any exception while opening or
		// writing shows the failure toast instead.
		try (OutputStream output = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			output.flush();
			output.close();
			Toast.makeText(getApplicationContext(), "Background Set Successfully !", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Background Not Set Successfully !", Toast.LENGTH_SHORT).show();
		}
	}

}
