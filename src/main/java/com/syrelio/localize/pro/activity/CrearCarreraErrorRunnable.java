/*
 * Posted to the UI thread when ride creation returns "-2"; it shows the activity's ride error
 * message.
 */
package com.syrelio.localize.pro.activity;

class CrearCarreraErrorRunnable implements Runnable
{

    final  CrearCarreraRunnable parent;

    CrearCarreraErrorRunnable(CrearCarreraRunnable aParent)
    {
        parent=aParent;
    }

    @Override
    public void run()
    {
        this.parent.activity.showCarreraError();
    }
}
