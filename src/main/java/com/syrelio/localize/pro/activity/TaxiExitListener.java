/*
 * Dialog button listener that closes TaxiActivity by calling finish, for any button index it
 * receives.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

class TaxiExitListener implements android.content.DialogInterface.OnClickListener
      {
         final TaxiActivity activity;

         TaxiExitListener(TaxiActivity parent)
         {
            activity=parent;
         }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}

}
