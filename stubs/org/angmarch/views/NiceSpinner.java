// Stand-in for the NiceSpinner library's spinner (org.angmarch.views.NiceSpinner, which no
// registry here serves): a TextView that shows the chosen entry of its list (through the
// selected-text formatter when one is set) and, when tapped, offers the list in a popup; picking
// an entry shows it and tells the item-selected listener. setSelectedIndex shows an entry without
// telling the listener, as the library does.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView {
    private final List<Object> items = new ArrayList<>();
    private int selectedIndex;
    private SpinnerTextFormatter selectedTextFormatter;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private ListPopupWindow popup;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(v -> showDropDown());
    }

    public <T> void attachDataSource(List<T> list) {
        items.clear();
        items.addAll(list);
        selectedIndex = 0;
        showSelected();
    }

    public void setSelectedTextFormatter(SpinnerTextFormatter formatter) {
        selectedTextFormatter = formatter;
        showSelected();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
            showSelected();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Object getItemAtPosition(int position) {
        return items.get(position);
    }

    /** Picks the entry at position as a tap in the list does. */
    public void performItemClick(int position) {
        setSelectedIndex(position);
        if (popup != null) {
            popup.dismiss();
        }
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(null, this, position, position);
        }
    }

    public void showDropDown() {
        if (items.isEmpty()) {
            return;
        }
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener((parent, view, position, id) -> performItemClick(position));
        popup.show();
    }

    private void showSelected() {
        if (items.isEmpty()) {
            setText("");
            return;
        }
        Object item = items.get(selectedIndex);
        if (selectedTextFormatter != null) {
            setText(selectedTextFormatter.format(String.valueOf(item)));
        } else {
            setText(String.valueOf(item));
        }
    }
}
