/*
 * Checkbox listener that switches IntroducirCodigo's codeField between masked and readable text
 * each time the box changes.
 */
package com.syrelio.localize.pro.activity;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class CodigoPasswordToggleListener implements CompoundButton.OnCheckedChangeListener {
    final IntroducirCodigo activity;

    CodigoPasswordToggleListener(final IntroducirCodigo owner) {
        activity = owner;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Unchecked masks each typed character, and checked shows the text, with
        // HideReturnsTransformationMethod hiding only carriage returns.
        if (!isChecked) {
            // codeField must already be set on the activity, or this line fails.
            activity.codeField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            activity.codeField
                    .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }
}
