package com.dorvania.yicamera.activity.user;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;
import android.text.format.Formatter;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Shows the mobile and Wi-Fi data the app has received and sent since the phone started
 * (TrafficStats of the app's uid; "0 B" where the phone does not count them).
 */
public class TrafficStatisticsActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_statistics);
        setTitle(R.string.profile_settings_traffic);
        int uid = Process.myUid();
        ((TextView) findViewById(R.id.tvTrafficReceived)).setText(size(TrafficStats.getUidRxBytes(uid)));
        ((TextView) findViewById(R.id.tvTrafficSent)).setText(size(TrafficStats.getUidTxBytes(uid)));
    }

    private String size(long bytes) {
        return Formatter.formatShortFileSize(this, Math.max(bytes, 0));
    }
}
