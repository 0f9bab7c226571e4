/*
 * Lets the user pick one local audio file: it lists MediaStore audio in a RecyclerView, plays a
 * preview of a tapped row, and returns the choice when going back. selectedIndex and each
 * AudioInfo's selected flag together mark the single picked row. One MediaPlayer, with this
 * activity as its listener, is reset before each tap is handled, released in onPause and rebuilt
 * in onResume.
 */
package com.dorvania.yicamera.activity.album;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.BaseDeviceAdapter;
import com.dorvania.yicamera.bean.AudioInfo;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.view.DividerDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioSelectActivity extends SimpleBarRootActivity implements BaseDeviceAdapter.OnItemClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private RecyclerView recyclerView;
    private TextView emptyView;
    private BaseDeviceAdapter adapter;
    private List<AudioInfo> audioList = new ArrayList<>();
    /**
     * Created with the field and set to null in onPause; onResume makes a fresh one.
     */
    private MediaPlayer player = new MediaPlayer();
    /**
     * -1 means nothing is picked; otherwise a position in audioList.
     */
    private int selectedIndex = -1;

    /**
     * 格式转成 HH:mm:ss
     *
     * @param time 以秒为单位
     */
    private String formatDuration(long time) {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, printed 01:02:05; hours are
        // not cut to two digits.
        int hour = (int) (time / 3600);
        int minute = (int) (time % 3600 / 60);
        int second = (int) (time % 60);
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    private void resetPlayer() {
        // Returns the player to the idle state, which stops any preview and is needed before a new
        // data source can be set.
        player.reset();
    }

    private void preparePlayer(String path) {
        try {
            player.setDataSource(path);
            // Prepares in the background; onPrepared starts playback once it is ready.
            player.prepareAsync();
        } catch (IOException e) {
            // A path that cannot be opened is only logged, and the row stays selected with no
            // sound.
            e.printStackTrace();
        }
    }

    /**
     * Reads every external audio row sorted by title key and keeps the entries whose isValid() is
     * true, then refreshes the list. A null or empty cursor leaves the list empty, and
     * getItemCount then shows the empty view.
     */
    private void loadLocalAudio() {
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        if (cursor == null) {
            return;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return;
        }
        while (cursor.moveToNext()) {
            AudioInfo audio = new AudioInfo();
            audio.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));// 音乐id;
            audio.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));// 文件名
            audio.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));// 时长
            audio.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));// 文件路径
            audio.isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));// 是否为音乐
            if (audio.isValid()) {
                audioList.add(audio);
            }
        }
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    /**
     * Routes the prepared, completion and error callbacks to this activity; each new player needs
     * this again.
     */
    private void initPlayer() {
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The bounds check stops a stale index from reading past the list; the result is OK
        // whether or not an extra is attached.
        if (selectedIndex != -1 && selectedIndex < audioList.size()) {
            data.putExtra("extra", audioList.get(selectedIndex));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.timelapse_selectMusicLocal);
        setContentView(R.layout.activity_audio_select);
        recyclerView = findView(com.syvolin.babycam.R.id.recyclerView);
        emptyView = findView(R.id.tvEmpty);
        adapter = new BaseDeviceAdapter(R.layout.item_audio_select) {
            @Override
            public void onBindItem(ItemViewHolder holder, int position) {
                AudioInfo audio = audioList.get(position);
                holder.getTextView(R.id.tvAudioName).setText(audio.displayName);
                holder.getImageView(R.id.ivSelect).setSelected(audio.selected);
                // MediaStore durations are in milliseconds, so they are divided by 1000 before
                // formatting.
                holder.getTextView(R.id.tvAudioDuration).setText(formatDuration(audio.duration / 1000));
            }

            @Override
            public int getItemCount() {
                // Shows or hides the empty view each time the adapter is asked for its size.
                if (audioList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                return audioList.size();
            }
        };
        adapter.setOnItemClickListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerDecoration(this, getResources().getColor(R.color.line_color)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, so notifyDataSetChanged reaches the visible list.
        loadLocalAudio();
        initPlayer();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Resetting first stops any preview before the tapped row is handled.
        resetPlayer();
        // Tapping the picked row again unpicks it and leaves the player idle.
        if (selectedIndex == position) {
            AudioInfo currentAudio = audioList.get(position);
            if (currentAudio != null) {
                currentAudio.selected = false;
                adapter.notifyItemChanged(position);
            }
            selectedIndex = -1;
            return;
        }
        // The old row is cleared before the new one is flagged, so only one row stays selected.
        if (selectedIndex != -1) {
            audioList.get(selectedIndex).selected = false;
        }
        AudioInfo audio = audioList.get(position);
        audio.selected = true;
        selectedIndex = position;
        preparePlayer(audio.path);
        // A full refresh redraws both the old and the new row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNavigationIconClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player whenever the screen leaves the foreground; the catch covers a
        // failure during reset or release.
        try {
            player.reset();
            player.release();
            player = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A player is only created after onPause released one; the first resume keeps the one made
        // with the field.
        if (player == null) {
            player = new MediaPlayer();
            initPlayer();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false means the error is not handled, which leads MediaPlayer to call
        // onCompletion.
        return false;
    }
}
