package com.syrelio.localize.pro.activity;

import android.view.View;
import android.widget.EditText;

import com.syrelio.localize.pro.R;

class CodigoSubmitListener implements View.OnClickListener {
    final IntroducirCodigo activity;

    CodigoSubmitListener(final IntroducirCodigo owner) {
        activity = owner;
    }

    @Override
    public void onClick(final View v) {
        // Get a reference to the EditText UI components
        activity.mailField = (EditText) activity.findViewById(R.id.EditText01);

        activity.codeField = (EditText) activity.findViewById(R.id.TextViewCodigo04);

        // Get the text that the user typed in
        final String mail = activity.mailField.getText().toString();

        // Get the password that the user typed in
        final String code = activity.codeField.getText().toString();

        // Values go on exactly as typed. Empty text is not rejected here.
        activity.startValidation(mail, code);
    }
}
