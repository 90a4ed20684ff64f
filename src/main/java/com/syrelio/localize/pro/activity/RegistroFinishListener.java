/*
 * Dialog button listener that closes the Registro screen by calling finish, whatever button index
 * it receives.
 */
package com.syrelio.localize.pro.activity;

import android.content.DialogInterface;

class RegistroFinishListener implements android.content.DialogInterface.OnClickListener
      {

         final Registro registro;

         RegistroFinishListener(Registro parent)
         {
            registro=parent;
         }

		@Override
		public void onClick(DialogInterface dialog, int which) {
			registro.finish();
		}

}
