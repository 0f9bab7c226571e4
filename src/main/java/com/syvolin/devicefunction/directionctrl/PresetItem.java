package com.syvolin.devicefunction.directionctrl;

/**
 * A saved PTZ preset as the preset list shows it: its index on the camera (the preset id the
 * camera is called with), the picture saved when it was added, and whether it is selected.
 */
public class PresetItem implements Comparable<PresetItem> {
    public int index;
    public String imageUrl;
    public boolean selected;

    public int getPresetId() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** In the order of their indexes. */
    @Override
    public int compareTo(PresetItem other) {
        return Integer.compare(index, other.index);
    }
}
