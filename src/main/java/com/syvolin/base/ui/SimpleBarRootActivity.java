package com.syvolin.base.ui;

import android.util.TypedValue;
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
     * Subclasses that pass themselves to setOnClickListener handle the taps here; by default
     * nothing happens.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * A tap on a view of the title bar's menu area (llMenu, where addMenu and addTextMenu put
     * their items); by default nothing happens.
     */
    public void onMenuItemClick(View view) {
    }

    /**
     * Empties the title bar's menu area (llMenu).
     */
    public void removeAllMenu() {
        if (toolbar != null) {
            LinearLayout menu = toolbar.findViewById(R.id.llMenu);
            menu.removeAllViews();
        }
    }

    /**
     * By default the back icon finishes the activity, without going through onBackPressed.
     */
    public void onNavigationIconClick(View v) {
        finish();
    }

    /**
     * Same as addTextMenu(id, textRes, 16f).
     */
    public TextView addTextMenu(int id, int textRes) {
        return addTextMenu(id, textRes, 16f);
    }

    /**
     * Adds a text item with this id at the end of the title bar (textSize in sp); a tap on it calls
     * onMenuItemClick with its view. Needs the layout set.
     */
    public TextView addTextMenu(int id, int textRes, float textSize) {
        LinearLayout menu = toolbar.findViewById(R.id.llMenu);
        TextView item = new TextView(this);
        item.setId(id);
        item.setText(textRes);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        item.setTextColor(getResources().getColor(R.color.black));
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        item.setPadding(padding, 0, padding, 0);
        item.setOnClickListener(this::onMenuItemClick);
        menu.addView(item);
        return item;
    }

    /**
     * addTextMenu(id, textRes, textSize) in the colour colorRes.
     */
    public TextView addTextMenu(int id, int textRes, float textSize, int colorRes) {
        TextView item = addTextMenu(id, textRes, textSize);
        item.setTextColor(getResources().getColor(colorRes));
        return item;
    }

    /**
     * The title bar (Kotlin's titleBar). Call after setContentView.
     */
    public Toolbar getTitleBar() {
        return toolbar;
    }

    /**
     * Hides or shows the title bar's back icon. Call after setContentView.
     */
    public void hideNavigationIcon(boolean hide) {
        navigationIcon.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * The menu item with this id that addTextMenu put in the title bar, null if there is none.
     */
    public View getMenu(int id) {
        LinearLayout menu = toolbar.findViewById(R.id.llMenu);
        return menu.findViewById(id);
    }

    /**
     * Takes the menu item with this id out of the title bar.
     */
    public void removeMenu(int id) {
        LinearLayout menu = toolbar.findViewById(R.id.llMenu);
        View item = menu.findViewById(id);
        if (item != null) {
            menu.removeView(item);
        }
    }

    /**
     * Colour of the title text. Call after setContentView.
     */
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * Hides or shows the whole title bar (a full-screen page). Call after setContentView.
     */
    public void hideTitleBar(boolean hide) {
        toolbar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Whether the title bar shows its subtitle line (below the title). Call after setContentView.
     */
    public void setSubTitleVisible(boolean visible) {
        toolbar.findViewById(R.id.tvSubTitle).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Colour of the subtitle text. Call after setContentView.
     */
    public void setSubTitleTextColor(int color) {
        ((TextView) toolbar.findViewById(R.id.tvSubTitle)).setTextColor(color);
    }

    /**
     * The back icon of the title bar. Call after setContentView.
     */
    public void setNavigationIcon(int iconRes) {
        navigationIcon.setImageResource(iconRes);
    }

    /**
     * Colour of the title bar (its background down to its base line). Call after setContentView.
     */
    public void setBaseLineTitleBarColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    /**
     * The page's background, a colour resource, behind the title bar and the content.
     */
    public void setBackground(int colorRes) {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(colorRes));
    }
}
