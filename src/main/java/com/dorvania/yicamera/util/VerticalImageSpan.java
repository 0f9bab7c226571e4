/*
 * Image span that places its drawable on a text line by the chosen alignment. getSize reshapes the
 * line's font metrics around the drawable so the line makes room for it, and draw translates the
 * canvas to the computed spot.
 */
package com.dorvania.yicamera.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {
    public VerticalImageSpan(Context context, int resourceId, int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Default is bottom alignment, where the drawable's bottom meets the line bottom; baseline
        // alignment lifts it by the descent.
        int transY = (bottom - drawable.getBounds().bottom);
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= fm.descent;
        } else if (mVerticalAlignment == ALIGN_CENTER) {
            // Center alignment takes the middle of the glyph box, (y + ascent + y + descent) / 2,
            // minus half the bounds bottom: y 40, ascent -30 and descent 8 give 29, so a 20-pixel
            // drawable starts at 19.
            transY = (fm.descent + y + (y + fm.ascent)) / 2 - drawable.getBounds().bottom / 2;
        }
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int halfDrHeight = (rect.bottom - rect.top) / 2;
            int quarterFontHeight = fontHeight / 4;
            int descent = halfDrHeight - quarterFontHeight;

            // Example: a 24-pixel drawable and a 20-pixel font give half 12 and quarter 5, so top
            // and ascent become -17 and bottom and descent 7, and the line spans the drawable's 24
            // pixels around the baseline.
            fm.top = fm.ascent = -(halfDrHeight + quarterFontHeight);
            fm.bottom = descent;
            fm.descent = descent;
        }
        // Width is the drawable's right bound, which equals its width when its bounds start at 0.
        return rect.right;
    }
}
