package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for MultiPlayerFragment2 (another part's), so the player's component and
 * SinglePlayerFragment2 compile. Deleted when the real one comes in.
 */
public class MultiPlayerFragment2 extends com.syvolin.base.ui.BaseFragment {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public String getKey() {
            return "SHOW_MULTI_CLOUD_PLAYER";
        }
    }
}
