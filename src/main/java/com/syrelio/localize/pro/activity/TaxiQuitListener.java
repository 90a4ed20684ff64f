/*
 * Dialog button listener that quits TaxiActivity by calling finish, regardless of which button was
 * clicked.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

class TaxiQuitListener implements android.content.DialogInterface.OnClickListener
      {
         final TaxiActivity activity;

         TaxiQuitListener(TaxiActivity parent)
         {
            activity=parent;
         }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}

}
