// Stand-in for the wheel-picker library's WheelView: the current item with its neighbours, turned by dragging.
package Timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class WheelView extends View {
    private static final int VISIBLE = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
    private String[] items = new String[0];
    private int current;
    private float offset, lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().density);
    }

    void setItems(String[] items, float textSize) {
        this.items = items;
        if (textSize > 0) paint.setTextSize(textSize);
        current = Math.max(0, Math.min(current, items.length - 1));
        requestLayout();
        invalidate();
    }

    String getCurrentLabel() {
        return items.length == 0 ? "" : items[current];
    }

    public void addChangingListener(OnWheelChangedListener l) {
        listeners.add(l);
    }

    public int getCurrentItem() {
        return current;
    }

    /**
     * Indexes are clamped rather than wrapped, so this stub's wheel is never cyclic; listeners run
     * at once on the calling thread.
     */
    public void setCurrentItem(int index) {
        index = Math.max(0, Math.min(index, items.length - 1));
        if (index == current) return;
        int old = current;
        current = index;
        invalidate();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners)) l.onChanged(this, old, current);
    }

    private float itemHeight() {
        return paint.getTextSize() * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 0;
        for (String s : items) w = Math.max(w, paint.measureText(s));
        setMeasuredDimension(resolveSize((int) (w + itemHeight()), widthMeasureSpec),
                resolveSize((int) (itemHeight() * VISIBLE), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ih = itemHeight(), cy = getHeight() / 2f, cx = getWidth() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, cy - ih / 2, getWidth(), cy - ih / 2, paint);
        canvas.drawLine(0, cy + ih / 2, getWidth(), cy + ih / 2, paint);
        float baseline = (paint.descent() + paint.ascent()) / 2;
        for (int d = -VISIBLE / 2 - 1; d <= VISIBLE / 2 + 1; d++) {
            int i = current + d;
            if (i < 0 || i >= items.length) continue;
            paint.setColor(d == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(items[i], cx, cy + d * ih + offset - baseline, paint);
        }
    }

    /**
     * Dragging steps one item per item height of travel; this stub has no fling, scrolling
     * animation or snap, and release just drops the offset.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float ih = itemHeight();
                offset += ev.getY() - lastY;
                lastY = ev.getY();
                while (offset > ih / 2 && current > 0) {
                    offset -= ih;
                    setCurrentItem(current - 1);
                }
                while (offset < -ih / 2 && current < items.length - 1) {
                    offset += ih;
                    setCurrentItem(current + 1);
                }
                offset = Math.max(-ih / 2, Math.min(ih / 2, offset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
