package com.tools.filexplorer.greenfile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The storage bar: one coloured part per segment, each as wide as its share of all the sizes.
 */
public class SdcardUseView extends View {

    public static class Segment {
        int color;
        public float size;

        public Segment(int color, float size) {
            this.color = color;
            this.size = size;
        }
    }

    Segment[] segments = new Segment[0];
    final Paint paint = new Paint();

    public SdcardUseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be called off the UI thread: the bar is redrawn on it.
     */
    public void setSegments(Segment[] segments) {
        this.segments = segments;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (Segment segment : segments) {
            total += Math.max(segment.size, 0);
        }
        float left = 0;
        for (Segment segment : segments) {
            if (total <= 0) break;
            float width = getWidth() * Math.max(segment.size, 0) / total;
            paint.setColor(segment.color);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
            left += width;
        }
    }
}
