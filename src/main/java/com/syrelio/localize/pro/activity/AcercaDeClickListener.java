/*
 * Forwards every click on the view it is attached to into AcercaDe.lanzarMensaje, passing a null
 * argument.
 */
package com.syrelio.localize.pro.activity;

import android.view.View;

class AcercaDeClickListener implements View.OnClickListener {
    final AcercaDe activity;

    AcercaDeClickListener(AcercaDe parent) {
        activity=parent;
    }

    @Override
    public void onClick(View v) {
        activity.lanzarMensaje(null);
    }
}
