/*
 * Lists the files of one album sub-folder. The folder is DCIM/YiCamera/<user id>/<folderName()>
 * under external storage. onResume reloads the list each time the tab shows, sorted by name in
 * reverse order, and tells AlbumActivity whether the edit button applies. The read state is kept
 * in preferences as one "/"-joined string of file names per folder. A name listed there shows in
 * normal type and any other name in bold. Taps, selectAll, deleteSelected and markSelectedRead all
 * change the shared selected set, and each one refreshes the adapter.
 */
package com.dorvania.yicamera.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.album.AlbumActivity;
import com.dorvania.yicamera.base.UserManager;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An album tab of the files that a kind of camera makes into a sub-folder of the album (the
 * panorama and time-lapse tabs): the files newest first, unread ones in bold. In edit mode a tap
 * selects; the selection is deleted or marked read.
 */
abstract class AlbumFolderFragment extends BaseFragment {
    /**
     * The adapter's backing list. load changes it in place, so the adapter always reads the
     * current files.
     */
    protected final List<File> files = new ArrayList<>();
    /**
     * Holds File objects from files. load keeps only those that are still listed.
     */
    protected final Set<File> selected = new HashSet<>();
    protected boolean editMode;
    private ArrayAdapter<File> adapter;
    private View emptyView;

    /** The album sub-folder of this tab. */
    protected abstract String folderName();

    /**
     * The user id is part of the path, so each user's album is a separate folder.
     */
    private File folder() {
        return new File(Environment.getExternalStorageDirectory(),
                "DCIM/YiCamera/" + UserManager.getInstance().getUser().getUserId() + "/" + folderName());
    }

    /**
     * Each folder has its own key, so marking files read in one tab leaves the other tab's state
     * alone.
     */
    private String readKey() {
        return "pref_key_album_read_" + folderName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_files, container, false);
        ListView listView = view.findViewById(R.id.albumFileList);
        emptyView = view.findViewById(R.id.albumFileEmpty);
        adapter = new ArrayAdapter<File>(getActivity(), android.R.layout.simple_list_item_1, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) super.getView(position, convertView, parent);
                File file = files.get(position);
                text.setText(file.getName());
                // The preference is read again for each row, so a change from markSelectedRead
                // shows after the next refresh.
                text.setTypeface(null, readNames().contains(file.getName()) ? Typeface.NORMAL : Typeface.BOLD);
                text.setActivated(selected.contains(file));
                return text;
            }
        };
        listView.setAdapter(adapter);
        // Outside edit mode a tap does nothing. Inside it, the tap toggles: remove returns false
        // for a file that was not selected, which then gets added, so two taps leave it
        // unselected.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (!editMode) {
                return;
            }
            File file = files.get(position);
            if (!selected.remove(file)) {
                selected.add(file);
            }
            adapter.notifyDataSetChanged();
            ((AlbumActivity) getActivity()).updateSelectedCount(selected.size(), selected.size() == files.size());
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        files.clear();
        // listFiles returns null when the folder is missing or cannot be listed. The list then
        // stays empty and the empty view shows.
        File[] list = folder().listFiles();
        if (list != null) {
            files.addAll(Arrays.asList(list));
            // Descending name order, so "IMG_2.jpg" comes before "IMG_1.jpg".
            files.sort((a, b) -> b.getName().compareTo(a.getName()));
        }
        selected.retainAll(files);
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        ((AlbumActivity) getActivity()).setEditButtonVisible(!files.isEmpty());
    }

    private Set<String> readNames() {
        String names = PreferenceHelper.getInstance().getString(readKey(), "");
        // A file name cannot contain "/", so the separator never splits a stored name.
        return new HashSet<>(Arrays.asList(names.split("/")));
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops the selection. Entering it changes nothing on screen.
        if (!editMode) {
            selected.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void selectAll(boolean select) {
        selected.clear();
        if (select) {
            selected.addAll(files);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The result of delete is not checked. Because load lists the folder again, any file that
     * failed to delete stays in the list.
     */
    public void deleteSelected() {
        for (File file : selected) {
            file.delete();
        }
        selected.clear();
        load();
    }

    public void markSelectedRead() {
        Set<String> names = readNames();
        for (File file : selected) {
            names.add(file.getName());
        }
        // The stored set only grows: names are added and none are removed here.
        PreferenceHelper.getInstance().putString(readKey(), String.join("/", names));
        selected.clear();
        adapter.notifyDataSetChanged();
    }
}
