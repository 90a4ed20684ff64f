package com.syrelio.localize.pro.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Downloads a bitmap off the UI thread and shows it in the profile image view.
 */
class FinImageLoadTask extends AsyncTask<String, Void, Bitmap> {
    final FinCarreraActivity activity;

    FinImageLoadTask(final FinCarreraActivity owner) {
        activity = owner;
    }

    // The system calls this to perform work in a worker thread and
    // delivers it the parameters given to AsyncTask.execute()
    @Override
    protected Bitmap doInBackground(final String... urlText) {
        Bitmap bitmap = null;
        try {
            // Only the first URL is used. Any failure is logged and yields null.
            bitmap = FinCarreraActivity.downloadBitmap(urlText[0]);
        } catch (final Exception e) {
            Log.e(FinCarreraActivity.TAG, "error en la descarga ", e);
        }
        return bitmap;
    }

    // The system calls this to perform work in the UI thread and delivers
    // the result from doInBackground()
    @Override
    protected void onPostExecute(final Bitmap result) {
        // A failed download leaves the current image unchanged.
        if (result != null) {
            activity.profileImage.setImageBitmap(result);
        }
    }
}
