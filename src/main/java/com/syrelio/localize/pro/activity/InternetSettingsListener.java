package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Yes button of the no-internet dialog: it launches the top-level system settings screen, not a
 * network-specific one, using the activity held by the handler.
 */
class InternetSettingsListener implements android.content.DialogInterface.OnClickListener
      {
         final InternetOffHandler handler;

         InternetSettingsListener(InternetOffHandler parent)
         {
            handler=parent;
         }

		@Override
		public void onClick(DialogInterface dialog, int which) {
         Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
         handler.activity.startActivity(i);
		}
      }
