package com.syrelio.localize.pro.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Raw AsyncTask: the String[] handed to execute is the params array itself. Calling execute with a
 * plain String would make doInBackground's cast fail.
 */
class ImageDownloadTask extends AsyncTask {
        final Registro registro;
        ImageDownloadTask(Registro parent) {
            registro=parent;
        }

		protected Bitmap doDownload(String... params) {
            Bitmap image=null;
			try {
	            image = Registro.downloadBitmap(params[0]);
	            
	        } catch (Exception e) {
	        	// Any failure is only logged and yields null, so the current image stays.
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
		protected Object doInBackground(Object... params) {
			return doDownload((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showBitmap((Bitmap) result);
		}
    }
