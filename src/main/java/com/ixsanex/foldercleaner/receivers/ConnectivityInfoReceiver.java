/*
 * Each broadcast it receives triggers a status refresh broadcast, and then a second broadcast
 * announcing a connectivity change unless the network in the intent's extras is a VPN; any failure
 * is written to the app log.
 */
package com.ixsanex.foldercleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixsanex.foldercleaner.utilities.LogManager;

public class ConnectivityInfoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.sendBroadcast(new Intent("StatusInfoFragment.Update"));
            // Missing extras or network info throws here, after the refresh broadcast has already
            // gone out, and the catch below logs it.
            NetworkInfo netInfo = (NetworkInfo) intent.getExtras()
                    .get(ConnectivityManager.EXTRA_NETWORK_INFO);

            if (!netInfo.getTypeName().equalsIgnoreCase("VPN"))
                context.sendBroadcast(new Intent("ConnectivityModified"));

        } catch (Exception ex) {
            LogManager.getInstance(context).writeLog("Connectivity Info OnReceive Error : " + ex.getMessage());
        }
    }
}
