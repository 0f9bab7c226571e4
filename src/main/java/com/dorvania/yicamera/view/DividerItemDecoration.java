package com.dorvania.yicamera.view;

import com.syvolin.base.view.DividerDecoration;

/**
 * A solid line of the given height and color below every row of a vertical list but the last.
 */
public class DividerItemDecoration extends DividerDecoration {

    /**
     * @param dividerHeight line height in pixels
     * @param color         line color value (not a resource id)
     */
    public DividerItemDecoration(int dividerHeight, int color) {
        super(dividerHeight, color);
    }

    /**
     * A line 1 pixel high.
     */
    public DividerItemDecoration(int color) {
        this(1, color);
    }
}
