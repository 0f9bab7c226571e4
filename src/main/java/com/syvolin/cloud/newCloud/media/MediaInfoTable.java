/*
 * Fills a TableLayout with name/value rows, each inflated from a layout resource and appended at
 * the end of the table. A RowHolder kept in each row's view tag caches the TextViews with ids
 * R.id.name and R.id.value. The first bind of a row does that lookup, and later updateValue calls
 * reuse it. A row whose layout lacks either id still binds; that text is simply not set.
 */
package com.syvolin.cloud.newCloud.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.syvolin.cloud.R;

public class MediaInfoTable {
    public TableLayout table;

    private Context context;

    public MediaInfoTable(Context context, TableLayout tableLayout) {
        this.context = context;
        this.table = tableLayout;
    }

    public View addRow(int layoutResId, String name, String value) {
        // With attachToRoot false the row gets layout params from the table but is not added, so
        // the addView call below is the only place the row joins the table.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context)
                .inflate(layoutResId, table, false);

        bindRow(viewGroup, name, value);
        table.addView(viewGroup);
        return viewGroup;
    }

    public View addRowFromResource(int nameId, String value) {
        String name = context.getString(nameId);
        return addRowWithDefaultLayout(name, value);
    }

    public View addRowWithDefaultLayout(String name, String value) {
        return addRow(R.layout.cl_table_media_info_row2, name, value);
    }

    private static class RowHolder {
        public TextView nameView;
        public TextView valueView;

        public void setName(String value) {
            if (nameView != null)
                nameView.setText(value);
        }

        public void setValue(String value) {
            if (valueView != null)
                valueView.setText(value);
        }
    }

    public RowHolder getRowHolder(View rowViewGroup) {
        // The cast expects the tag to be unset or already a RowHolder; any other tag object makes
        // it throw ClassCastException.
        RowHolder holder = (RowHolder) rowViewGroup.getTag();
        if (holder == null) {
            holder = new RowHolder();
            holder.nameView = rowViewGroup.findViewById(R.id.name);
            holder.valueView = rowViewGroup.findViewById(R.id.value);
            rowViewGroup.setTag(holder);
        }

        return holder;
    }

    public void bindRow(View rowViewGroup, String name, String value) {
        RowHolder holder = getRowHolder(rowViewGroup);
        holder.setName(name);
        holder.setValue(value);
    }

    public void updateValue(View rowViewGroup, String value) {
        RowHolder holder = getRowHolder(rowViewGroup);
        holder.setValue(value);
    }
}
