/*
 * Shows the album as two pages, with photos at pager position 0 and videos at position 1, and
 * keeps the pager and a radio group in step through two listeners. Tapping the edit image enters a
 * selection mode. That mode swaps the title bar, attaches a share/delete bar to a layout owned by
 * the hosting activity, locks paging, and forwards edit and select-all calls to whichever child is
 * current. updateSelectedCount turns a selection count into title text and button states, and
 * compares it with AlbumUtil's totals to keep the select-all toggle honest. Share and delete act
 * only on the current page's selection, and each ends by leaving selection mode.
 */
package com.dorvania.yicamera.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.adapter.AlbumPagerAdapter;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.view.ScrollableViewPager;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.ui.DialogButtonListener;

import java.util.ArrayList;

public class AlbumFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, View.OnTouchListener {
    private ScrollableViewPager viewPager;
    private RadioGroup radioGroup;

    private ImageView backImage;
    private ImageView editImage;
    private View titleLayoutShow;
    private View titleLayoutEdit;

    private PhotoFragment photoFragment;
    private VideoFragment videoFragment;

    private TextView titleText;
    private TextView allChooseText;

    private View deleteView;
    private ImageView shareImage;
    private ImageView deleteImage;
    private ViewGroup parentLayout;

    /**
     * True while the whole current category is selected. The select-all toggle flips it,
     * updateSelectedCount sets or clears it, and exitEditMode resets it.
     */
    private boolean allSelected;
    /**
     * Read only in onCreateView, so it must be set before the view is created to show the back
     * image.
     */
    private boolean showBack;
    /**
     * Chooses the page checked at view creation: true opens on videos, false on photos.
     */
    private boolean showVideo;

    /**
     * Applies allSelected to both texts and to the current child. Share and delete are enabled
     * only when everything is selected, so toggling to "select none" also disables them.
     */
    private void updateSelectState() {
        if (allSelected) {
            allChooseText.setText(R.string.alert_select_none);
            titleText.setText(R.string.alert_selecte_allSelected);
        } else {
            allChooseText.setText(R.string.alert_select_all);
            titleText.setText(R.string.album_choose);
        }
        shareImage.setEnabled(allSelected);
        deleteImage.setEnabled(allSelected);
        // Index 0 is the photo child because of the fragment array order built in onCreateView.
        if (viewPager.getCurrentItem() == 0) {
            photoFragment.selectAll(allSelected);
        } else {
            videoFragment.selectAll(allSelected);
        }
    }

    /**
     * Picks the photo or video wording from the current page.
     */
    private void showDeleteDialog() {
        String msg = getString(R.string.album_delete_photo);
        if (viewPager.getCurrentItem() == 1) {
            msg = getString(R.string.album_delete_video);
        }
        // On confirm, deletes the current child's selection, shows a toast, leaves selection mode,
        // and then resets the title and buttons through updateSelectedCount(0). The left button
        // does nothing, so the selection and mode survive a cancel.
        getHelper().showConfirmDialog(msg, new DialogButtonListener() {
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                if (viewPager.getCurrentItem() == 0) {
                    photoFragment.deleteSelected();
                } else {
                    videoFragment.deleteSelected();
                }
                getHelper().showToast(R.string.cameraSetting_delete_hint_succeed);
                exitEditMode();
                updateSelectedCount(0);
            }

            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {
            }
        });
    }

    /**
     * Sends the current child's selected URIs as one multi-item share using a MIME wildcard for
     * the category.
     */
    private void shareSelected() {
        ArrayList<Uri> shareUris = null;
        String shareType = null;
        if (viewPager.getCurrentItem() == 0) {
            shareUris = photoFragment.getSelectedUris();
            shareType = "image/*";
        } else {
            shareUris = videoFragment.getSelectedUris();
            shareType = "video/*";
        }
        // With nothing selected no share is started, and a toast names the empty category instead.
        if (shareUris.size() > 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
            intent.setType(shareType);
            // Request code 3002 is matched in onActivityResult, which ends selection mode once the
            // chooser returns.
            startActivityForResult(intent, 3002);
        } else {
            int messageRes = viewPager.getCurrentItem() == 1 ? R.string.album_delete_no_video : R.string.album_delete_no_photo;
            getHelper().showToast(messageRes);
        }
    }

    /**
     * Edit is disabled first so a second tap cannot attach deleteView again while it already has a
     * parent.
     */
    private void enterEditMode() {
        editImage.setEnabled(false);
        allChooseText.setEnabled(true);

        titleLayoutShow.setVisibility(View.GONE);
        titleLayoutEdit.setVisibility(View.VISIBLE);
        // Slides the edit title bar from whatever translationY it holds back to 0 over 500 ms,
        // decelerating with factor 3.
        titleLayoutEdit.animate().setStartDelay(0).translationY(0).setInterpolator(new DecelerateInterpolator(3)).setDuration(500).start();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bar is inflated without a parent and pinned to the bottom of the activity's layout.
        // exitEditMode removes it again.
        parentLayout.addView(deleteView, params);

        if (viewPager.getCurrentItem() == 0) {
            photoFragment.setEditMode(true);
        } else {
            videoFragment.setEditMode(true);
        }

        // Paging is locked so that selection mode stays on one child; exit later targets that same
        // current item.
        viewPager.setScrollable(false);
    }

    /**
     * Undoes enterEditMode, resets every title and button state to the idle values, and clears the
     * current child's selection. It runs from cancel, after a delete, and after a share returns.
     */
    public void exitEditMode() {
        allSelected = false;
        titleText.setText(R.string.album_choose);
        allChooseText.setText(R.string.alert_select_all);
        editImage.setEnabled(true);
        allChooseText.setEnabled(false);
        shareImage.setEnabled(false);
        deleteImage.setEnabled(false);

        titleLayoutShow.setVisibility(View.VISIBLE);
        titleLayoutEdit.setVisibility(View.GONE);
        parentLayout.removeView(deleteView);

        if (viewPager.getCurrentItem() == 0) {
            photoFragment.setEditMode(false);
            photoFragment.clearSelection();
        } else {
            videoFragment.setEditMode(false);
            videoFragment.clearSelection();
        }
        viewPager.setScrollable(true);
    }

    //更新选中的照片或视频数量
    public void updateSelectedCount(int count) {
        // Example on the photo page with photoCount 3: count 3 marks all as selected and sets
        // allSelected; count 2 shows the photo-count text with 2 and clears allSelected. A count
        // of 0 keeps totalCount at 0, so it never counts as "all selected".
        int totalCount = 0;
        // Negative counts are clamped to 0, which disables share and delete.
        if (count < 0) {
            count = 0;
        }
        String text = getString(R.string.album_choose);
        if (count > 0) {
            if (viewPager.getCurrentItem() == 0) {
                totalCount = AlbumUtil.getInstance().photoCount;
                text = String.format(getString(R.string.album_choose_photo_num), count);
            } else {
                totalCount = AlbumUtil.getInstance().videoCount;
                text = String.format(getString(R.string.album_choose_video_num), count);
            }
        }
        shareImage.setEnabled(count > 0);
        deleteImage.setEnabled(count > 0);
        if (count > 0 && count == totalCount) {
            titleText.setText(R.string.alert_selecte_allSelected);
            allChooseText.setText(R.string.alert_select_none);
            allSelected = true;
        } else {
            if (allSelected) {
                allSelected = false;
                allChooseText.setText(R.string.alert_select_all);
            }
            titleText.setText(text);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ends selection mode after the share chooser returns, whatever resultCode it reports.
        if (requestCode == 3002) {
            exitEditMode();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.albumPicture) {//显示图片列表页
            setEditVisible(AlbumUtil.getInstance().getPhotoCount() > 0);
            viewPager.setCurrentItem(0);
        } else if (i == R.id.albumVideo) {//显示视频列表页
            setEditVisible(AlbumUtil.getInstance().getVideoCount() > 0);
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // New child fragments are created on every view creation and handed to the adapter in
        // photo-then-video order.
        View view = inflater.inflate(R.layout.fragment_album, null);
        photoFragment = new PhotoFragment();
        videoFragment = new VideoFragment();
        Fragment[] mFragments = {photoFragment, videoFragment};

        // The bottom bar's host layout depends on the activity. These are the only two hosts given
        // one.
        if (getActivity() instanceof MainActivity) {
            parentLayout = (ViewGroup) mActivity.findViewById(R.id.mainRelative);
        } else if (getActivity() instanceof AlbumActivity) {
            parentLayout = (ViewGroup) mActivity.findViewById(R.id.albumLayout);
        }
        deleteView = LayoutInflater.from(getActivity()).inflate(R.layout.album_delete, null);
        titleText = (TextView) view.findViewById(R.id.albumTitle);
        allChooseText = (TextView) view.findViewById(R.id.albumAllChoose);
        editImage = (ImageView) view.findViewById(R.id.imageEdit);
        backImage = (ImageView) view.findViewById(R.id.imageBack);
        titleLayoutShow = view.findViewById(R.id.titleLayoutShow);
        titleLayoutEdit = view.findViewById(R.id.titleLayoutEdit);
        shareImage = (ImageView) deleteView.findViewById(R.id.albumShare);
        deleteImage = (ImageView) deleteView.findViewById(R.id.albumDelete);
        if (showBack) {
            backImage.setVisibility(View.VISIBLE);
        }
        radioGroup = (RadioGroup) view.findViewById(R.id.albumRadioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        viewPager = (ScrollableViewPager) view.findViewById(R.id.albumViewPager);
        viewPager.setAdapter(new AlbumPagerAdapter(getChildFragmentManager(), mFragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
            }
        });
        // Must run after the listener and the pager are set up, because checking the button calls
        // onCheckedChanged, which uses viewPager and editImage to pick the page.
        RadioButton defaultPage = showVideo ? (RadioButton) view.findViewById(R.id.albumVideo) : (RadioButton) view.findViewById(R.id.albumPicture);
        defaultPage.setChecked(true);
        // Share and delete start disabled until something is selected.
        shareImage.setEnabled(false);
        deleteImage.setEnabled(false);

        editImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        // The bar consumes every touch so taps on it never reach the content underneath.
        deleteView.setOnTouchListener(this);
        allChooseText.setOnClickListener(this);
        view.findViewById(R.id.albumCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Item counts may have changed while the fragment was away, so the edit image's visibility
        // is recomputed for the current page.
        refreshEditVisibility();
    }

    public void setEditVisible(boolean visible) {
        if (visible) {
            editImage.setVisibility(View.VISIBLE);
        } else {
            editImage.setVisibility(View.GONE);
        }
    }

    public void refreshEditVisibility() {
        if (viewPager.getCurrentItem() == 0) {
            setEditVisible(AlbumUtil.getInstance().getPhotoCount() > 0);
        } else {
            setEditVisible(AlbumUtil.getInstance().getVideoCount() > 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageBack:
                getActivity().finish();
                break;
            case R.id.albumAllChoose:
                allSelected = !allSelected;
                updateSelectState();
                break;
            case R.id.albumCancel:
                exitEditMode();
                break;
            case R.id.albumShare:
                shareSelected();
                break;
            case R.id.albumDelete:
                showDeleteDialog();
                break;
            case R.id.imageEdit:
                enterEditMode();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes the touch so it does not pass through the delete bar.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
