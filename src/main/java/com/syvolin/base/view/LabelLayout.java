package com.syvolin.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolin.base.R;

/**
 * One row of a settings list: a title, a subtitle below it, a description on the right and an
 * indicator at the far right (an arrow, or a zjSwitch), or an icon there (label_icon, the mark of
 * a chosen option). The row's layout holds them as children with the ids label_title,
 * label_subtitle, label_description and label_indicator. Written in Java
 * so Kotlin callers reach the views both as getters and as properties (descriptionView).
 */
public class LabelLayout extends RelativeLayout {

    public LabelLayout(Context context) {
        this(context, null);
    }

    public LabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextView getTitleView() {
        return findViewById(R.id.label_title);
    }

    public TextView getSubtitleView() {
        return findViewById(R.id.label_subtitle);
    }

    public View getDescriptionView() {
        return findViewById(R.id.label_description);
    }

    public ImageView getIconView() {
        return findViewById(R.id.label_icon);
    }

    public View getIndicatorView() {
        return findViewById(R.id.label_indicator);
    }

    /**
     * Enables or disables the row and each of its children, so a disabled row takes no taps and
     * its texts read as disabled (TextView.isEnabled false).
     */
    public void setLayoutEnable(boolean enable) {
        setEnabled(enable);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enable);
        }
        setAlpha(enable ? 1f : 0.5f);
    }
}
