/*
 * AsyncTask that downloads one bitmap from the first URL passed to execute on a worker thread.
 * Back on the UI thread, it puts the bitmap into the Registro form's image view. A failed download
 * is logged and yields null, which leaves the image already shown in place.
 */
package com.syrelio.localize.pro.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        final Registro registro;
        ImageDownloadTask(Registro parent) {
            registro=parent;
        }

		protected Bitmap doDownload(String... params) {
            Bitmap image=null;
			try {
	            image = Registro.downloadBitmap(params[0]);
	            
	        } catch (Exception e) {
	        	Log.e(Registro.TAG, "error en la descarga ",e);
	        }
			return image;
		}

		protected void showBitmap(Bitmap result) {
            //cargamos la imagen!
            if(result != null) {
                registro.formImage.setImageBitmap(result);
            }
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return doDownload(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			showBitmap(result);
		}
    }
