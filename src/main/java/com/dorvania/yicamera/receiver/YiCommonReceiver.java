/*
 * Logs the action of each broadcast it receives and passes connectivity changes to
 * CameraFactory.handleNetworkChange with the receiving context.
 */
package com.dorvania.yicamera.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorvania.yicamera.base.CameraFactory;
import com.syvolin.log.AntsLog;

public class YiCommonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AntsLog.d("YiCommonReceiver", " action: " + action);
        // Only the platform's connectivity-change broadcast triggers work; any other action is
        // just logged.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            CameraFactory.handleNetworkChange(context);
        }
    }
}
