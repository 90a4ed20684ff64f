/*
 * Click listener that sends any click on its view to the owning AcercaDe's lanzarTwitter, passing
 * null as the view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class AcercaDeTwitterListener implements View.OnClickListener {
    final AcercaDe activity;

    AcercaDeTwitterListener(final AcercaDe owner) {
        activity = owner;
    }

    @Override
    public void onClick(final View v) {
        activity.lanzarTwitter(null);
    }
}
