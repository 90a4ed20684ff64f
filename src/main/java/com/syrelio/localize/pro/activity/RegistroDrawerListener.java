package com.syrelio.localize.pro.activity;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * In onDrawerClosed, the action bar shows title; in onDrawerOpened, it shows drawerTitle. Both
 * then invalidate the options menu so it is prepared again.
 */
class RegistroDrawerListener extends ActionBarDrawerToggle {
    final Registro activity;

    RegistroDrawerListener(final Registro owner, final Activity hostActivity,
            final DrawerLayout drawerLayout,
            final int drawerImageRes, final int openRes, final int closeRes) {
        // The drawer image and the two string resources go to the base toggle unchanged.
        super(hostActivity, drawerLayout, drawerImageRes, openRes, closeRes);
        activity = owner;
    }

    @Override
    public void onDrawerClosed(final View view) {
        activity.getActionBar().setTitle(activity.title);
        activity.invalidateOptionsMenu(); // creates call to
                                          // onPrepareOptionsMenu()
    }

    @Override
    public void onDrawerOpened(final View drawerView) {
        activity.getActionBar().setTitle(
                activity.drawerTitle);
        activity.invalidateOptionsMenu(); // creates call to
                                          // onPrepareOptionsMenu()
    }
}
