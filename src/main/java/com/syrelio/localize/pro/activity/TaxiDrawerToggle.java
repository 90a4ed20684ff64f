/*
 * Drawer toggle for TaxiActivity that swaps the action bar title between the activity's title and
 * drawerTitle as the navigation drawer closes or opens. Each swap calls invalidateOptionsMenu so
 * the options menu is rebuilt for the new drawer state. The TaxiActivity whose fields are read and
 * the Activity handed to the superclass are passed in separately.
 */
package com.syrelio.localize.pro.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class TaxiDrawerToggle extends android.support.v4.app.ActionBarDrawerToggle {
    final TaxiActivity activity;

    TaxiDrawerToggle(TaxiActivity parent,
                     Activity activity,
                     DrawerLayout drawerLayout,
                     int drawerImageRes,
                     int openDrawerContentDescRes,
                     int closeDrawerContentDescRes) {

        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);

        this.activity = parent;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        this.activity.getActionBar().setTitle(this.activity.title);
        this.activity.invalidateOptionsMenu(); // creates call to
        // onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        this.activity.getActionBar().setTitle(this.activity.drawerTitle);
        this.activity.invalidateOptionsMenu(); // creates call to
        // onPrepareOptionsMenu()
    }

}
