/*
 * Fetches one bitmap off the UI thread for MenuAdapter and then shows it in the adapter's
 * imageView. doInBackground downloads params[0] through MenuAdapter.downloadBitmap. A failed
 * download yields null, and a null result leaves the current image untouched.
 */
package com.syrelio.localize.pro.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    final MenuAdapter adapter;
    ImageLoadTask(MenuAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    protected Bitmap loadBitmap(String... params) {
        try {
            return MenuAdapter.downloadBitmap(params[0]);
        } catch (Exception e) {
            Log.e(MenuAdapter.tag,"error en la descarga ", e);
            return null;
        }
    }

    protected void showBitmap(Bitmap result) {
        if (result != null){
            // Reads the adapter field when the download finishes, so the image goes to whichever
            // view getView stored there last.
            adapter.imageView.setImageBitmap(result);
        }
    }

    // onPostExecute is executed in the UI thread.
    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }
}
