/*
 * Checks connectivity through ConnectivityManager and offers a dialog that opens the system
 * wireless settings or just closes. Both methods use the Context given at construction.
 * showSettingsAlert needs a context that can show a support AlertDialog, such as an
 * AppCompat-themed Activity.
 */
package com.lanbetro.location360;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Tells whether the device is online, and sends the user to the network settings when it is not.
 */
public class NetworkConnection {

    private final Context context;

    public NetworkConnection(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and counts as offline; a network that exists but is not yet
        // connected also counts as offline.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("No network")
                .setMessage("There is no network connection. Do you want to open the network settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only opens the settings screen; nothing here checks connectivity again
                        // when the user comes back.
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel also dismisses the dialog.
                        dialog.cancel();
                    }
                })
                .show();
    }
}
