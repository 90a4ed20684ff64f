/*
 * Reacts to map camera moves by updating the activity's zoom and follow-the-camera flags. It then
 * builds a copy of the current location moved to the camera target and sends it to the bound
 * service. The copy is stored in the shared static lastKnownLocation, so any code reading that
 * field afterwards sees the camera target rather than the device position.
 */
package com.syrelio.localize.pro.activity;

import com.google.android.gms.maps.GoogleMap;

import android.location.Location;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;

class CameraChangeListener implements GoogleMap.OnCameraChangeListener
    {
        final TaxiActivity activity;

        CameraChangeListener(TaxiActivity parent)
        {
            activity=parent;
        }

        @Override
        public void onCameraChange(CameraPosition position)
        {
            // A changed position.zoom is only recorded, and followCamera is left alone. With the
            // same value, the first such event turns following on and every later one turns it
            // off.
            if (position.zoom!= activity.zoom){
                         activity.zoom =position.zoom;
                    }
                    else {
                        if(!activity.cameraMoved) {
                            activity.followCamera = true;
                            activity.cameraMoved = true;
                        }
                        else {
                            activity.followCamera = false;
                        }
                    }
            // Copying currentLocation keeps its other fields, such as provider and time, and only
            // latitude and longitude are replaced below.
            TaxiActivity.lastKnownLocation= new Location(TaxiActivity.currentLocation);
            Log.d("TaxiActivity", "camara cambiada " + activity.cameraMoved + " - " + activity.followCamera + " - " + position.target.latitude + " - " + position.target.longitude);
            TaxiActivity.lastKnownLocation.setLatitude(position.target.latitude);
            TaxiActivity.lastKnownLocation.setLongitude(position.target.longitude);                  
                  try
                  {
                  	// Message code 3 carries the location as obj. Any send failure, including
                  	// serviceMessenger still being null before the service connects, is only
                  	// logged.
                  	Message msg = Message.obtain(null, 3, TaxiActivity.lastKnownLocation);                 	
                  	            
                  	activity.serviceMessenger.send(msg);
                  }
                  catch (Exception e)
                  {
                  	Log.e("TaxiActivity", "error al enviar la posicion del MAPA");
                  }
        }
    }
