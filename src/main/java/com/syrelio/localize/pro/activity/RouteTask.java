/*
 * Fetches a driving route between the activity's origin and destination in the background, then
 * builds and reports it on the main thread. computeRoute stores the fetched document in
 * activity.routeDocument. drawRoute reads that document back through appState to build a red
 * polyline of width 10, set etaSeconds and call showEstimatedArrival.
 */
package com.syrelio.localize.pro.activity;

import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

class RouteTask extends AsyncTask<String, Void, String>
{
	final TaxiActivity activity;
	String status = "";

	RouteTask(TaxiActivity activity)
	{
		super();
		this.activity = activity;
	}


	protected String computeRoute(String... params)
	{
		activity.routeDocument = activity.appState.getDocument(activity.origin, activity.destination, "driving");
		// Success is set whenever getDocument returns without throwing, so the check in drawRoute
		// passes in every such case.
		status = "Success";
		return status;
	}


	protected void drawRoute(String result)
	{
		if (status.equalsIgnoreCase("Success"))
		{

			ArrayList<LatLng> directionPoints = activity.appState.getDirectionPoints(activity.routeDocument);
			activity.routeLine = new PolylineOptions().width(10f).color(Color.RED);

			for (int i = 0; i < directionPoints.size(); i++)
			{
				activity.routeLine.add(directionPoints.get(i));
			}

			activity.etaSeconds = activity.appState.getDuration(activity.routeDocument);
			activity.appState.getRouteInfo(activity.routeDocument);
			activity.showEstimatedArrival();
		}
	}


	@Override
	protected String doInBackground(String... params)
	{

		return computeRoute(params);    // In another thread on the phone
	}


	@Override
	protected void onPostExecute(String result)
	{

		drawRoute(result);  // Back on the event dispatch thread
	}

}
