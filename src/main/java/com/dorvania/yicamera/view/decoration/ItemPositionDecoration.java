package com.dorvania.yicamera.view.decoration;

import android.graphics.Canvas;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws nothing; on each pass over a list with a LinearLayoutManager it tells its callback the
 * position of the first visible item when that position changed.
 */
public class ItemPositionDecoration extends RecyclerView.ItemDecoration {
    public interface Callback {
        void onItemPositionChanged(int position);
    }

    private final Callback callback;
    private int lastPosition = RecyclerView.NO_POSITION;

    public ItemPositionDecoration(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) return;
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (position != RecyclerView.NO_POSITION && position != lastPosition) {
            lastPosition = position;
            callback.onItemPositionChanged(position);
        }
    }
}
