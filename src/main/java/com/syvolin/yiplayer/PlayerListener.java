/*
 * Callbacks for player state changes, events, typed errors and the IMediaPlayer it binds to.
 */
package com.syvolin.yiplayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface PlayerListener {

    void onStateChanged(int path);

    void onEvent(int what, Object object);

    void onPlayerError(String type, int what, int extra);

    void onPlayerBound(IMediaPlayer player);

}
