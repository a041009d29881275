/*
 * Dialog button listener that asks for one TV to be deregistered. It sends the broadcast
 * deregister_specific_tv through the service, carrying the Bluetooth address given at construction
 * as an extra.
 */
package com.sec.android.autobackup.tvbackup;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class DeregisterClickListener implements DialogInterface.OnClickListener {
    final AutoDetectService service;
    final String btAddress;

    DeregisterClickListener(AutoDetectService s, String bt) {
        service = s;
        btAddress = bt;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        Intent deregisterGroupIntent = new Intent("deregister_specific_tv");

        // With a null address the intent is built but never sent, so no receiver hears of the
        // click.
        if (btAddress != null) {

            Log.d("AutoDetectService", "deregister button onClick : " + "BTaddress == " + btAddress);
            deregisterGroupIntent.putExtra("deregister_request_tv_address", btAddress);
            service.sendBroadcast(deregisterGroupIntent);
        } else
            Log.d("AutoDetectService", "onClick: deregister button BTAddress is null");
    }
}
