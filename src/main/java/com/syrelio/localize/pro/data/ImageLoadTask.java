package com.syrelio.localize.pro.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

class ImageLoadTask extends AsyncTask {
    final MenuAdapter adapter;
    ImageLoadTask(MenuAdapter adapter){
        this.adapter = adapter;
    }

    /**
     * The cast holds because MenuAdapter passes a String[] as the varargs array itself.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return loadBitmap((String[])params);
    }

    protected Bitmap loadBitmap(String... params) {
        try {
            return MenuAdapter.downloadBitmap(params[0]);
        } catch (Exception e) {
            Log.e(MenuAdapter.tag,"error en la descarga ", e);
            return null;
        }
    }

    /**
     * Sets whichever view the adapter holds at finish time. A null result leaves the placeholder.
     */
    protected void showBitmap(Bitmap result) {
        if (result != null){
            adapter.imageView.setImageBitmap(result);
        }
    }

    // onPostExecute is executed in the UI thread.
    protected void onPostExecute(Object result) {
        showBitmap((Bitmap) result);
    }
}
