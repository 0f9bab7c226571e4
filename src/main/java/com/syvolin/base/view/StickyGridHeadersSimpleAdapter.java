package com.syvolin.base.view;

/**
 * The adapter of a StickyGridHeadersGridView (StickyHeaderAdapter) under the name the face lists
 * implement.
 */
public interface StickyGridHeadersSimpleAdapter extends StickyHeaderAdapter {
}
