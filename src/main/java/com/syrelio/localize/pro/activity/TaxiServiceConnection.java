/*
 * Links TaxiActivity to its bound service through Messengers. On connect it wraps the binder in
 * serviceMessenger and sends message code 1 carrying the activity's replyMessenger, so the service
 * has a way to answer. On disconnect serviceMessenger goes back to null, which later senders such
 * as CameraChangeListener then meet.
 */
package com.syrelio.localize.pro.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

class TaxiServiceConnection implements ServiceConnection
{
    final TaxiActivity activity;

    TaxiServiceConnection(TaxiActivity parent)
    {
        activity=parent;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
        activity.serviceMessenger = new Messenger(service);

        Log.d("TaxiActivity", "Attached.");
        try
        {				
            Message msg =
                    Message.obtain(null, 1);


            // replyTo has to be set before sending; without it the service has no messenger to
            // reply through.
            msg.replyTo = activity.replyMessenger;
            activity.serviceMessenger.send(msg);
            Log.d("TaxiActivity", "envio mloc.");
        }
        catch (RemoteException e)
        {
            // ignored
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className)
    {
        activity.serviceMessenger = null;
        Log.d("TaxiActivity", "Disconnected.");
    }
}
