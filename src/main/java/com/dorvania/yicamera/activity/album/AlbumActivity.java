/*
 * Shows the album as one screen of tabs picked from a title spinner: photos, videos, and panorama
 * or timelapse lists when DeviceManager reports such devices. onCreate builds the fragments and
 * the matching typeTitles list, wires the title bars and the two detached bottom bars, then opens
 * the tab chosen by intent extras. currentIndex is the shared state: it picks which fragment
 * select-all, delete, share, mark-read and edit mode act on. allSelected and the enabled state of
 * the action buttons track the selection. Fragments report back through updateSelectedCount and
 * setEditButtonVisible, and the action bars can only be clicked after enterEditMode attaches one.
 */
package com.dorvania.yicamera.activity.album;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.PanoramicFragment;
import com.dorvania.yicamera.fragment.PhotoFragment;
import com.dorvania.yicamera.fragment.TimelapsedFragment;
import com.dorvania.yicamera.fragment.VideoFragment;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.SpinnerTextFormatter;

@Route(path = "/system/album")
public class AlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the bottom action bar while editing; whether it has any child is how onBackPressed
     * tells that edit mode is on.
     */
    private ViewGroup editBarContainer;
    /**
     * Share and delete bar for the photo and video tabs, inflated once and attached only during
     * edit mode.
     */
    private View deleteBarView;
    /**
     * Mark-read and delete bar for the panorama and timelapse tabs, attached the same way.
     */
    private View messageBarView;
    private TextView titleText;
    private ImageView shareButton;
    private ImageView deleteButton;
    private TextView readTextView;
    private TextView deleteTextView;
    private View editTitleBar;
    private View normalTitleBar;
    /**
     * Set when the toggle in the edit title bar asks to select everything; cleared by exitEditMode
     * and by a count update that is not a full selection.
     */
    private boolean allSelected;

    /**
     * Tabs in spinner order; entry i matches typeTitles entry i, so index 2 is panorama only when
     * a panorama device exists.
     */
    private Fragment[] fragments;
    private int currentIndex;
    private PhotoFragment photoFragment;
    private VideoFragment videoFragment;
    /**
     * Stays null when DeviceManager reports no panorama device; the timelapse field below works
     * the same way.
     */
    private PanoramicFragment panoramicFragment;
    private TimelapsedFragment timelapsedFragment;
    private NiceSpinner typeSpinner;
    private List<String> typeTitles = new ArrayList<>(4);
    /**
     * All labels from the string array; entries 2 and 3 are compared with typeTitles to tell
     * panorama from timelapse when the index is 2 or more.
     */
    private String[] typeNames;
    /**
     * Longest label length, used to pad the selected title.
     */
    private int maxTypeNameLength = 0;


    /**
     * Applies the allSelected toggle: swaps the toggle and title texts, enables every action
     * button only when everything is selected, and passes the choice to the current fragment. From
     * index 2 on, the label decides which fragment, because index 2 is timelapse when there is no
     * panorama device.
     */
    private void refreshSelectionState() {
        if (allSelected) {
            ((TextView) findView(com.yitechnology.kamihome.R.id.albumAllChoose)).setText(R.string.alert_select_none);
            titleText.setText(R.string.alert_selecte_allSelected);
        } else {
            ((TextView) findView(com.yitechnology.kamihome.R.id.albumAllChoose)).setText(R.string.alert_select_all);
            titleText.setText(R.string.album_choose);
        }
        shareButton.setEnabled(allSelected);
        deleteButton.setEnabled(allSelected);
        readTextView.setEnabled(allSelected);
        deleteTextView.setEnabled(allSelected);

        if (currentIndex == 0) {
            photoFragment.selectAll(allSelected);
        } else if (currentIndex == 1) {
            videoFragment.selectAll(allSelected);
        } else {
            String type = typeTitles.get(currentIndex);
            if (type.equals(typeNames[2])) {
                panoramicFragment.selectAll(allSelected);
            } else {
                timelapsedFragment.selectAll(allSelected);
            }
        }
    }

    /**
     * Hides every fragment the manager holds, then shows the chosen one, adding it on first use,
     * so added fragments keep their state between switches.
     */
    private void showTab(int index) {
        typeSpinner.setSelectedIndex(index);
        // Runs while currentIndex still names the old tab, so it is the old tab's fragment that
        // leaves edit mode.
        exitEditMode();
        currentIndex = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            transaction.hide(fragment);
        }
        Fragment fragment = fragments[index];
        // A fragment that is already added cannot be added again, so it is only shown.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.albumFrame, fragment);
        }
        transaction.commit();
    }

    /**
     * Picks the message by tab: photo for 0, video for 1, and a shared message for 2 and up. Items
     * are deleted only when the right dialog button is pressed; the left button does nothing.
     */
    private void confirmDelete() {
        int deleteMessageId = R.string.album_delete_photo;
        if (currentIndex == 1) {
            deleteMessageId = R.string.album_delete_video;
        }
        if (currentIndex >= 2) {
            deleteMessageId = R.string.alert_hint_deleteMessage;
        }
        getHelper().showConfirmDialog(getString(deleteMessageId), new DialogButtonListener() {
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {
                if (currentIndex == 0) {
                    photoFragment.deleteSelected();
                    getHelper().showMessage(R.string.cameraSetting_delete_hint_succeed);
                    exitEditMode();
                } else if (currentIndex == 1) {
                    videoFragment.deleteSelected();
                    getHelper().showMessage(R.string.cameraSetting_delete_hint_succeed);
                    exitEditMode();
                } else {
                    // currentIndex is read when the button is pressed, not when the dialog was
                    // opened.
                    String type = typeTitles.get(currentIndex);
                    if (type.equals(typeNames[2])) {
                        panoramicFragment.deleteSelected();
                        getHelper().showMessage(R.string.cameraSetting_delete_hint_succeed);
                        exitEditMode();
                    } else {
                        timelapsedFragment.deleteSelected();
                    }
                }
            }

            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {
            }
        });
    }

    /**
     * Builds the fragments and typeTitles in the same order so their positions stay aligned:
     * photo, video, then panorama and timelapse when present. Example: with only a timelapse
     * device there are three tabs and timelapse sits at index 2.
     */
    private void initFragments() {
        // Expects the array to hold at least four labels, since indexes up to 3 are read.
        typeNames = getResources().getStringArray(R.array.array_album_type);
        List<Fragment> fragmentList = new ArrayList<>(4);
        photoFragment = new PhotoFragment();
        videoFragment = new VideoFragment();
        fragmentList.add(photoFragment);
        fragmentList.add(videoFragment);
        typeTitles.add(typeNames[0]);
        typeTitles.add(typeNames[1]);
        if (DeviceManager.getInstance().hasPanoramaDevice()) {
            panoramicFragment = new PanoramicFragment();
            fragmentList.add(panoramicFragment);
            typeTitles.add(typeNames[2]);
        }
        if (DeviceManager.getInstance().hasTimelapseDevice()) {
            timelapsedFragment = new TimelapsedFragment();
            fragmentList.add(timelapsedFragment);
            typeTitles.add(typeNames[3]);
        }
        fragments = new Fragment[fragmentList.size()];
        fragmentList.toArray(fragments);
    }

    private void initSpinner() {
        typeSpinner = findView(R.id.sp_title);
        typeSpinner.attachDataSource(typeTitles);
        for (String item : typeTitles) {
            maxTypeNameLength = Math.max(maxTypeNameLength, item.length());
        }
        // Pads the selected title with spaces so that all titles appear centered at the same width
        typeSpinner.setSelectedTextFormatter(new SpinnerTextFormatter() {
            @Override
            public Spannable format(String text) {
                // Example: with a longest label of 7 and text of length 4, padding is 3 and count
                // is 1, so one space goes on each side; an odd padding drops the extra space.
                int paddingCount = maxTypeNameLength - text.length();
                int count = paddingCount / 2;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                for (int i = 0; i < count; i++) {
                    builder.append(" ");
                }
                builder.append(text);
                for (int i = 0; i < count; i++) {
                    builder.append(" ");
                }
                // Colors the whole padded title, spaces included, with one fixed color.
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00BAAD")), 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return builder;
            }
        });
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every spinner pick switches tabs, which also leaves edit mode.
                showTab(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Finds both title bars and routes every clickable view to onClick. The two bottom bars are
     * inflated without a parent and stay detached until enterEditMode attaches one. Their buttons
     * start disabled until something is selected.
     */
    private void initEditViews() {
        normalTitleBar = findView(R.id.titleNormal);
        editTitleBar = findView(R.id.titleEdit);
        findView(com.yitechnology.kamihome.R.id.albumCancel).setOnClickListener(this);
        findView(com.yitechnology.kamihome.R.id.albumAllChoose).setOnClickListener(this);
        findView(com.yitechnology.kamihome.R.id.imageBack).setOnClickListener(this);
        findView(com.yitechnology.kamihome.R.id.imageEdit).setOnClickListener(this);
        titleText = findView(com.yitechnology.kamihome.R.id.albumTitle);
        TextView tvTitle = findView(R.id.tv_title);
        tvTitle.setText(R.string.profile_album);
        editBarContainer = findViewById(com.yitechnology.kamihome.R.id.albumLayout);
        deleteBarView = LayoutInflater.from(this).inflate(R.layout.album_delete, null);
        shareButton = deleteBarView.findViewById(R.id.albumShare);
        deleteButton = deleteBarView.findViewById(R.id.albumDelete);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setEnabled(false);
        deleteButton.setEnabled(false);
        messageBarView = LayoutInflater.from(this).inflate(R.layout.message_delete, null);
        deleteTextView = messageBarView.findViewById(R.id.alertDeleteText);
        readTextView = messageBarView.findViewById(R.id.alertReadText);
        deleteTextView.setOnClickListener(this);
        readTextView.setOnClickListener(this);
        deleteTextView.setEnabled(false);
        readTextView.setEnabled(false);
    }

    /**
     * Marks the selection read only on the panorama or timelapse tab, matched by label, then
     * leaves edit mode on any tab.
     */
    private void markRead() {
        if (typeTitles.get(currentIndex).equals(typeNames[2])) {
            panoramicFragment.markSelectedRead();
        } else if (typeTitles.get(currentIndex).equals(typeNames[3])) {
            timelapsedFragment.markSelectedRead();
        }
        exitEditMode();
    }

    private void shareSelected() {
        ArrayList<Uri> selectedUris;
        String mimeType;
        if (currentIndex == 0) {
            selectedUris = photoFragment.getSelectedUris();
            mimeType = "image/*";
        } else {
            selectedUris = videoFragment.getSelectedUris();
            mimeType = "video/*";
        }
        if (selectedUris.size() > 0) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUris);
            shareIntent.setType(mimeType);
            startActivityForResult(shareIntent, 3002);
        } else {
            // The hint follows the tab: video on tab 1, photo otherwise.
            if (currentIndex == 1) {
                getHelper().showMessage(R.string.album_delete_no_video);
            } else {
                getHelper().showMessage(R.string.album_delete_no_photo);
            }
        }
    }

    /**
     * Swaps to the edit title bar and attaches the bar that fits the tab: share and delete for
     * tabs 0 and 1, read and delete for the rest.
     */
    private void enterEditMode() {
        // Clearing first detaches any bar that is already attached; a view with a parent cannot be
        // added again, and only one bar should show.
        editBarContainer.removeAllViews();
        editTitleBar.setVisibility(View.VISIBLE);
        normalTitleBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (currentIndex == 0) {
            editBarContainer.addView(deleteBarView, layoutParams);
            photoFragment.setEditMode(true);
        } else if (currentIndex == 1) {
            editBarContainer.addView(deleteBarView, layoutParams);
            videoFragment.setEditMode(true);
        } else {
            editBarContainer.addView(messageBarView, layoutParams);
            if (typeTitles.get(currentIndex).equals(typeNames[2])) {
                panoramicFragment.setEditMode(true);
            } else {
                timelapsedFragment.setEditMode(true);
            }
        }
    }

    /**
     * Ends edit mode for fragments[currentIndex]. Photo and video fragments also drop their
     * selection. Fragment calls happen only once the fragment is added, which matters on the first
     * showTab from onCreate. The current tab's buttons are disabled, the bar is detached, and the
     * normal title bar and toggle text come back.
     */
    public void exitEditMode() {
        allSelected = false;
        Fragment currentFragment = fragments[currentIndex];
        if (currentFragment != null) {
            if (currentFragment instanceof PhotoFragment) {
                if (photoFragment != null && photoFragment.isAdded()) {
                    photoFragment.setEditMode(false);
                    photoFragment.clearSelection();
                }
                shareButton.setEnabled(false);
                deleteButton.setEnabled(false);
            } else if (currentFragment instanceof VideoFragment) {
                if (videoFragment != null && videoFragment.isAdded()) {
                    videoFragment.setEditMode(false);
                    videoFragment.clearSelection();
                }
                shareButton.setEnabled(false);
                deleteButton.setEnabled(false);
            } else if (currentFragment instanceof PanoramicFragment) {
                if (panoramicFragment != null && panoramicFragment.isAdded()) {
                    panoramicFragment.setEditMode(false);
                }
                readTextView.setEnabled(false);
                deleteTextView.setEnabled(false);
            } else if (currentFragment instanceof TimelapsedFragment) {
                if (timelapsedFragment != null && timelapsedFragment.isAdded()) {
                    timelapsedFragment.setEditMode(false);
                }
                readTextView.setEnabled(false);
                deleteTextView.setEnabled(false);
            }

        }
        editBarContainer.removeAllViews();
        editTitleBar.setVisibility(View.GONE);
        normalTitleBar.setVisibility(View.VISIBLE);
        titleText.setText(R.string.select);
        ((TextView) findView(com.yitechnology.kamihome.R.id.albumAllChoose)).setText(R.string.alert_select_all);
    }

    /**
     * Called with the number of items selected in the current fragment; a negative count is
     * treated as zero. Every action button is enabled only when the count is above zero. Example:
     * a count of 3 on tab 0 puts 3 into the photo count string, unless the fragment reports a full
     * selection. In that case the title shows all selected, the toggle switches to select none and
     * allSelected is set.
     */
    public void updateSelectedCount(int count, boolean selectAllFromChildFragment) {
        if (count < 0) {
            count = 0;
        }
        String title = getString(R.string.album_choose);
        if (count > 0) {
            if (currentIndex == 0) {
                title = String.format(getString(R.string.album_choose_photo_num), count);
            } else if (currentIndex == 1) {
                title = String.format(getString(R.string.album_choose_video_num), count);
            } else {
                title = String.format(getString(R.string.alert_select_numSeleted), count);
            }
        }
        shareButton.setEnabled(count > 0);
        deleteButton.setEnabled(count > 0);
        readTextView.setEnabled(count > 0);
        deleteTextView.setEnabled(count > 0);
        if (count > 0 && selectAllFromChildFragment) {
            titleText.setText(R.string.alert_selecte_allSelected);
            ((TextView) findView(com.yitechnology.kamihome.R.id.albumAllChoose)).setText(R.string.alert_select_none);
            allSelected = true;
        } else {
            // A partial selection after select-all resets the flag and the toggle text.
            if (allSelected) {
                allSelected = false;
                ((TextView) findView(com.yitechnology.kamihome.R.id.albumAllChoose)).setText(R.string.alert_select_all);
            }
            titleText.setText(title);
        }
    }

    public void setEditButtonVisible(boolean visible) {
        findView(com.yitechnology.kamihome.R.id.imageEdit).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A child in the container means edit mode is on, so back leaves edit mode before closing
        // the screen.
        if (editBarContainer.getChildCount() > 0) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // The fragments come first: initSpinner reads typeTitles, and showTab needs fragments,
        // views and spinner.
        initFragments();
        initEditViews();
        initSpinner();

        boolean isPanoramic = getIntent().getBooleanExtra("IS_PANORAMA", false);
        boolean isVideo = getIntent().getBooleanExtra("IS_VIDEO", false);
        boolean isTimelapsed = getIntent().getBooleanExtra("IS_TIMELAPSED", false);
        if (isTimelapsed) {
            // Timelapse is always added last when present, so it is the last tab.
            showTab(fragments.length - 1);
        } else {
            // Panorama opens index 2, the third tab, video opens index 1, and anything else opens
            // photos.
            showTab(isPanoramic ? 2 : (isVideo ? 1 : 0));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.yitechnology.kamihome.R.id.imageBack:
                finish();
                break;
            case com.yitechnology.kamihome.R.id.albumAllChoose:
                // Flips select-all and pushes the new state to the buttons and the current
                // fragment.
                allSelected = !allSelected;
                refreshSelectionState();
                break;
            case R.id.albumShare:
                shareSelected();
                break;
            case R.id.albumDelete:
                confirmDelete();
                break;
            case com.yitechnology.kamihome.R.id.albumCancel:
                exitEditMode();
                break;
            case com.yitechnology.kamihome.R.id.imageEdit:
                enterEditMode();
                break;
            // This delete shares confirmDelete with albumDelete; which items are deleted depends
            // only on currentIndex.
            case R.id.alertDeleteText:
                confirmDelete();
                break;
            case R.id.alertReadText:
                markRead();
                break;
            default:
                break;
        }
    }
}
