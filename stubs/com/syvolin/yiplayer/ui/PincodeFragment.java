package com.syvolin.yiplayer.ui;

/**
 * TEMP shared placeholder for PincodeFragment (another part's), so the player's component and
 * SinglePlayerFragment compile. Deleted when the real one comes in.
 */
public class PincodeFragment extends com.syvolin.base.ui.BaseFragment {
    public interface CloseListener {
        void onUnlockResult(boolean success);
    }

    public void addCloseListener(CloseListener listener) {
    }
}
