/*
 * Downloads one image off the main thread and shows it as the activity's profile picture.
 * doInBackground hands the URLs to downloadBitmap, which fetches only the first one through
 * TaxiActivity.downloadBitmap. onPostExecute then passes the result to showBitmap.
 */
package com.syrelio.localize.pro.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap>
{
    final TaxiActivity activity;

    DownloadBitmapTask(TaxiActivity activity)
    {
        super();
        this.activity = activity;
    }


    protected Bitmap downloadBitmap(String... urls)
    {
        Bitmap result = null;

        // Any exception is logged and becomes a null result, so a failed download leaves the
        // current image untouched.
        try
        {
            result = TaxiActivity.downloadBitmap(urls[0]);
        }
        catch (Exception e)
        {
            Log.e("TaxiActivity", "error en la descarga ", e);
        }

        return result;
    }


    protected void showBitmap(Bitmap image)
    {
        if (image != null)
        {
            activity.profileImage.setImageBitmap(image);
        }
    }


    @Override
    protected Bitmap doInBackground(String... urls)
    {

        return downloadBitmap(urls);    // In another thread on the phone
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {

        showBitmap(result);     // Back on the event dispatch thread
    }

}
