/*
 * UI-thread step that copies the user data loaded by RegistroRegisterRunnable into the Registro
 * form: the text fields, the licence expiry date, the rating bar and the profile photo. It reads
 * everything through the holder's activity, so it has to run after datosUsuario has been set
 * there. The photo path is rewritten and fetched by ImageDownloadTask while a default profile icon
 * is shown at once. Finally, the progress dialog opened during loading is closed and cleared.
 */
package com.syrelio.localize.pro.activity;

import android.util.Log;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.data.MenuAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

class RegistroViewUpdater implements Runnable {
    final RegistroRegisterRunnable holder;

    RegistroViewUpdater(RegistroRegisterRunnable holder) {
        this.holder = holder;
    }

    /**
     * A field is written only when datosUsuario is set and its value is neither null nor the literal
     * text "null". Otherwise the view keeps whatever it already shows.
     */
    @Override
    public void run() {
        //si he recivido los datos!!
        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getName() != null && !holder.activity.datosUsuario.getName().equals("null")) {
            holder.activity.nameView.setText(holder.activity.datosUsuario.getName());
        }
        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getFirstName() != null && !holder.activity.datosUsuario.getFirstName().equals("null")) {
            holder.activity.nombreView.setText(holder.activity.datosUsuario.getFirstName());
        }
        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getLastName1() != null && !holder.activity.datosUsuario.getLastName1().equals("null")) {
            holder.activity.apellido1View.setText(holder.activity.datosUsuario.getLastName1());
        }
        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getLastName2() != null && !holder.activity.datosUsuario.getLastName2().equals("null")) {
            holder.activity.apellido2View.setText(holder.activity.datosUsuario.getLastName2());
        }

        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getEmail() != null && !holder.activity.datosUsuario.getEmail().equals("null")) {
            holder.activity.mailView.setText(holder.activity.datosUsuario.getEmail());
        }
        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getPhone() != null && !holder.activity.datosUsuario.getPhone().equals("null")) {
            holder.activity.tfnoView.setText(holder.activity.datosUsuario.getPhone());
        }

        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getLicenseExpiry() != null && !holder.activity.datosUsuario.getLicenseExpiry().equals("null")) {
            // The pattern gives a two-digit day and month with dashes, so day 5 of month 3 shows
            // as 05-03 followed by the four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            holder.activity.fechaFinView.setText(sdf.format(holder.activity.datosUsuario.getLicenseExpiry()));
        }
        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getCity() != null && !holder.activity.datosUsuario.getCity().equals("null")) {
            holder.activity.ciudadView.setText(holder.activity.datosUsuario.getCity());
        }
        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getCountry() != null && !holder.activity.datosUsuario.getCountry().equals("null")) {
            holder.activity.paisView.setText(holder.activity.datosUsuario.getCountry());
        }
        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getScore() != null && !holder.activity.datosUsuario.getScore().equals("null")) {
            // floatValue turns the numeric score into the float that setRating takes.
            holder.activity.ratingBar.setRating(holder.activity.datosUsuario.getScore().floatValue());
        }

        //lanzar una imagen del taxista!!
        if(holder.activity.datosUsuario != null && holder.activity.datosUsuario.getPhoto() != null && !holder.activity.datosUsuario.getPhoto().equals("null")) {
            try {
                String photoUrl = holder.activity.datosUsuario.getPhoto().replaceAll("public://", "http://media-host.example/sites/default/files/");
                // The download runs asynchronously. The default icon set on the next line shows
                // until the task delivers a bitmap, and stays if the download yields null.
                new ImageDownloadTask(holder.activity).execute(photoUrl);
                holder.activity.formImage.setImageResource(R.drawable.icono_perfil_0);
            } catch (Exception e) {
                // If starting the download throws, the default icon is still shown, and the error
                // is logged under MenuAdapter's class name.
                holder.activity.formImage.setImageResource(R.drawable.icono_perfil_0);
                Log.e(MenuAdapter.class.getName(), "error al cargar la imagen", e);
            }
        }else{
            //imagen por defecto del taxista
            holder.activity.formImage.setImageResource(R.drawable.icono_perfil_0);
        }

        // Closing the dialog here means it goes away only after the form is filled. Setting it to
        // null lets a second run skip the dismiss.
        if(holder.activity.progressDialog!=null){
            holder.activity.progressDialog.dismiss();
            holder.activity.progressDialog=null;
        }
    }
}
