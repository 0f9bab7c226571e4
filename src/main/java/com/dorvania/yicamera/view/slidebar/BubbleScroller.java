package com.dorvania.yicamera.view.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvania.yicamera.R;

/**
 * A vertical index of section titles along the view's right edge. Touching or dragging on the
 * index selects the section under the finger, shows its title in a round bubble to the left of
 * the finger, and reports to the ScrollerListener. The view should be wider than the index so the
 * bubble has room; touches that start left of the index are not taken, so they reach the views
 * underneath.
 */
public class BubbleScroller extends View {

    private SectionScrollAdapter sectionScrollAdapter;
    private ScrollerListener scrollerListener;
    /**
     * -1 when no section is selected.
     */
    private int selectedSection = -1;
    private boolean touching = false;
    private float touchY;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubbleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indexWidth;
    private final float maxSectionHeight;
    private final float bubbleRadius;

    public BubbleScroller(Context context) {
        this(context, null);
    }

    public BubbleScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indexWidth = getResources().getDimension(R.dimen.baseui_scroller_index_width);
        maxSectionHeight = getResources().getDimension(R.dimen.baseui_scroller_section_height);
        bubbleRadius = getResources().getDimension(R.dimen.baseui_scroller_bubble_radius);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.baseui_scroller_text_size));
        textPaint.setColor(getResources().getColor(R.color.baseui_scroller_text));
        selectedPaint.set(textPaint);
        selectedPaint.setColor(getResources().getColor(R.color.baseui_scroller_selected));
        selectedPaint.setFakeBoldText(true);
        bubblePaint.setColor(getResources().getColor(R.color.baseui_scroller_selected));
        bubbleTextPaint.setTextAlign(Paint.Align.CENTER);
        bubbleTextPaint.setTextSize(getResources().getDimension(R.dimen.baseui_scroller_bubble_text_size));
        bubbleTextPaint.setColor(getResources().getColor(R.color.baseui_scroller_bubble_text));
    }

    public void setScrollerListener(ScrollerListener scrollerListener) {
        this.scrollerListener = scrollerListener;
    }

    public void setSectionScrollAdapter(SectionScrollAdapter sectionScrollAdapter) {
        this.sectionScrollAdapter = sectionScrollAdapter;
        invalidate();
    }

    /**
     * Highlights the section at this index. An index outside the adapter's sections, such as -1,
     * highlights none. The listener is not called.
     */
    public void setSelectedSection(int sectionPosition) {
        selectedSection = sectionPosition;
        invalidate();
    }

    private int getSectionCount() {
        return sectionScrollAdapter == null ? 0 : sectionScrollAdapter.getSectionCount();
    }

    /**
     * Each section is as tall as an equal share of the height, but no taller than
     * baseui_scroller_section_height; the index is centred vertically.
     */
    private float getSectionHeight() {
        int count = getSectionCount();
        if (count == 0) {
            return 0;
        }
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(available / count, maxSectionHeight);
    }

    private float getIndexTop() {
        float available = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (available - getSectionHeight() * getSectionCount()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getSectionCount();
        if (count == 0) {
            return;
        }
        float sectionHeight = getSectionHeight();
        float top = getIndexTop();
        float centerX = getWidth() - getPaddingRight() - indexWidth / 2;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineOffset = sectionHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < count; i++) {
            Paint paint = i == selectedSection ? selectedPaint : textPaint;
            canvas.drawText(sectionScrollAdapter.fromSectionIndex(i).getTitle(), centerX,
                    top + i * sectionHeight + baselineOffset, paint);
        }
        if (touching && selectedSection >= 0 && selectedSection < count) {
            // The bubble stays inside the view vertically and sits left of the index.
            float bubbleX = getWidth() - getPaddingRight() - indexWidth - bubbleRadius;
            float bubbleY = Math.max(bubbleRadius, Math.min(touchY, getHeight() - bubbleRadius));
            canvas.drawCircle(bubbleX, bubbleY, bubbleRadius, bubblePaint);
            Paint.FontMetrics bfm = bubbleTextPaint.getFontMetrics();
            canvas.drawText(sectionScrollAdapter.fromSectionIndex(selectedSection).getTitle(), bubbleX,
                    bubbleY - (bfm.ascent + bfm.descent) / 2, bubbleTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getSectionCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (count == 0 || event.getX() < getWidth() - getPaddingRight() - indexWidth) {
                    return false;
                }
                touching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touching) {
                    scrollTo(event.getY());
                }
                return touching;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touching) {
                    return false;
                }
                touching = false;
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP && scrollerListener != null) {
                    scrollerListener.onSectionSelected(selectedSection);
                }
                return true;
            default:
                return touching;
        }
    }

    /**
     * Selects the section under y (clamped to the first and last) and reports how far into it y
     * lies.
     */
    private void scrollTo(float y) {
        int count = getSectionCount();
        float sectionHeight = getSectionHeight();
        if (sectionHeight <= 0) {
            return;
        }
        float position = (y - getIndexTop()) / sectionHeight;
        int section = (int) Math.floor(position);
        float offset = position - section;
        if (section < 0) {
            section = 0;
            offset = 0f;
        } else if (section >= count) {
            section = count - 1;
            offset = 1f;
        }
        touchY = y;
        selectedSection = section;
        invalidate();
        if (scrollerListener != null) {
            scrollerListener.onSectionScrolled(offset, section);
        }
    }
}
