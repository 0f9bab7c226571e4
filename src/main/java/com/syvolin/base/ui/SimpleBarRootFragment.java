/*
 * Abstract base fragment with a toolbar shell. onCreateView inflates a layout holding a toolbar
 * with navigation icon and title plus a base line, and onViewCreated then inflates the subclass's
 * getContentLayoutId layout into a ViewStub. The navigation icon calls onNavigationClick, which
 * finishes the host activity unless overridden. setTitleRes and setBaseLineHidden use views found
 * in onCreateView, so they work only after it has run.
 */
package com.syvolin.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.syvolin.base.R;
import com.syvolin.base.prefs.DisplayUtils;

public abstract class SimpleBarRootFragment extends BaseFragment {

    protected Toolbar toolbar;
    private TextView titleView;
    private ImageView navigationIcon;
    private View baseLine;

    public void setBaseLineHidden(boolean toHidden) {
        baseLine.setVisibility(toHidden ? View.GONE : View.VISIBLE);
    }

    public void onClick(View view) {

    }

    /**
     * getActivity is null once the fragment is detached, and the finish is then skipped.
     */
    public void onNavigationClick(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected void setTitleRes(@StringRes int titleRes) {
        titleView.setText(titleRes);
    }

    protected abstract @LayoutRes
    int getContentLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_simple_bar_root, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.barTitle);
        navigationIcon = (ImageView) toolbar.findViewById(R.id.ivNavigation);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationClick(v);
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.tvTitle);

        LinearLayout menuRoot = (LinearLayout) toolbar.findViewById(R.id.llMenu);
        baseLine = view.findViewById(R.id.baseLine);
        // On devices that DisplayUtils flags here the toolbar is pushed down by 40dp; the cast
        // requires the toolbar's parent to be a RelativeLayout.
        if (DisplayUtils.isG97Samsung()){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            layoutParams.topMargin = DisplayUtils.dpToPxInt(40,getContext());
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A ViewStub inflates once and then leaves the hierarchy, so this runs once per created
        // view.
        ViewStub contentStub = (ViewStub) findView(R.id.layout_root_content);
        contentStub.setLayoutResource(getContentLayoutId());
        contentStub.inflate();
    }
}
