/*
 * Downloads the citizen's photo in the background through CarreraDialogFragment.downloadBitmap,
 * then sets it on the fragment's profile image on the UI thread.
 */
package com.syrelio.localize.pro.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

class ImageLoadTask2 extends AsyncTask<String, Void, Bitmap> {
    final CarreraDialogFragment owner;

	ImageLoadTask2(CarreraDialogFragment carreraDialogFragment) {
		this.owner = carreraDialogFragment;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return loadBitmap(params);
	}

	protected Bitmap loadBitmap(String... params) {
		Bitmap bitmap = null;

		try {
			bitmap = CarreraDialogFragment.downloadBitmap(params[0]);

		} catch (Exception e) {
			Log.e(CarreraDialogFragment.TAG, "error en la descarga ", e);
		}
		return bitmap;

	}
	
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showImage(bitmap);
	}

	protected void showImage(Bitmap bitmap) {
		// A null bitmap from a failed download leaves the image view unchanged.
		if (bitmap!=null){
			owner.profileImage.setImageBitmap(bitmap);
		}
	}

}
