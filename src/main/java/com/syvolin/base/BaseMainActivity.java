package com.syvolin.base;

import com.syvolin.base.ui.BaseActivity;

/**
 * Base of the app's top screens (the main screen with its tabs, the live view). isMain tells the
 * main screen from the others.
 */
public class BaseMainActivity extends BaseActivity {

    /**
     * True only for the main screen.
     */
    public boolean isMain() {
        return false;
    }
}
