/*
 * Draws a storage gauge. A fill image is scaled into an inset area and split at the progress
 * height into an amber lower slice and a light grey upper slice, and the background image is drawn
 * over both. setProgress stores the value in a field that onDraw reads, then asks for a redraw.
 * onDraw treats that value as a percentage from 0 to 100 and never consults the max set through
 * setMax.
 */
package com.sec.android.autobackup.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

import com.sec.android.autobackup.R;

/**
 * A Progress bar meant to display ADBDrive Storage data
 * This Class also draws background image for ADBDrive
 */
public class ADBDriveProgressBar extends ProgressBar {

    private static final String logTag = ADBDriveProgressBar.class.getSimpleName();
    private Paint paint = new Paint();
    private int progress;
    private Bitmap backgroundBitmap;
    private Bitmap fillBitmap;
    /**
     * Copy of fillBitmap scaled to the current inset size. Both coloured slices are cropped from
     * it.
     */
    private Bitmap scaledBitmap;

    public ADBDriveProgressBar(Context context) {
        this(context, null);
        // Runs after the two-argument constructor has set white, so only this path ends with a
        // green paint colour.
        paint.setColor(Color.GREEN);
    }

    public ADBDriveProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);

        // copy() gives a mutable ARGB_8888 bitmap rather than the decoded one.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adb_pendrive_backup_img_bg).copy(
                Config.ARGB_8888, true);
        fillBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adb_pendrive_backup_img_bg_2).copy(
                Config.ARGB_8888, true);
        // Snapshot of the initial progress. Later values arrive only through setProgress.
        progress = this.getProgress();
    }

    protected synchronized void onDraw(Canvas canvas) {
        int totalWidth = getWidth();
        int totalHeight = getHeight();
        int effectiveWidth;
        int effectiveHeight;
        // The fill area starts 7/64 of the width from the left and is 57/64 wide, so it reaches
        // the right edge. For example, a width of 640 gives x = 70 and effectiveWidth = 570.
        int x = (7 * totalWidth) / 64;
        int y = (17 * totalWidth) / 122;

        effectiveWidth = (totalWidth * 57) / 64;
        // A height of 244 gives effectiveHeight = 244 * 105 / 122 = 210.
        effectiveHeight = (totalHeight * 105) / 122;

        // The scaled copy is built at the first draw and again whenever the size changes; other
        // draws reuse it.
        if (scaledBitmap == null || scaledBitmap.getWidth() != effectiveWidth
                || scaledBitmap.getHeight() != effectiveHeight)
            scaledBitmap = Bitmap.createScaledBitmap(fillBitmap, effectiveWidth, effectiveHeight, true);

        // SRC_IN keeps the slice's own shape and alpha but replaces its colour with amber.
        ColorFilter cf = new PorterDuffColorFilter(Color.parseColor("#ffc100"), Mode.SRC_IN);
        paint.setColorFilter(cf);

        Log.d(logTag, "mProgress" + progress + "effectiveHeight" + effectiveHeight);

        // Rows above this line count as empty. Multiplying before dividing keeps the precision:
        // with effectiveHeight 210 and progress 30, emptyHeight = 210 * 70 / 100 = 147, and the
        // amber slice covers rows 147 to 209.
        int emptyHeight = effectiveHeight * ((100 - progress)) / 100;

        Bitmap croppedBitmap = null;
        // Skipped at progress 0, where emptyHeight equals effectiveHeight and the filled slice
        // would have zero height.
        if ((emptyHeight != effectiveHeight) && ((emptyHeight) < effectiveHeight)) {
            croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, emptyHeight, effectiveWidth, effectiveHeight
                    - emptyHeight);
            // Drawing at y = emptyHeight keeps the slice at the same rows it was cut from.
            canvas.drawBitmap(croppedBitmap, x, emptyHeight, paint);
        }

        // The same paint is tinted light grey for the empty upper slice.
        cf = new PorterDuffColorFilter(Color.parseColor("#E5E5E5"), Mode.SRC_IN);
        paint.setColorFilter(cf);

        // Skipped at progress 100, where emptyHeight is 0 and the empty slice would have zero
        // height.
        if ((emptyHeight != 0) && ((emptyHeight) < effectiveHeight)) {
            croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, effectiveWidth, emptyHeight);
            canvas.drawBitmap(croppedBitmap, x, 0, paint);
        }

        // The background is drawn last, unscaled at the origin and with no paint, so it sits on
        // top of both slices and takes no tint.
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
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
        // onDraw reads this field rather than getProgress, so it must be set before the redraw is
        // requested.
        this.progress = progress;
        invalidateView();
        super.setProgress(progress);
    }
}
