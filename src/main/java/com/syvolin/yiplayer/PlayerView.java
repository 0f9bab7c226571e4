/*
 * Widens the player callbacks with device name, id and device info, loaded seek bar events,
 * incoming AV frames, closing and motion touches, so one view can receive all of them.
 */
package com.syvolin.yiplayer;

import android.view.MotionEvent;
import android.view.View;

import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.bean.SeekBarEvent;

import java.util.List;

public interface PlayerView extends PlayerListener {

    void onDeviceName(String devName);

    void onDeviceId(String devId);

    void onDeviceInfo(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp deviceVersion);

    void onItemsLoaded(List<SeekBarEvent> events);

    void onFrame(AVFrame avFrame);

    void onClose();

    void onMotionClick(View v, MotionEvent event);

}
