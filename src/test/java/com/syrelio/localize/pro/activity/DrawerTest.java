/*
 * Checks the drawer menu on the map and profile screens. pick opens the drawer, asserts that it is
 * open, clicks a row by position and steps the device so that the started screen appears. The
 * tests then look for that screen with device.last, or check which screens are finishing.
 */
package com.syrelio.localize.pro.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.syrelio.localize.pro.AppTest;
import com.syrelio.localize.pro.R;

import org.junit.Test;

/** The drawer menu: each row opens its screen, the last row closes every open screen. */
public class DrawerTest extends AppTest {

    private void pick(NavigationDrawerActivity screen, int row) {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is open at once and the assertion holds
        // without stepping.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView list = screen.findViewById(R.id.left_drawer);
        // getChildAt counts visible children only, so a row must be laid out on screen to be
        // clicked; position and id are both given as the row index.
        list.performItemClick(list.getChildAt(row), row, row);
        device.step();
    }

    @Test
    public void eachRowOpensItsScreenAndTheLastClosesThemAll() {
        signIn(ANA, ANA_CODE);
        TaxiActivity taxi = openMap();
        // Every pick is made from the same map screen, which stays open under each page the menu
        // starts.
        pick(taxi, 2);
        assertNotNull(device.last(Preferencias.class));
        pick(taxi, 3);
        assertNotNull(device.last(Contacto.class));
        pick(taxi, 4);
        assertNotNull(device.last(AcercaDe.class));
        pick(taxi, 5);
        assertNotNull(device.last(Ayuda.class));
        pick(taxi, 0);
        Registro profile = device.last(Registro.class);
        assertNotNull(profile);

        // Row 6 from the profile must finish both the profile and the map beneath it, not just the
        // screen on top.
        pick(profile, 6);
        assertTrue(profile.isFinishing());
        assertTrue(taxi.isFinishing());
    }

    @Test
    public void mapRowOfTheProfileReturnsToTheMap() {
        signIn(ANA, ANA_CODE);
        Registro profile = device.launch(Registro.class, new android.content.Intent());
        // Row 1 on the profile finishes it and leaves a map screen, even though the profile was
        // launched directly here.
        pick(profile, 1);
        assertTrue(profile.isFinishing());
        assertNotNull(device.last(TaxiActivity.class));
        DrawerLayout drawer = profile.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START, false);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
