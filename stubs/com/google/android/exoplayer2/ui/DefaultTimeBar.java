// Stand-in for ExoPlayer 2.9 (com.google.android.exoplayer:exoplayer-ui), not served in a matching version: only the members the app calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.CopyOnWriteArraySet;

/** A plain horizontal bar: played, buffered and remaining parts; dragging scrubs. */
public class DefaultTimeBar extends View implements TimeBar {
    private final CopyOnWriteArraySet<OnScrubListener> listeners = new CopyOnWriteArraySet<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long position;
    private long bufferedPosition;
    private long duration;
    private boolean scrubbing;

    /**
     * The attrs go only to View here; ExoPlayer's DefaultTimeBar also reads its styling
     * attributes, such as the played colour, whereas this stub draws with fixed colours.
     */
    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(OnScrubListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float top = getHeight() / 2f - 2;
        float bottom = top + 4;
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(0, top, width, bottom, paint);
        if (duration > 0) {
            paint.setColor(0xCCFFFFFF);
            canvas.drawRect(0, top, width * Math.min(1f, (float) bufferedPosition / duration), bottom, paint);
            paint.setColor(Color.WHITE);
            float x = width * Math.min(1f, (float) position / duration);
            canvas.drawRect(0, top, x, bottom, paint);
            canvas.drawCircle(x, getHeight() / 2f, 8, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0 || getWidth() == 0) {
            return false;
        }
        long scrubPosition = (long) (duration * Math.max(0f, Math.min(1f, event.getX() / getWidth())));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnScrubListener listener : listeners) {
                    listener.onScrubStart(this, scrubPosition);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    for (OnScrubListener listener : listeners) {
                        listener.onScrubMove(this, scrubPosition);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrubbing) {
                    scrubbing = false;
                    boolean canceled = event.getAction() == MotionEvent.ACTION_CANCEL;
                    for (OnScrubListener listener : listeners) {
                        listener.onScrubStop(this, scrubPosition, canceled);
                    }
                }
                break;
            default:
                break;
        }
        // Every touch point, including a cancelled drag, is written into position. ExoPlayer keeps
        // the drag point apart from the player position, so its thumb stays under the finger while
        // setPosition is called. Here a setPosition call mid-drag moves the thumb.
        setPosition(scrubPosition);
        return true;
    }
}
