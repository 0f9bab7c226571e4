package com.syvolin.base.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syvolin.base.R;

/**
 * Activity with a title bar (back icon and title) over its content. setContentView(int) puts the
 * given layout below the title bar; the whole page lies in the window's content area, so it sits
 * below the theme's action bar when the theme has one.
 */
public class SimpleBarRootActivity extends BaseActivity implements View.OnClickListener {

    protected Toolbar toolbar;
    private TextView titleView;
    private ImageView navigationIcon;

    /**
     * Inflates the title bar page and the given layout into its content stub. Call once: the stub
     * is gone after the first inflate.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_simple_bar_root);
        ViewStub contentStub = findViewById(R.id.layout_root_content);
        contentStub.setLayoutResource(layoutResID);
        contentStub.inflate();

        toolbar = findViewById(R.id.barTitle);
        navigationIcon = toolbar.findViewById(R.id.ivNavigation);
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationIconClick(v);
            }
        });
        titleView = toolbar.findViewById(R.id.tvTitle);
        // A title set before the layout existed (or the activity label) is shown now.
        titleView.setText(getTitle());
    }

    /**
     * Also shown in the title bar once the layout is set. setTitle(int) arrives here too.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Puts an icon button with the given id at the end of the title bar; a tap on it reaches
     * onMenuItemClick. Call after setContentView.
     */
    public void addMenu(int id, int iconRes) {
        LinearLayout menu = toolbar.findViewById(R.id.llMenu);
        ImageView item = new ImageView(this);
        item.setId(id);
        item.setImageResource(iconRes);
        item.setScaleType(ImageView.ScaleType.CENTER);
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick(v);
            }
        });
        menu.addView(item, new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A tap on a title bar button added by addMenu; the view carries its id.
     */
    public void onMenuItemClick(View item) {
    }

    /**
     * Subclasses that pass themselves to setOnClickListener handle the taps here.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * By default the back icon finishes the activity, without going through onBackPressed.
     */
    public void onNavigationIconClick(View v) {
        finish();
    }
}
