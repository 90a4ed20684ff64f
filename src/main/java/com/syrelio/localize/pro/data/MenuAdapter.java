/*
 * Builds the rows of a fixed navigation menu. Each getView call inflates a fresh row, loads the
 * stored UserProfile, and picks an icon and label by position. Row 0 shows the user: a placeholder
 * is set at once, and an ImageLoadTask fetches the photo and writes it into the imageView field.
 * The other rows use fixed resources. downloadBitmap is the static helper that task calls on its
 * background thread.
 */
package com.syrelio.localize.pro.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelio.localize.pro.R;
import com.syrelio.localize.pro.storage.database.CredentialsLoader;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MenuAdapter extends ArrayAdapter<String> {
    /**
     * Holds the row 0 image view. getView sets it and ImageLoadTask reads it when its download
     * ends.
     */
    ImageView imageView;
    public static final String tag = MenuAdapter.class.getName();
    private final Context context;
    private final int layoutResId;

    public MenuAdapter(Context context, int layoutResId, String[] menuItems) {
        super(context, layoutResId, menuItems);
        this.context = context;
        this.layoutResId = layoutResId;
    }

    /**
     * Opens the URL, decodes the response body straight into a Bitmap, and disconnects in the
     * finally block on every path. Any exception is logged and gives null, and so does a body that
     * BitmapFactory cannot decode. setUseCaches(true) lets the connection use an installed HTTP
     * response cache.
     */
    static Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setUseCaches(true);
            final InputStream in = urlConnection.getInputStream();
            // sin buffer
            return BitmapFactory.decodeStream(new StreamWrapper(in));
        } catch (Exception e) {
            Log.w(MenuAdapter.tag, "Error while retrieving bitmap from " + url, e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(layoutResId, parent, false);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageViewMenu);
        TextView textView = (TextView) rowView.findViewById(R.id.textViewMenu);
        // The profile is read from storage for every row, with the loader opened and closed around
        // the single load.
        CredentialsLoader credentialsLoader = new CredentialsLoader(this.context);
        credentialsLoader.open();
        UserProfile userProfile = credentialsLoader.loadUserProfile();
        credentialsLoader.close();

        // Positions 1 to 6 map to fixed menu entries, and any other position keeps the layout's
        // default image and text.
        switch (position) {
            case 0:
                this.imageView = imageView;
                //usuario


                if (userProfile == null || userProfile.getPhotoUrl() == null) {
                    imageView.setImageResource(R.drawable.icono_perfil_0);
                } else {
                    try {
                        String photo = userProfile.getPhotoUrl()
                                .replaceAll("public://", "http://rides.example/sites/default/files/");


                        // execute returns at once, so the placeholder set next shows until
                        // onPostExecute replaces it on the UI thread. The placeholder stays if the
                        // download fails.
                        new ImageLoadTask(this).execute(photo);
                        imageView.setImageResource(R.drawable.icono_perfil_0);
                    } catch (Exception e) {
                        imageView.setImageResource(R.drawable.icono_perfil_0);
                        Log.e(MenuAdapter.class.getName(), "error al cargar la imagen",e);
                    }


                }
                // With no profile or no display name, the row shows the registration label
                // instead.
                if (userProfile == null || userProfile.getDisplayName() == null) {
                    textView.setText(R.string.menuRegistrar);
                } else {
                    textView.setText(userProfile.getDisplayName());
                }
                break;

            case 1:
                imageView.setImageResource(android.R.drawable.ic_dialog_map);
                textView.setText(R.string.mapa);
                break;
            case 2:
                imageView.setImageResource(android.R.drawable.ic_menu_preferences);
                textView.setText(R.string.configurar);
                break;
            case 3:
                imageView.setImageResource(android.R.drawable.ic_dialog_email);
                textView.setText(R.string.contactenos);
                break;
            case 4:
                imageView.setImageResource(R.drawable.logoblanconegro);
                textView.setText(R.string.about);
                break;
            case 5:
                imageView.setImageResource(android.R.drawable.ic_menu_help);
                textView.setText(R.string.help);
                break;
            case 6:
                imageView.setImageResource(android.R.drawable.ic_lock_power_off);
                textView.setText(R.string.salir);
                break;
        }

        return rowView;
    }
}
