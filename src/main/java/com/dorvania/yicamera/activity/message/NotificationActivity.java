package com.dorvania.yicamera.activity.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.MessageInfo;
import com.dorvania.yicamera.db.MessageManager;
import com.dorvania.yicamera.network.ResultCallback;
import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The account's notifications (device state, sign-in and share messages), opened from the "Me"
 * tab and from a push of those types (which passes its DeviceMessagePushInfo as
 * "DEVICE_PUSH_MESSAGE"). The messages newer than the newest one stored are fetched from the
 * server (v2/message/list; without a stored one, those of the last 92 days) and stored, then the
 * newest 20 stored are listed, the unread ones marked by a dot, and all are marked read. A failed
 * fetch lists what is stored.
 */
public class NotificationActivity extends SimpleBarRootActivity {
    private final List<MessageInfo> messages = new ArrayList<>();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private BaseRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle(getString(R.string.notification_title));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerAdapter(R.layout.item_notification) {
            @Override
            public int getItemCount() {
                return messages.size();
            }

            @Override
            public void onBindViewData(ViewHolder holder, int position) {
                MessageInfo message = messages.get(position);
                holder.getTextView(R.id.tvMessageDevice)
                        .setText(TextUtils.isEmpty(message.getDeviceName()) ? message.getUid() : message.getDeviceName());
                holder.getTextView(R.id.tvMessageTime).setText(timeFormat.format(new Date(message.getTime() * 1000)));
                holder.getView(R.id.vUnread).setVisibility(message.getRead() == 0 ? View.VISIBLE : View.GONE);
            }
        };
        recyclerView.setAdapter(adapter);
        loadMessages();
    }

    private void loadMessages() {
        MessageManager manager = MessageManager.Companion.getInstance();
        long latestTime = manager.getLatestTime();
        long endTime = System.currentTimeMillis() / 1000;
        manager.fetchMessages(latestTime > 0 ? latestTime + 1 : endTime - 92 * 24 * 3600L, endTime, 1, 20, true,
                new ResultCallback<List<MessageInfo>>() {
                    @Override
                    public void onResult(int code, List<MessageInfo> data) {
                        showStored();
                    }

                    @Override
                    public void onError(int code, Bundle extra) {
                        showStored();
                    }
                });
    }

    private void showStored() {
        MessageManager manager = MessageManager.Companion.getInstance();
        messages.clear();
        messages.addAll(manager.queryMessages(0, 20));
        adapter.notifyDataSetChanged();
        manager.markAllRead();
    }
}
