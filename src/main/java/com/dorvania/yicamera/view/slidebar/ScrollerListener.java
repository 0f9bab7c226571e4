package com.dorvania.yicamera.view.slidebar;

/**
 * Reports a finger moving over a BubbleScroller's section index.
 */
public interface ScrollerListener {
    /**
     * Called while the finger moves. positionOffset is how far into the section the finger is,
     * from 0 at its top to 1 at its bottom.
     */
    void onSectionScrolled(float positionOffset, int sectionPosition);

    /**
     * Called once when the finger lifts, with the section it lifted on.
     */
    void onSectionSelected(int sectionPosition);
}
