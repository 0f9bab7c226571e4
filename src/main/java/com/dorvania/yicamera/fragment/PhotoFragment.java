/*
 * Shows the album's photos in a grid with sticky date headers and an edit mode for selecting,
 * deleting and sharing them. loadPhotos replaces photoList from AlbumUtil, and the adapter reads
 * that list directly, so every list change is followed by notifyDataSetChanged. When the grid
 * holds more items than fit on screen, onScroll posts a handler message that appends a placeholder
 * entry with date 0; loadingMore records that it is present, and selection counts and header text
 * subtract it. Several methods cast the host to AlbumActivity to update its edit button and
 * selection count, so the fragment only works inside that activity.
 */
package com.dorvania.yicamera.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.activity.album.PhotoViewerActivity;
import com.dorvania.yicamera.bean.AlbumPhotoBean;
import com.dorvania.yicamera.config.RegionFlags;
import com.dorvania.yicamera.util.AlbumUtil;
import com.dorvania.yicamera.util.FileProviderUtil;
import com.dorvania.yicamera.util.ImageLoader;
import com.dorvania.yicamera.util.TimeUtil;
import com.syvolin.base.ui.BaseFragment;
import com.syvolin.base.view.StickyGridHeadersGridView;
import com.syvolin.base.view.StickyHeaderAdapter;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends BaseFragment implements AbsListView.OnScrollListener {
    private StickyGridHeadersGridView gridView;
    private View emptyLayout;

    private List<AlbumPhotoBean> photoList;
    private PhotoAdapter adapter;

    /**
     * isChoosing is edit mode; loadingMore is true while the placeholder is in the list; hasMore
     * lets onScroll remove the placeholder again and is set by deleteSelected; selectedCount is
     * kept up by clicks, selectAll and deleteSelected rather than recounted.
     */
    private boolean isChoosing;
    private boolean loadingMore;
    private boolean hasMore;
    private int selectedCount;

    /**
     * Message 1001 appends a placeholder entry with date 0, and 1002 removes it again. The
     * placeholder is never a real photo: getView hides it, and its header shows the photo count.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    AlbumPhotoBean info = new AlbumPhotoBean();
                    info.date = 0;
                    photoList.add(info);
                    // The grid is told whether the placeholder is now present.
                    gridView.setShowItemCount(loadingMore);

                    break;
                case 1002:
                    // Only a trailing placeholder is removed; if the last entry is a real photo
                    // the flags are left unchanged.
                    AlbumPhotoBean lastInfo = photoList.get(photoList.size() - 1);
                    if (lastInfo.date == 0) {
                        photoList.remove(lastInfo);

                        hasMore = false;
                        loadingMore = false;
                    }
                    gridView.setShowItemCount(loadingMore);

                    break;
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, null);

        gridView = (StickyGridHeadersGridView) view.findViewById(R.id.photoGridView);
        emptyLayout = view.findViewById(R.id.photoEmptyLayout);

        gridView.setOnScrollListener(this);
        gridView.setOnItemClickListener(new ItemClickListener());

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the edit button is offered only when there are photos.
        if(!hidden) {
            ((AlbumActivity) getActivity()).setEditButtonVisible(!photoList.isEmpty());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AntsLog.d("PhotoFragment", "PhotoFragment onResume");
        // In edit mode the list is not reloaded, because selections live on the current beans and
        // a new list would drop them.
        if(!isChoosing) {
            loadPhotos();
        }
    }

    /**
     * Nothing is saved; onResume reloads the photos from AlbumUtil.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    public void loadPhotos() {
        // A freshly loaded list has no placeholder, so both flags are reset; the adapter is
        // created on the first load only and just notified afterwards.
        loadingMore = false;
        hasMore = false;
        photoList = AlbumUtil.getInstance().loadPhotos();
        if(photoList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
        
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new PhotoAdapter(getActivity());
            gridView.setAdapter(adapter);
        }

        gridView.setShowItemCount(loadingMore);
        ((AlbumActivity) getActivity()).setEditButtonVisible(!photoList.isEmpty());
    }

    public void setEditMode(boolean isChoosing) {
        this.isChoosing = isChoosing;
        // Leaving edit mode clears each bean's flag; selectedCount itself is reset by
        // clearSelection, not here.
        if(!isChoosing) {
            for(AlbumPhotoBean info : photoList) {
                info.selected = false;
            }
            adapter.notifyDataSetChanged();
            ((AlbumActivity) getActivity()).setEditButtonVisible(!photoList.isEmpty());
        }
    }

    public void selectAll(boolean isSelected) {
        for(AlbumPhotoBean info : photoList) {
            info.selected = isSelected;
        }
        // The loop also marks the placeholder, so it is excluded from the count: 10 entries
        // including a placeholder give 9.
        if(isSelected) {
            selectedCount = photoList.size();
            if(loadingMore) {
                selectedCount--;
            }
        } else {
            selectedCount = 0;
        }
        adapter.notifyDataSetChanged();
        AntsLog.d("PhotoFragment", "photoAllChoose size :" + selectedCount);
    }

    public void clearSelection() {
        selectedCount = 0;
    }

    public void deleteSelected() {
        hasMore = true;
        StringBuffer sb = new StringBuffer();
        // Walking backwards means removing index i never shifts entries not yet visited.
        for (int i = photoList.size() - 1; i >= 0; i--) {
            AlbumPhotoBean photoInfo = photoList.get(i);
            if (!photoInfo.selected) {
                continue;
            }
            // A selected placeholder (date 0) is dropped from the list without touching files or
            // the count.
            if (photoInfo.date > 0) {
                selectedCount--;
                new File(photoInfo.path).delete();
                sb.append(photoInfo.id).append(",");
                AntsLog.d("PhotoFragment", "deletePhoto pos : " + i + ", info.path :" + photoInfo.path);
            }
            photoList.remove(i);
        }
        // The trailing comma is removed before the ids go to AlbumUtil; photos with ids 5 then 7
        // in the list give "7,5" because of the backward walk.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            AlbumUtil.getInstance().deletePhotos(sb.toString());
        }
        
        ((AlbumActivity) getActivity()).setEditButtonVisible(!photoList.isEmpty());
        if (photoList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            loadingMore = false;
            gridView.setShowItemCount(loadingMore);
        }
        adapter.notifyDataSetChanged();
    }

    public ArrayList<Uri> getSelectedUris() {
        ArrayList<Uri> shareUris = new ArrayList<Uri>();
        for(AlbumPhotoBean info : photoList) {
            // Only real photos are included, each as a FileProvider content URI for sharing.
            if(info.selected && info.date > 0) {
                shareUris.add(FileProviderUtil.getUriForFile(getActivity(), new File(info.path)));
                AntsLog.d("PhotoFragment", "getShareUris info.path :" + info.path);
            }
        }
        return shareUris;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // More items than fit means the grid scrolls, so the placeholder is appended once; when
        // everything fits after a deletion, it is removed. Both go through the handler, so the
        // list changes after this scroll callback returns.
        if (visibleItemCount < totalItemCount) {
            if (!loadingMore) {
                loadingMore = true;
                messageHandler.sendEmptyMessage(1001);
            }
        } else {
            if (hasMore && loadingMore) {
                messageHandler.sendEmptyMessage(1002);
            }
        }
    }

    /**
     * Reads photoList live on each call, so it always reflects the fragment's current list; item
     * ids are simply positions.
     */
    private final class PhotoAdapter extends BaseAdapter implements StickyHeaderAdapter {
        private Context context;

        public PhotoAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object getItem(int position) {
            return photoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumPhotoBean photoInfo = photoList.get(position);
            GridItemHolder holder;
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_photo, null);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivImage);
                holder.selectView = convertView.findViewById(R.id.select);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            // The placeholder's cell is hidden; real photos show their selection mark and load the
            // thumbnail, falling back to the full image path when there is none.
            if(photoInfo.date > 0) {
                if (photoInfo.selected) {
                    holder.selectView.setVisibility(View.VISIBLE);
                } else {
                    holder.selectView.setVisibility(View.GONE);
                }
                convertView.setVisibility(View.VISIBLE);

                String imagePath = photoInfo.thumbnailPath;
                if(TextUtils.isEmpty(imagePath)) {
                    imagePath = photoInfo.path;
                }
                ImageLoader.loadImage(getActivity(), imagePath, holder.thumbnail, R.drawable.img_camera_pic_def);
            } else {
                convertView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Using the date as header id groups neighbouring entries with equal dates under one
            // header and gives the placeholder its own.
            AlbumPhotoBean info= photoList.get(position);
            return info.date;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            AlbumPhotoBean item = photoList.get(position);
            HeaderHolder holder;
            if (convertView == null) {
                holder = new HeaderHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.album_title, parent, false);
                holder.titleView = (TextView) convertView.findViewById(com.yitechnology.kamihome.R.id.albumTitle);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }
            String title = null;
            if (item.date > 0) {
                // A today or yesterday label is used when TimeUtil returns one; otherwise a slice
                // of displayTime is shown, characters 5 to 9 by default or 0 to 4 when
                // RegionFlags.euEnabled is set.
                title = TimeUtil.getRelativeDayLabel(getString(R.string.album_today), getString(R.string.album_yesterday), item.displayTime);
                if (TextUtils.isEmpty(title)) {
                    if (!RegionFlags.euEnabled) {
                        title = item.displayTime.substring(5, 10);
                    } else {
                        title = item.displayTime.substring(0, 5);
                    }
                }
                holder.titleView.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                // The placeholder's header shows the photo count, which is the list size minus the
                // placeholder itself.
                title = String.format(getString(R.string.album_photo_count), photoList.size() - 1);
                holder.titleView.setGravity(Gravity.CENTER);
            }
            holder.titleView.setText(title);
            return convertView;
        }
    }

    private final class GridItemHolder {
        public ImageView thumbnail;
        public View selectView;
    }

    private final class HeaderHolder
    {
        public TextView titleView;
    }

    private final class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
            // Negative positions are ignored.
            if(i < 0) {
                return;
            }
            AlbumPhotoBean info = photoList.get(i);
            if(isChoosing) {
                info.selected = !info.selected;
                if(info.selected) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }

                // While the placeholder exists it is marked selected exactly when every real photo
                // is, e.g. with 8 entries it is at index 7 and becomes selected once selectedCount
                // reaches 7.
                if(loadingMore) {
                    int lastPos = photoList.size() - 1;
                    AlbumPhotoBean lastInfo = photoList.get(lastPos);
                    if(selectedCount == lastPos) {
                        lastInfo.selected = true;
                    } else {
                        lastInfo.selected = false;
                    }
                }
                ((AlbumActivity)getActivity()).updateSelectedCount(selectedCount, selectedCount == AlbumUtil.getInstance().photoCount);
                adapter.notifyDataSetChanged();
            } else {
                // Outside edit mode a click opens the viewer at that position and passes whether
                // the placeholder is present.
                Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
                intent.putExtra("position", i);
                intent.putExtra("isShowItemCount", loadingMore);
                startActivity(intent);
            }
        }
    }
}
