/*
 * Draws a device-shaped storage gauge. It finds the flat-coloured screen region of the scaled
 * background image by walking outward from the image centre. It fills that region light grey, then
 * paints an amber bar rising from the bottom in proportion to progress, then draws the background
 * drawable over both. setProgress stores the percentage in a field read by onDraw, and setMax and
 * setSecondaryProgress only trigger redraws.
 */
package com.sec.android.autobackup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sec.android.autobackup.R;

/**
 * A Progress bar meant to display Device Storage data
 * This Class also draws background image for device
 */
public class DeviceProgressBar extends ProgressBar {

    private Paint paint = new Paint();
    private int progress;
    private Bitmap backgroundBitmap;
    private Bitmap scaledBitmap;

    public DeviceProgressBar(Context context) {
        this(context, null);
        paint.setColor(Color.GREEN);
    }

    public DeviceProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.phonestorage_img_bg).copy(
                Config.ARGB_8888, true);
        progress = this.getProgress();
    }

    protected synchronized void onDraw(Canvas canvas) {

        int left;
        int right;
        int top;
        int bottom;
        int totalWidth = getWidth();
        int totalHeight = getHeight();
        float floatLeft;
        float floatRight;
        float floatTop;
        float floatBottom;
        Rect emptyRect;
        RectF fillRect;

        Point mPoint = new Point();

        // The scaled copy is rebuilt whenever the view size changes. It is used only for sampling
        // pixel colours, never drawn.
        if (scaledBitmap == null || scaledBitmap.getWidth() != totalWidth || scaledBitmap.getHeight() != totalHeight)
            scaledBitmap = Bitmap.createScaledBitmap(backgroundBitmap, this.getWidth(), this.getHeight(), true);

        mPoint.x = totalWidth / 2;
        mPoint.y = totalHeight / 2;

        // The colour at the centre defines the region; each edge is where that colour stops.
        int color = scaledBitmap.getPixel(mPoint.x, mPoint.y);

        // The search starts 10% in from each side and only moves outward. For example, a width of
        // 200 gives starting points left = 20 and right = 180.
        left = (int) (totalWidth * 0.1);
        right = (int) (totalWidth * 0.9);
        top = (int) (totalHeight * 0.1);
        bottom = (int) (totalHeight * 0.9);

        // left edge

        while (left > 0) {
            // Steps one pixel at a time along the centre row until the colour differs or column 0
            // is reached.
            if (scaledBitmap.getPixel(left - 1, mPoint.y) == color) {
                left--;
            } else
                break;
        }

        // right edge

        while (right < totalWidth - 1) {
            // Stops at the last column, totalWidth - 1, so getPixel never reads past the bitmap.
            if (scaledBitmap.getPixel(right + 1, mPoint.y) == color) {
                right++;
            } else
                break;
        }

        // top edge

        while (top > 0) {
            // The vertical searches sample along the centre column.
            if (scaledBitmap.getPixel(mPoint.x, top - 1) == color) {
                top--;
            } else
                break;
        }

        // bottom edge

        while (bottom < totalHeight - 1) {
            if (scaledBitmap.getPixel(mPoint.x, bottom + 1) == color) {
                bottom++;
            } else
                break;
        }

        // Only the horizontal bounds are widened, by 4 pixels on each side; top and bottom stay
        // where the search stopped.
        left = left - 4;
        right = right + 4;

        paint.setColor(Color.parseColor("#E5E5E5")); // Fill color remaining 

        floatLeft = left;
        floatTop = top;
        floatRight = right;
        floatBottom = bottom;

        // Height of the empty part. With top 20, bottom 380 and progress 25, it is 360 * 75 / 100
        // = 270, so amber covers 290 to 380.
        float height = (float) ((floatBottom - floatTop) * (100 - progress) / 100.0);
        emptyRect = new Rect(left, top, right, bottom);
        // The whole region is painted grey first, and the amber rectangle then covers its lower
        // part.
        canvas.drawRect(emptyRect, paint);

        paint.setColor(Color.parseColor("#ffc100"));
        fillRect = new RectF(floatLeft, floatTop + height, floatRight, floatBottom);
        canvas.drawRect(fillRect, paint);

        // Draws the drawable resource, not the cached bitmap, stretched to the view bounds over
        // the bars.
        Drawable backGround = getResources().getDrawable(R.drawable.phonestorage_img_bg);
        if (backGround != null) { // Background
            backGround.setBounds(0, 0, totalWidth, totalHeight);
            backGround.draw(canvas);
        }
    }

    protected void invalidateView() {
        invalidate();
    }

    @Override
    public synchronized void setMax(int max) {
        invalidateView();
        super.setMax(max);
    }

    @Override
    public synchronized void setProgress(int progress) {
        this.progress = progress;
        invalidateView();
        super.setProgress(progress);
    }

    @Override
    public synchronized void setSecondaryProgress(int secondaryProgress) {
        // The secondary value is not stored or drawn here; it only causes a redraw.
        invalidateView();
        super.setSecondaryProgress(secondaryProgress);
    }
}
