/*
 * Negative button of the no-internet dialog built by InternetOffHandler; it only cancels the
 * dialog and opens no settings.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

class InternetCancelListener implements android.content.DialogInterface.OnClickListener
      {
         final InternetOffHandler handler;

         InternetCancelListener(InternetOffHandler parent)
         {
        	handler=parent;
         }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
      }
