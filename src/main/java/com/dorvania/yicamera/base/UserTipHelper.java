package com.dorvania.yicamera.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvania.yicamera.R;

/**
 * The one-line tips of the main screen, shown in its tip bar: type 0 asks the user to add a
 * camera. A tap on a tip hides it.
 */
public class UserTipHelper {

    public void showTip(Activity activity, ViewGroup container, int type) {
        container.removeAllViews();
        TextView tip = (TextView) LayoutInflater.from(activity).inflate(R.layout.main_tip, container, false);
        tip.setText(type == 0 ? R.string.main_tip_add_camera : R.string.main_tip_scene);
        tip.setOnClickListener(v -> hideTip(container));
        container.addView(tip);
        container.setVisibility(View.VISIBLE);
    }

    public void hideTip(ViewGroup container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }
}
