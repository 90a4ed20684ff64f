/*
 * Click listener that sends any click on its view to the owning AcercaDe's lanzarValorar, passing
 * null as the view.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class AcercaDeRateListener implements View.OnClickListener {
    final AcercaDe activity;

    AcercaDeRateListener(final AcercaDe owner) {
        activity = owner;
    }

    @Override
    public void onClick(final View v) {
        activity.lanzarValorar(null);
    }
}
