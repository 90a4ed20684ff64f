/*
 * Mirrors three settings into shared state used by the position updates; other keys are ignored.
 * visibleCompis sets ConsultaPosicion.estadoActual to "1" or "0", metros sets the distance, and
 * refresco sets the interval and forces a marker refresh.
 */
package com.syrelio.localize.pro.activity;

import android.content.SharedPreferences;
import android.util.Log;

import com.syrelio.localize.pro.service.ConsultaPosicion;

class PreferencesChangeListener implements android.content.SharedPreferences.OnSharedPreferenceChangeListener
      {
      final TaxiActivity activity;

         PreferencesChangeListener(TaxiActivity parent)
         {
           activity=parent;
         }

      @Override
      public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
         {
      if(key.equals("visibleCompis"))
      {
         if(prefs.getBoolean("visibleCompis", true))
            ConsultaPosicion.estadoActual = "1";
         else
            ConsultaPosicion.estadoActual = "0";

          if(!"1".equals(ConsultaPosicion.estadoAlarma)){
              Log.d("TAG", "estamos en lanzar alerta");
              // An active alarm ("1") suppresses this call, so no alert is launched while it is
              // on.
              this.activity.launchAlert(0);
          }
      }
      else if(key.equals("metros"))
      {
         // The value is stored as text. A non-numeric value makes Integer.valueOf throw, and
         // "10000" is used only when the key is absent.
         ConsultaPosicion.metros= Integer.valueOf(prefs.getString("metros", "10000"));
      }
      else if(key.equals("refresco"))
      {
         ConsultaPosicion.defaultInterval= Integer.valueOf(prefs.getString("refresco", "5000"));

         // Half the interval plus one, with integer division: 5000 gives 2501, and 5001 also gives
         // 2501.
         TaxiActivity.refreshInterval = ConsultaPosicion.defaultInterval.intValue()/2+1;


         if(prefs.getBoolean("visibleCompis", true))
            ConsultaPosicion.estadoActual = "1";
         else
            ConsultaPosicion.estadoActual = "0";

         //forzar una actualizacion
         activity.updateMapMarkers();
      }

         }

      }
