/*
 * Stand-in for Google Maps' SupportMapFragment (see GoogleMap): a support Fragment whose plain
 * View shows the map's polylines and markers around the camera's target, and the one GoogleMap
 * it holds.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Builds one GoogleMap on the first getMap call and never returns null, as the real one can before
 * the map is ready; it draws that map on a flat background with no tiles.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new MapView(inflater.getContext());
        return view;
    }

    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.postInvalidate();
                    }
                }
            });
        }
        return map;
    }

    private class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MapView(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
        }

        /** Screen position of a point, Mercator-like around the camera's target. */
        private float[] project(CameraPosition camera, LatLng point) {
            double scale = 256 * Math.pow(2, camera.zoom) / 360 * getResources().getDisplayMetrics().density;
            double x = getWidth() / 2.0 + (point.longitude - camera.target.longitude) * scale;
            // Bearing is ignored, so the view never turns as a real map would.
            double y = getHeight() / 2.0 - (point.latitude - camera.target.latitude) * scale / Math.cos(Math.toRadians(camera.target.latitude));
            return new float[] { (float) x, (float) y };
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (map == null || map.getCameraPosition().target == null) {
                return;
            }
            CameraPosition camera = map.getCameraPosition();
            for (Polyline line : map.getPolylines()) {
                paint.setColor(line.getColor());
                paint.setStrokeWidth(line.getWidth());
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    float[] a = project(camera, points.get(i - 1)), b = project(camera, points.get(i));
                    canvas.drawLine(a[0], a[1], b[0], b[1], paint);
                }
            }
            for (Marker marker : map.getMarkers()) {
                // A marker with no icon is skipped, where the real map draws its default pin.
                if (marker.getIcon() == null) {
                    continue;
                }
                Bitmap icon = BitmapFactory.decodeResource(getResources(), marker.getIcon().resourceId);
                float[] at = project(camera, marker.getPosition());
                canvas.drawBitmap(icon, at[0] - icon.getWidth() / 2f, at[1] - icon.getHeight() / 2f, null);
            }
        }
    }
}
