/*
 * Handles taps on map markers whose title holds a ride in the form Carrera's constructor parses.
 * The tapped ride is compared with the one saved in "mis_prefs". With no saved ride, a
 * CarreraDialogFragment opens with the ride marked selected. With a saved ride, the dialog opens
 * only for that same ride, marked not selected, and taps on other rides show nothing. The dialog
 * also receives the session, the current coordinates as floats, and the activity's place and
 * address fields.
 */
package com.syrelio.localize.pro.activity;

import android.support.v4.app.FragmentManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import android.content.Context;
import android.util.Log;

import com.syrelio.localize.pro.data.Carrera;
import com.syrelio.localize.pro.data.CarreraDialogFragment;
import com.syrelio.localize.pro.service.TaxiServerClient;

import org.json.JSONException;

class MarkerClickListener implements GoogleMap.OnMarkerClickListener
{
    final TaxiActivity activity;

    MarkerClickListener(TaxiActivity parent)
    {
        activity=parent;
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        Log.d("TaxiActivity", "clicando en el Marker");
        // Markers without a title are ignored.
        if(marker.getTitle()!= null)
        {

            // Preferences are re-read on every tap so a ride that the create or start tasks saved
            // or cleared is seen at once.
            activity.carreraPrefs=activity.getSharedPreferences("mis_prefs", Context.MODE_PRIVATE);
            //mostrar popup con informacion de la carrera
            Carrera savedCarrera= TaxiServerClient.loadCarrera(activity.carreraPrefs);
            //ya existe una carrera guardada >> lanzar pantalla
            if(savedCarrera!= null) {
                try {
                    Carrera c= new Carrera(marker.getTitle());
                    Log.d("TaxiActivity", "comprobando si son iguales" + savedCarrera.equals(c));
                    // This equality decides whether the tapped marker is the user's own saved
                    // ride; how rides compare is defined in Carrera.
                    if(savedCarrera.equals(c)) {
                            FragmentManager fm = activity.getSupportFragmentManager();
                            c.setSelected(false);
                            CarreraDialogFragment newFragment = new CarreraDialogFragment();
                            newFragment.setCarrera(c)
                                    .setSession(activity.userData)
                                    .setLng((float) TaxiActivity.currentLocation.getLongitude())
                                    .setLat((float) TaxiActivity.currentLocation.getLatitude())
                                    .setPais(activity.city)
                                    .setCiudad(activity.country)
                                    .setCodigo(activity.address)
                                    .show(fm, "tagAlerta");
                    }

                } catch (JSONException e) {
                    // A title that Carrera cannot parse is only printed, and no dialog appears.
                    e.printStackTrace();
                }


            }
            else {
                //El usuario no tiene otra carrera en la bolsa!!
                try {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    Carrera c= new Carrera(marker.getTitle());
                    c.setSelected(true);
                    CarreraDialogFragment newFragment = new CarreraDialogFragment();
                    newFragment.setCarrera(c)
                            .setSession(activity.userData)
                            .setLng((float) TaxiActivity.currentLocation.getLongitude())
                            .setLat((float) TaxiActivity.currentLocation.getLatitude())
                            .setPais(activity.city)
                            .setCiudad(activity.country)
                            .setCodigo(activity.address)
                            .show(fm, "tagAlerta");

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }


        }
        // Returning false lets the map also run its default marker behaviour, centring the camera
        // and opening the info window.
        return false;
    }
}
