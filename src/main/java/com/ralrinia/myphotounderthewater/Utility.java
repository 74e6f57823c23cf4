/*
 * Static helpers for the app's screens. They decode a bundled background resource, give a header
 * TextView a bold serif face, turn a bitmap, and read a picked image through the ContentResolver
 * and shrink it to fit given bounds. getImageContentUri looks a file up in MediaStore's image
 * table by its path and inserts a row when none matches. No state is kept, and each method works
 * only on its arguments.
 */
package com.ralrinia.myphotounderthewater;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers that the screens share: the bundled backgrounds, the header font, and reading, scaling
 * and turning the user's pictures.
 */
public class Utility {

	public static Bitmap getAppsBg(int resId, Context context) {
		// A resource that can't be decoded gives null, which is passed on to the caller unchanged.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	// No font file ships with the app, so the header uses the platform's serif face in bold.
	public static void setHeaderFont(Activity activity, int viewId) {
		TextView textView = (TextView) activity.findViewById(viewId);
		textView.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		// postRotate turns about the origin, and createBitmap then moves the result into its own
		// bounds, so a 90 degree turn of a 100 x 50 bitmap gives 50 x 100. The last argument
		// filters, which smooths angles that aren't multiples of 90.
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Reads the image at uri and scales it down, keeping its proportions, until it fits within
	 * width x height. A smaller image is returned as it is.
	 */
	public static Bitmap scaleImage(Context context, Uri uri, int width, int height)
			throws IOException {
		InputStream input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(input);
		} finally {
			// Runs whether or not decoding throws, so the stream is released either way.
			input.close();
		}
		// decodeStream returns null for data it can't read. Turning that into an IOException lets
		// callers handle an unreadable file and a failed open in one catch.
		if (bitmap == null)
			throw new IOException("Not an image: " + uri);
		// The smaller ratio is the one that makes both sides fit: 1000 x 2000 into 320 x 470 gives
		// min(0.32, 0.235) = 0.235, so the result is 235 x 470.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		// A ratio of 1 or more means the image already fits: 100 x 50 into 320 x 470 gives
		// min(3.2, 9.4) = 3.2, so it comes back as decoded.
		if (scale >= 1)
			return bitmap;
		// Rounding rather than truncating keeps exact cases exact: 2000 x 1000 at min(0.16, 0.47)
		// = 0.16 gives 320 x 160.
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
	}

	/** The MediaStore images Uri of the file, added to MediaStore if it isn't there yet. */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + "=?", new String[] { filePath }, null);
		try {
			// Only the first matching row is used. With no match the cursor is empty and the
			// method falls through to the insert.
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
			}
		} finally {
			// query may return null, so the close is guarded.
			if (cursor != null)
				cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, filePath);
		// The new row holds only the path, and the Uri that insert returns is handed back as it
		// is.
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
