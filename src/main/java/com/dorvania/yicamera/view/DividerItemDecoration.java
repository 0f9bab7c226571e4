package com.dorvania.yicamera.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A solid line of the given height and color below every row of a vertical list but the last.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int dividerHeight;
    private final Paint paint = new Paint();

    /**
     * @param dividerHeight line height in pixels
     * @param color         line color value (not a resource id)
     */
    public DividerItemDecoration(int dividerHeight, int color) {
        this.dividerHeight = dividerHeight;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * A line 1 pixel high.
     */
    public DividerItemDecoration(int color) {
        this(1, color);
    }

    private boolean isLastItem(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        return adapter == null || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLastItem(view, parent) ? 0 : dividerHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLastItem(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Follows the row while it moves, e.g. during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + dividerHeight, paint);
        }
    }
}
