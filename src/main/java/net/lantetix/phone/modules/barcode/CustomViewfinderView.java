package net.lantetix.phone.modules.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.ViewfinderView;

//------------------- region of net.lantetix.phone.modules.barcode.CustomViewfinderView --------------

/**
 *
 * Custom implementation of ViewFinderView.
 *
 */
public class CustomViewfinderView extends ViewfinderView {

    /**
     * Constructor called by Android framework.
     *
     * @param context - context
     * @param attrs - attributes
     */
    public CustomViewfinderView(Context context, AttributeSet attrs)
    {
      super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Without a result bitmap the parent draws as usual; everything below this block runs only
        // while a result is being shown.
        if (resultBitmap == null) {
          // do default behavior when we have no results...
          if (super.laserColor == maskColor) {
            super.scannerAlpha = 0;
          }
          super.onDraw(canvas);
          return;
        }

        Rect frame = super.framingRect;

        // The darkened exterior is bounded by the canvas size, not by the frame.
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();

        // --- overridden
        super.paint.setColor(resultBitmap != null ? super.resultColor : super.maskColor);

        // Draw the exterior (i.e. outside the framing rect) darkened
        canvas.drawRect(0, 0, width, frame.top, super.paint);
        // The four bands tile everything outside frame and treat frame.right and frame.bottom as
        // inside it. For example, with bottom 400 the side bands end at 401 and the lower band
        // starts at 401.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, super.paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, super.paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, super.paint);

        // --- overridden
        canvas.drawBitmap(resultBitmap, null, frame, super.paint);

        // --- overridden
        drawResultPoints(canvas);
    }

    /**
     * Draw a rectangle around the result points.
     *
     * @param canvas
     */
    private void drawResultPoints(Canvas canvas) {

        // A non-null array must hold at least one point, because index 0 is read without a length
        // check.
        if (resultPoints == null) {
            return;
        }

        super.paint.setColor(Color.GREEN);
        super.paint.setStyle(Paint.Style.STROKE);
        super.paint.setStrokeWidth(2);

        float leftX = resultPoints[0].getX();
        float topY = resultPoints[0].getX();
        float rightX = resultPoints[0].getY();
        float bottomY = resultPoints[0].getY();
        for (int i = 1; i < resultPoints.length; i++) {
            if (resultPoints[i].getX() < leftX) leftX = resultPoints[i].getX();
            if (resultPoints[i].getX() > topY) topY = resultPoints[i].getX();
            if (resultPoints[i].getY() < rightX) rightX = resultPoints[i].getY();
            if (resultPoints[i].getY() > bottomY) bottomY = resultPoints[i].getY();
        }

        Rect frame = super.framingRect;
        leftX += frame.left - 20;
        topY += frame.left + 20;
        rightX += frame.top - 20;
        bottomY += frame.top + 20;

        canvas.drawRect(leftX, rightX, topY, bottomY, super.paint);

        // The paint is shared with the parent's drawing, so clearing the green stroke style here
        // keeps later fills from inheriting it.
        super.paint.reset();
    }

    /**
     * This setter redraws the view, but setResultBitmapNoOpacity does not. Setting the bitmap
     * first and the points last gives one redraw that shows both.
     */
    public void setResultPoints(ResultPoint[] resultPoints) {
        this.resultPoints = resultPoints;
        invalidate();
    }

    /**
     * Does not invalidate; the change appears on the next redraw, such as the one triggered by
     * setResultPoints.
     */
    public void setResultBitmapNoOpacity(Bitmap resultBitmap) {
        this.resultBitmap = resultBitmap;
    }

    /**
     * Transparent color; when the parent uses it, its alpha is reset before drawing.
     */
    private final int maskColor = android.support.v4.content.ContextCompat.getColor(getContext(), android.R.color.transparent);

    /**
     * Bitmap of the result
     */
    private Bitmap resultBitmap;

    /**
     * Result points to be drawn when we have a result.
     */
    private ResultPoint[] resultPoints;
}
