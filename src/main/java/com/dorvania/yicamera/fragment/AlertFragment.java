/*
 * Builds an alert-message screen on top of MessageFragment, with a collapsing toolbar header and a
 * bottom bar for deleting messages or marking them read. The edit image calls onItemSelecting,
 * which attaches the bar to the activity's main layout and turns on edit mode. Cancel and
 * mark-read go through onPopupOpening, which detaches the bar and turns edit mode off.
 * onCountChanged switches the bar's labels between whole-list and selected-only wording. The
 * fragment registers itself as the base's action listener and sets a window-insets listener on the
 * activity's decor view, which onDestroyView clears.
 */
package com.dorvania.yicamera.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowInsetsCompat;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DisplayUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;

public class AlertFragment extends MessageFragment implements View.OnClickListener,View.OnTouchListener,BaseMessageFragment.MessageActionListener, AppBarLayout.OnOffsetChangedListener {

    private ImageView editImage;
    private TextView cancelText;
    private TextView deleteButton;
    private TextView readButton;

    private View titleLayout;
    private View deleteView;
    private ViewGroup parentLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * Cached on the first offset event that reports a non-zero total scroll range.
     */
    private int scrollRange = 0;

    /**
     * On confirm, deletes the selection and resets the labels to whole-list wording through
     * onCountChanged(0, 0). Edit mode stays on.
     */
    private void confirmDelete() {
        String msg=getString(R.string.alert_hint_deleteMessage);
        getHelper().showConfirmDialog(msg, new DialogButtonListener() {
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                deleteSelected();
                onCountChanged(0,0);
            }

            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
            }
        });
    }

    /**
     * Marks the selection as read, then leaves edit mode and detaches the bar through
     * onPopupOpening.
     */
    private void markAllRead(){
        markSelectedRead();
        onPopupOpening();
    }

    @Override
    public void applyPendingDeviceFilter() {
        super.applyPendingDeviceFilter();
    }

    @Override
    public void onCountChanged(int selectedMessageCount, int selectedDeviceCount) {
        // Only the message count is used. For example, 0 gives "delete all" and "read all", while
        // 2 gives the selected-only labels. Negative values are treated as 0.
        if (selectedMessageCount<0){
            selectedMessageCount=0;
        }
        if (selectedMessageCount==0){
            deleteButton.setText(R.string.system_deleteAll);
            readButton.setText(R.string.system_readAll);
        }else{
            deleteButton.setText(R.string.system_delete2);
            readButton.setText(R.string.alert_mark_readed);
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first, then this switch handles the bar and the
        // title controls.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.alertDeleteText:
                confirmDelete();
                break;
            case R.id.alertReadText:
                markAllRead();
                break;
            case R.id.imageEdit:
                onItemSelecting();
                break;
            case R.id.alertCancel:
                onPopupOpening();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert, null);
        // The bar always attaches to the activity's mainRelative layout, so the host activity must
        // contain that view.
        parentLayout = (ViewGroup) mActivity.findViewById(R.id.mainRelative);
        deleteView = LayoutInflater.from(getActivity()).inflate(R.layout.message_delete, null);

        editImage = (ImageView) view.findViewById(R.id.imageEdit);
        titleLayout = view.findViewById(R.id.titleLayoutShow);

        deleteButton = (TextView) deleteView.findViewById(R.id.alertDeleteText);
        readButton = (TextView) deleteView.findViewById(R.id.alertReadText);
        readButton.setEnabled(true);
        deleteButton.setEnabled(true);

        editImage.setOnClickListener(this);
        readButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // The bar swallows touches (see onTouch) so they do not reach the list underneath.
        deleteView.setOnTouchListener(this);

        cancelText = (TextView) view.findViewById(R.id.alertCancel);
        cancelText.setOnClickListener(this);

        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbarlayout);
        appBarLayout.addOnOffsetChangedListener(this);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapseToolbar);
        // The title uses bold sans-serif in both the expanded and the collapsed state.
        collapsingToolbar.setExpandedTitleTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        collapsingToolbar.setCollapsedTitleTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));


        // The base views are set up before this fragment registers as their action listener.
        initViews(view);

        setActionListener(this);

        // Pushes the collapsing toolbar down by the top system-window inset so it sits below the
        // status bar. The listener is attached to the activity's decor view, not this fragment's
        // view, so onDestroyView must detach it.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(getActivity().getWindow().getDecorView(), new androidx.core.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Log.i("AlertFragment", "onApplyWindowInsets: "+insets.getSystemWindowInsetTop());
                ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) collapsingToolbar.getLayoutParams();
                toolbarParams.topMargin = insets.getSystemWindowInsetTop();
                collapsingToolbar.setLayoutParams(toolbarParams);
                return insets;
            }
        });

        return view;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset runs from 0 when expanded to -scrollRange when fully collapsed. If
        // dpToPx(50f) gives 150 px and scrollRange is 300, a full collapse gives a translation of
        // 150 + (-300 / 2) = 0, so the title rises by half the scroll distance.
        if (scrollRange == 0) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }
        if (scrollRange != 0) {
            int rate = Math.abs(offset) * 100 / scrollRange;
            titleLayout.setTranslationY((DisplayUtil.dpToPx(50f)+offset / 2));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the fragment root to fill its parent. The cast assumes the parent is a
        // RelativeLayout.
        ViewGroup.LayoutParams params = getView().getLayoutParams();
        ((RelativeLayout.LayoutParams) params).height = ViewGroup.LayoutParams.MATCH_PARENT;
        ((RelativeLayout.LayoutParams) params).width = ViewGroup.LayoutParams.MATCH_PARENT;
        getView().setLayoutParams(params);


        // With no items, the list stops dispatching nested scroll events to its parents.
        if (items.size()==0){
            androidx.core.view.ViewCompat.setNestedScrollingEnabled(recyclerView,false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The bar lives in the activity's layout, so it must be removed here or it would outlive
        // this view.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(getActivity().getWindow().getDecorView(), null);
        parentLayout.removeView(deleteView);
        super.onDestroyView();
    }

    @Override
    public void onPopupOpening() {
        // Restores the idle title: cancel is hidden and edit is shown again. onEmptyStateChanged
        // is a no-op here.
        cancelText.setVisibility(View.GONE);
        editImage.setVisibility(View.VISIBLE);
        editImage.setEnabled(true);
        // Pairs with the addView in onItemSelecting.
        parentLayout.removeView(deleteView);
        setEditMode(false);
        onEmptyStateChanged(true);
    }

    @Override
    public void onItemSelecting() {
        // The bar is 80 dp tall and pinned to the bottom of the main layout. onPopupOpening
        // must run before this is called again, since deleteView can have only one parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dpToPx(80.0f));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parentLayout.addView(deleteView, params);
        // Swaps the edit image for the cancel text while selecting.
        cancelText.setVisibility(View.VISIBLE);
        editImage.setVisibility(View.GONE);
        setEditMode(true);
    }

    @Override
    public void onDataCleared() {

    }

    @Override
    public void onListUpdated() {

    }

    @Override
    public void onEmptyStateChanged(boolean listIsEmpty) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on the bar.
        return true;
    }
}
