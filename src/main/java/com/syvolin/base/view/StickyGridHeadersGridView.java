package com.syvolin.base.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of items in groups, each group under its header (StickyHeaderAdapter), the header of the
 * group at the top staying pinned while its items scroll under it. Rows are either a group's
 * header or up to numColumns of its items. Item clicks reach the OnItemClickListener with the
 * item's position in the adapter (not the row's); when another group comes to the top, the
 * OnHeaderSwapListener is told the position of that group's first item.
 */
public class StickyGridHeadersGridView extends ListView {
    public interface OnHeaderSwapListener {
        void syncDateToPosition(int position);
    }

    /**
     * A tap on a group's header; id is the group's header id.
     */
    public interface OnHeaderClickListener {
        void onHeaderClick(AdapterView<?> parent, View view, long id);
    }

    private int numColumns = 3;
    private StickyHeaderAdapter itemAdapter;
    private final RowAdapter rowAdapter = new RowAdapter();
    /**
     * Per row: -1 - (first item) for a header row, else its first item.
     */
    private final List<Integer> rows = new ArrayList<>();
    private OnHeaderSwapListener headerSwapListener;
    private OnHeaderClickListener headerClickListener;
    private OnScrollListener scrollListener;
    private View pinnedHeader;
    private int pinnedPosition = -1;
    private boolean showItemCount;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildRows();
        }

        @Override
        public void onInvalidated() {
            buildRows();
        }
    };

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int columns = attrs == null ? 0
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 0);
        if (columns > 0) {
            numColumns = columns;
        }
        setDivider(null);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updatePinned(firstVisibleItem);
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * Whether the adapter's last item is the count entry (an item with no cell of its own whose
     * header shows the count of items); its header is then never pinned at the top.
     */
    public void setShowItemCount(boolean showItemCount) {
        this.showItemCount = showItemCount;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        buildRows();
    }

    public void setOnHeaderSwapListener(OnHeaderSwapListener listener) {
        headerSwapListener = listener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        headerClickListener = listener;
    }

    /**
     * Hears of the scrolling too (positions are rows); the pinned header keeps following it.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    /**
     * The header pinned at the top (the group of the first visible row), null before any.
     */
    public View getStickiedHeader() {
        return pinnedHeader;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (itemAdapter != null) {
            itemAdapter.unregisterDataSetObserver(observer);
        }
        itemAdapter = (StickyHeaderAdapter) adapter;
        if (itemAdapter != null) {
            itemAdapter.registerDataSetObserver(observer);
        }
        buildRows();
        super.setAdapter(rowAdapter);
    }

    private void buildRows() {
        rows.clear();
        pinnedPosition = -1;
        int count = itemAdapter == null ? 0 : itemAdapter.getCount();
        int position = 0;
        while (position < count) {
            long headerId = itemAdapter.getHeaderId(position);
            rows.add(-1 - position);
            int inRow = 0;
            while (position < count && itemAdapter.getHeaderId(position) == headerId) {
                if (inRow == 0) {
                    rows.add(position);
                }
                inRow = (inRow + 1) % numColumns;
                position++;
            }
        }
        rowAdapter.notifyDataSetChanged();
    }

    /**
     * The first item of the group that the row belongs to.
     */
    private int groupStart(int row) {
        for (int r = row; r >= 0; r--) {
            if (rows.get(r) < 0) {
                return -1 - rows.get(r);
            }
        }
        return 0;
    }

    private void updatePinned(int firstRow) {
        if (rows.isEmpty() || firstRow >= rows.size()) {
            return;
        }
        int start = groupStart(firstRow);
        if (showItemCount && start == itemAdapter.getCount() - 1) {
            return;
        }
        if (start != pinnedPosition) {
            pinnedPosition = start;
            pinnedHeader = itemAdapter.getHeaderView(start, pinnedHeader, this);
            requestLayout();
            if (headerSwapListener != null) {
                headerSwapListener.syncDateToPosition(start);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The row at the top is the group's own header: no need to pin a copy over it.
        if (pinnedHeader == null || getChildCount() == 0 || getFirstVisiblePosition() >= rows.size()
                || (rows.get(getFirstVisiblePosition()) < 0 && getChildAt(0).getTop() >= 0)) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, width, pinnedHeader.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        pinnedHeader.draw(canvas);
        canvas.restore();
    }

    private final class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int row) {
            return rows.get(row);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int row) {
            return rows.get(row) < 0 ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int row) {
            return false;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            int value = rows.get(row);
            if (value < 0) {
                View header = itemAdapter.getHeaderView(-1 - value, convertView, parent);
                long headerId = itemAdapter.getHeaderId(-1 - value);
                header.setOnClickListener(v -> {
                    if (headerClickListener != null) {
                        headerClickListener.onHeaderClick(StickyGridHeadersGridView.this, v, headerId);
                    }
                });
                return header;
            }
            LinearLayout rowView = convertView instanceof LinearLayout ? (LinearLayout) convertView
                    : new LinearLayout(parent.getContext());
            long headerId = itemAdapter.getHeaderId(value);
            List<View> old = new ArrayList<>();
            for (int i = 0; i < rowView.getChildCount(); i++) {
                old.add(rowView.getChildAt(i));
            }
            rowView.removeAllViews();
            for (int column = 0; column < numColumns; column++) {
                int position = value + column;
                View cell;
                if (position < itemAdapter.getCount() && itemAdapter.getHeaderId(position) == headerId) {
                    View recycled = column < old.size() && !(old.get(column) instanceof Filler) ? old.get(column) : null;
                    cell = itemAdapter.getView(position, recycled, rowView);
                    cell.setOnClickListener(v -> onItemClicked(v, position));
                } else {
                    cell = new Filler(parent.getContext());
                }
                rowView.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            return rowView;
        }
    }

    private void onItemClicked(View cell, int position) {
        OnItemClickListener listener = getOnItemClickListener();
        if (listener != null) {
            listener.onItemClick(this, cell, position, itemAdapter.getItemId(position));
        }
    }

    /**
     * The empty cells that fill a group's last row.
     */
    private static final class Filler extends View {
        Filler(Context context) {
            super(context);
        }
    }
}
