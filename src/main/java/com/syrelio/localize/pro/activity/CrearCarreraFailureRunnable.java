/*
 * Posted to the UI thread when ride creation gives no usable id; it shows the same error as the
 * "-2" case.
 */
package com.syrelio.localize.pro.activity;

class CrearCarreraFailureRunnable implements Runnable
{

    final  CrearCarreraRunnable parent;
    CrearCarreraFailureRunnable(CrearCarreraRunnable aParent) {
        parent=aParent;
    }

    @Override
    public void run()
    {
        this.parent.activity.showCarreraError();

    }
}
