/*
 * Lists local videos from AlbumUtil.reloadVideos in a sticky-header grid and handles playback,
 * multi-selection, sharing and deletion for the hosting AlbumActivity. videoList, selectedCount,
 * hasMore and needsReload are shared by the scroll listener, the handler, the adapter and the
 * click and delete paths. onScroll decides when the footer item should exist and posts handler
 * messages that add or remove it, and the counting code skips the footer by checking date > 0 or
 * hasMore. Deletions come from deleteSelected called by the activity or from a VideoDeleteEvent,
 * subscribed in onCreateView and disposed in onDestroy. loadVideos runs on each resume outside
 * select mode and rebuilds the list and the footer state.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.album.VideoPlayActivity;
import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.util.FileProviderUtil;
import com.dorvania.yicamera.util.ImageLoader;
import com.dorvania.yicamera.util.DisplayUtil;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.VideoDeleteEvent;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.view.AlertPullToRefresh;
import com.syvolin.base.view.StickyGridHeadersGridView;
import com.syvolin.base.view.StickyHeaderAdapter;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Grid of local videos under per-day headers taken from date. When the grid overflows the
 * screen, a trailing item with date 0 is added; its header shows the video count and its cell
 * is hidden.
 */
public class VideoFragment extends BaseFragment implements AbsListView.OnScrollListener {
    /**
     * Replaced as a whole by reloadVideos; the adapter reads it directly, so each change must be
     * followed by notifyDataSetChanged.
     */
    private List<VideoInfo> videoList;
    private StickyGridHeadersGridView gridView;
    private VideoAdapter adapter;
    private View emptyLayout;
    private AlertPullToRefresh refreshLayout;
    /**
     * Counts selected real videos only, not the footer; the click, select-all, event and delete
     * paths keep it in step.
     */
    private int selectedCount;
    private boolean selectMode;
    /**
     * Set by deleteSelected so that onScroll removes the footer once the shrunken list fits on
     * screen.
     */
    private boolean needsReload;
    /**
     * True while the footer item is in the list or about to be added; it also drives
     * setShowItemCount.
     */
    private boolean hasMore;
    private Disposable subscription;

    // 1001 appends the count footer item, 1002 removes it again
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001: {
                    if (videoList != null) {
                        int size = videoList.size();
                        if (size > 0) {
                            VideoInfo info = videoList.get(size - 1);
                            // Adds nothing when the last item is already a footer, so repeated
                            // 1001 messages never stack footers.
                            if (info.date != 0) {
                                info = new VideoInfo();
                                info.date = 0;
                                videoList.add(info);
                                gridView.setShowItemCount(hasMore);
                            }
                        }
                    }
                    break;
                }
                case 1002: {
                    // Only the last item is checked for the footer, and the list must be non-empty
                    // here.
                    VideoInfo info = videoList.get(videoList.size() - 1);
                    if (info.date == 0) {
                        videoList.remove(info);
                        needsReload = false;
                        hasMore = false;
                    }
                    gridView.setShowItemCount(hasMore);
                    break;
                }
                default:
                    break;
            }
            // Runs after every message, unknown ones included.
            adapter.notifyDataSetChanged();
        }
    };

    private final class HeaderHolder {
        public TextView titleText;
    }

    private final class GridItemHolder {
        public ImageView thumbnail;
        public TextView durationText;
        public LinearLayout selectLayout;
        public TextView typeText;
    }

    /**
     * Takes whole seconds: 3725 gives hour 1 and min 62 reduced to 2 with sec 5, so "01:02:05",
     * while 125 gives "02:05".
     */
    private String formatDuration(long duration) {
        long min = duration / 60;
        long hour = min / 60;
        long sec = duration % 60;
        min = min % 60;

        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, min, sec);
        } else
            return String.format("%02d:%02d", min, sec);
    }

    private void subscribeEvents() {
        // observeOn moves handling to the main thread, so the deletion and view updates run on the
        // UI thread.
        subscription = EventBus.getInstance().toObservable(VideoDeleteEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> onDeleteEvent(event));
    }

    private void unsubscribeEvents() {
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Marks each item with the event's id as selected, counting it only if it was a real video not
     * yet selected, then runs the normal delete, which also removes anything the user had already
     * selected.
     */
    private void onDeleteEvent(VideoDeleteEvent event) throws Exception {
        for (VideoInfo info : videoList) {
            if (info.id == event.info.id) {
                if (!info.selected && info.date > 0) {
                    selectedCount++;
                }
                info.selected = true;
            }
        }
        deleteSelected();
    }

    /**
     * Leaving select mode clears every flag but leaves selectedCount unchanged; clearSelection
     * resets it separately.
     */
    public void setEditMode(boolean mode) {
        selectMode = mode;
        if (!selectMode) {
            Iterator<VideoInfo> iterator = videoList.iterator();
            while (iterator.hasNext()) {
                VideoInfo info = iterator.next();
                info.selected = false;
            }
            adapter.notifyDataSetChanged();
            ((AlbumActivity)getActivity()).setEditButtonVisible(!videoList.isEmpty());
        }
    }

    public void selectAll(boolean select) {
        Iterator<VideoInfo> iterator = videoList.iterator();
        while (iterator.hasNext()) {
            VideoInfo info = iterator.next();
            info.selected = select;
        }
        // The footer is flagged too, so it is subtracted: ten videos plus a footer give size 11
        // and a count of 10.
        if (select) {
            selectedCount = videoList.size();
            if (hasMore) {
                selectedCount--;
            }
        } else {
            selectedCount = 0;
        }
        adapter.notifyDataSetChanged();
        AntsLog.d("VideoFragment", "photoAllChoose size :" + selectedCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        subscribeEvents();

        // Inflated without a parent, so the root's layout params from the XML are not applied.
        View layout = inflater.inflate(R.layout.fragment_video, null);
        gridView = (StickyGridHeadersGridView)layout.findViewById(R.id.videoGridView);
        emptyLayout = layout.findViewById(R.id.videoEmptyLayout);
        refreshLayout = (AlertPullToRefresh) layout.findViewById(com.yitechnology.kamihome.R.id.recyclerRefresh);
        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(new ItemClickListener());
        refreshLayout.setIsHeaderLoad(true);
        refreshLayout.setPermitToRefreshNoChildView(true);
        refreshLayout.setOnHeaderRefreshListener(new HeaderRefreshListener());
        refreshLayout.setonHeaderUpdateTextListener(new HeaderTextListener());
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeEvents();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            ((AlbumActivity)getActivity()).setEditButtonVisible(!videoList.isEmpty());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        AntsLog.d("VideoFragment", "VideoFragment onResume");
        // In select mode no reload happens, so the user's selection survives a resume.
        if (!selectMode) {
            loadVideos();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fewer visible than total items means the grid overflows, e.g. 12 of 20 visible; hasMore
        // makes this post 1001 only once until it is reset.
        if (visibleItemCount < totalItemCount) {
            if (!hasMore) {
                hasMore = true;
                handler.sendEmptyMessage(1001);
            }
        } else if (needsReload && hasMore) {
            handler.sendEmptyMessage(1002);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void clearSelection() {
        selectedCount = 0;
    }

    /**
     * Walks from the end so that remove(i) never shifts an index still to be visited; removing
     * index 3 and then 1 leaves indices 0 and 2 unchanged.
     */
    public void deleteSelected() {
        VideoInfo info;
        needsReload = true;
        StringBuffer deletedIds = new StringBuffer();
        for (int i = videoList.size() - 1; i >= 0; i--) {
            info = videoList.get(i);
            if (info.selected) {
                // Only real videos have their file deleted, their id reported and the count
                // lowered; a selected footer is just dropped from the list.
                if (info.date > 0) {
                    selectedCount--;
                    new File(info.path).delete();
                    deletedIds.append(info.id).append(",");
                    AntsLog.d("VideoFragment", "deletePhoto pos : " + i + ", info.path :" + info.path);
                }
                videoList.remove(i);
            }
        }
        if (deletedIds.length() > 0) {
            // Drops the trailing comma, so ids 7 then 3 become "7,3", in reverse list order.
            deletedIds.deleteCharAt(deletedIds.length() - 1);
            AlbumUtil.getInstance().deleteVideos(deletedIds.toString(), false);
        }
        ((AlbumActivity)getActivity()).setEditButtonVisible(!videoList.isEmpty());
        // An empty list also clears hasMore and hides the count row; otherwise removing a leftover
        // footer is left to onScroll.
        if (videoList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            hasMore = false;
            gridView.setShowItemCount(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds FileProviderUtil content URIs for the selected real videos in list order; the footer
     * is skipped by its date.
     */
    public ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        for (int i = 0; i < videoList.size(); i++) {
            VideoInfo info = videoList.get(i);
            if (info.selected ) {
                if (info.date > 0) {
                    Uri uri = FileProviderUtil.getUriForFile(getActivity(), new File(info.path));
                    uriList.add(uri);
                    AntsLog.d("VideoFragment", "getShareUris info.path :" + info.path);
                }
            }
        }
        return uriList;
    }

    private class HeaderTextListener implements AlertPullToRefresh.OnHeaderUpdateTextListener {
        @Override
        public void onHeaderUpdateText() {
            refreshLayout.setmHeaderTextId(R.string.alert_hint_refreshDown02);
        }
    }

    private class HeaderRefreshListener implements AlertPullToRefresh.OnHeaderRefreshListener {
        @Override
        public void onHeaderRefresh(AlertPullToRefresh alertPullToRefresh) {
            AntsLog.d("VideoFragment", "onHeaderRefresh ... ");
            // The reload runs 100 ms later on the UI thread through the view's message queue.
            refreshLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    VideoInfo lastInfo = new VideoInfo();
                    // -1 stands for an empty old list, so only an old footer (date 0) leads to a
                    // trailing item being re-added below.
                    lastInfo.date = -1;
                    if (videoList != null && videoList.size() > 0) {
                        lastInfo.date = videoList.get(videoList.size() - 1).date;
                    }
                    videoList =  AlbumUtil.getInstance().reloadVideos(true);
                    // A reload drops all selection, so in select mode the activity's counter is
                    // reset too.
                    selectedCount = 0;
                    if (selectMode) {
                        ((AlbumActivity)getActivity()).updateSelectedCount(selectedCount, false);
                    }
                    if (videoList == null || videoList.size() == 0) {
                        // 现实当前界面为空
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (lastInfo.date == 0) {
                            // Re-adds a trailing item so the list still ends with a footer slot,
                            // as it did before the reload.
                            videoList.add(new VideoInfo());
                        }
                        emptyLayout.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.onHeaderRefreshComplete();
                }
            }, 100);

        }
    }

    /**
     * Clears the footer flags before reloading because the fresh list holds no footer; the next
     * onScroll adds one again if the grid overflows.
     */
    public void loadVideos() {
        needsReload = false;
        hasMore = false;
        videoList = AlbumUtil.getInstance().reloadVideos(true);
        if (videoList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        gridView.setShowItemCount(hasMore);
        // The adapter is created only on the first load; later loads just notify it, since it
        // reads videoList directly.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new VideoAdapter(getActivity());
            gridView.setAdapter(adapter);
        }
        ((AlbumActivity)getActivity()).setEditButtonVisible(!videoList.isEmpty());
    }

    private final class VideoAdapter extends BaseAdapter implements StickyHeaderAdapter {
        private Context context;

        public VideoAdapter(Context ctx) {
            this.context = ctx;
        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an item's id changes after a deletion above it.
            return position;
        }

        @Override
        public long getHeaderId(int position) {
            // Items of the same day share a header; the footer's date 0 gives it its own
            // header.
            return videoList.get(position).date;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            final HeaderHolder holder;

            VideoInfo info = videoList.get(position);

            if (convertView == null) {
                holder = new HeaderHolder();
                View layout = LayoutInflater.from(context).inflate(R.layout.album_title, parent, false);
                holder.titleText = (TextView) layout.findViewById(com.yitechnology.kamihome.R.id.albumTitle);

                convertView = layout;
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            String title;
            // Real items get a today or yesterday label from TimeUtil; when TimeUtil returns
            // empty, a slice of displayTime chosen by RegionFlags.euEnabled is used.
            if (info.date > 0) {
                title = TimeUtil.getRelativeDayLabel(getString(R.string.album_today), getString(R.string.album_yesterday), info.displayTime);
                if (TextUtils.isEmpty(title)) {
                    if (!RegionFlags.euEnabled) {
                        title = info.displayTime.substring(5, 10);
                    } else {
                        title = info.displayTime.substring(0, 5);
                    }
                }
                holder.titleText.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                // Shows the real video count as size minus one, counting the footer as the only
                // item that is not a video.
                title = String.format(getString(R.string.album_video_count), videoList.size() - 1);
                holder.titleText.setGravity(Gravity.CENTER);
            }

            holder.titleText.setText(title);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GridItemHolder holder;
            VideoInfo info = videoList.get(position);
            if (convertView == null) {
                holder = new GridItemHolder();
                View layout = LayoutInflater.from(context).inflate(R.layout.grid_item_video, parent, false);

                holder.thumbnail = (ImageView) layout.findViewById(R.id.ivImage);
                holder.durationText = (TextView) layout.findViewById(R.id.duration);
                holder.selectLayout = (LinearLayout) layout.findViewById(R.id.select);
                holder.typeText = (TextView) layout.findViewById(R.id.tvVideoType);
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                // Every cell is forced to 100 dp tall, whatever the layout XML sets.
                layoutParams.height = DisplayUtil.dpToPx(100.0F);
                layout.setLayoutParams(layoutParams);
                layout.setTag(holder);
                convertView = layout;
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            if (info.date > 0) {
                if (info.selected) {
                    holder.selectLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.selectLayout.setVisibility(View.GONE);
                }
                String type = "";
                if ("timelapsed".equals(info.type)) {
                    type = getString(R.string.timelapse_title01);
                }
                holder.typeText.setText(type);
                // duration is in milliseconds, so 65000 becomes 65 s and shows as "01:05".
                holder.durationText.setText(formatDuration(info.duration / 1000));
                convertView.setVisibility(View.VISIBLE);
                // Falls back to the video file itself when no thumbnail path is stored.
                String url = TextUtils.isEmpty(info.thumbnailPath) ? info.path : info.thumbnailPath;
                ImageLoader.loadImage(getActivity(), url, holder.thumbnail, R.drawable.img_camera_pic_def);
            } else {
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }

    }

    private final class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // Negative positions are ignored before videoList is indexed.
            if (pos < 0) {
                return ;
            }
            VideoInfo info = videoList.get(pos);
            if (selectMode) {
                // In select mode a tap flips the item and moves selectedCount by one in the
                // matching direction.
                info.selected = !info.selected;
                if (info.selected) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
                // The footer counts as selected only when every real video is selected; footerPos
                // equals the number of real videos.
                if (hasMore) {
                    int footerPos = videoList.size() - 1;
                    VideoInfo footerInfo = videoList.get(footerPos);
                    // With five videos plus a footer, footerPos is 5; selecting the fifth video
                    // flags the footer as well, so a following deleteSelected drops it too.
                    if (selectedCount == footerPos) {
                        footerInfo.selected = true;
                    } else {
                        footerInfo.selected = false;
                    }
                }
                ((AlbumActivity)getActivity()).updateSelectedCount(selectedCount, selectedCount == AlbumUtil.getInstance().videoCount);

                adapter.notifyDataSetChanged();
            } else {
                // Outside select mode a tap opens the tapped item in VideoPlayActivity.
                VideoPlayActivity.launch(getActivity(), info, 1);
            }
        }
    }
}
