package com.syrelio.localize.pro.activity;

import android.util.Log;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.MenuAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Copies the fetched profile into the Registro views and closes the progress dialog. It touches
 * views, so it has to run on the UI thread.
 */
class RegistroViewUpdater implements Runnable {
    final RegistroRegisterRunnable holder;

    RegistroViewUpdater(RegistroRegisterRunnable holder) {
        this.holder = holder;
    }

    /**
     * A field is written only when perfil is set and its value is neither null nor the literal
     * text "null". Otherwise the view keeps whatever it already shows.
     */
    @Override
    public void run() {
        //si he recivido los datos!!
        if(holder.activity.perfil != null && holder.activity.perfil.getName() != null && !holder.activity.perfil.getName().equals("null")) {
            holder.activity.nameView.setText(holder.activity.perfil.getName());
        }
        if(holder.activity.perfil != null && holder.activity.perfil.getNombre() != null && !holder.activity.perfil.getNombre().equals("null")) {
            holder.activity.nombreView.setText(holder.activity.perfil.getNombre());
        }
        if(holder.activity.perfil != null && holder.activity.perfil.getApellido1() != null && !holder.activity.perfil.getApellido1().equals("null")) {
            holder.activity.apellido1View.setText(holder.activity.perfil.getApellido1());
        }
        if(holder.activity.perfil != null && holder.activity.perfil.getApellido2() != null && !holder.activity.perfil.getApellido2().equals("null")) {
            holder.activity.apellido2View.setText(holder.activity.perfil.getApellido2());
        }

        if(holder.activity.perfil != null && holder.activity.perfil.getMail() != null && !holder.activity.perfil.getMail().equals("null")) {
            holder.activity.mailView.setText(holder.activity.perfil.getMail());
        }
        if(holder.activity.perfil != null && holder.activity.perfil.getTfno() != null && !holder.activity.perfil.getTfno().equals("null")) {
            holder.activity.tfnoView.setText(holder.activity.perfil.getTfno());
        }

        if(holder.activity.perfil != null && holder.activity.perfil.getFechaFin() != null && !holder.activity.perfil.getFechaFin().equals("null")) {
            // Day, month and four-digit year in that order, dash-separated, with no time part.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            holder.activity.fechaFinView.setText(sdf.format(holder.activity.perfil.getFechaFin()));
        }
        if(holder.activity.perfil != null && holder.activity.perfil.getCiudad() != null && !holder.activity.perfil.getCiudad().equals("null")) {
            holder.activity.ciudadView.setText(holder.activity.perfil.getCiudad());
        }
        if(holder.activity.perfil != null && holder.activity.perfil.getPais() != null && !holder.activity.perfil.getPais().equals("null")) {
            holder.activity.paisView.setText(holder.activity.perfil.getPais());
        }
        if(holder.activity.perfil != null && holder.activity.perfil.getRating() != null && !holder.activity.perfil.getRating().equals("null")) {
            // The rating may be any Number; it is narrowed to float for the RatingBar.
            holder.activity.ratingBar.setRating(holder.activity.perfil.getRating().floatValue());
        }

        //lanzar una imagen del taxista!!
        if(holder.activity.perfil != null && holder.activity.perfil.getImagen() != null && !holder.activity.perfil.getImagen().equals("null")) {
            try {
                String image1 = holder.activity.perfil.getImagen().replaceAll("public://", "http://media-host.example/sites/default/files/");
                new ImageDownloadTask(holder.activity).execute(new String[]{image1});
                // The placeholder is set right after starting the download. It stays until
                // ImageDownloadTask delivers a non-null bitmap, and stays for good if the download
                // fails.
                holder.activity.formImage.setImageResource(R.drawable.icono_perfil_0);
            } catch (Exception e) {
                holder.activity.formImage.setImageResource(R.drawable.icono_perfil_0);
                Log.e(MenuAdapter.class.getName(), "error al cargar la imagen", e);
            }
        }else{
            //imagen por defecto del taxista
            holder.activity.formImage.setImageResource(R.drawable.icono_perfil_0);
        }

        // Nulling after dismiss keeps a second run from dismissing the same dialog again.
        if(holder.activity.progressDialog!=null){
            holder.activity.progressDialog.dismiss();
            holder.activity.progressDialog=null;
        }
    }
}
