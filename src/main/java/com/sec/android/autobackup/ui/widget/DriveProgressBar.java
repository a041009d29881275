/*
 * Draws a drive gauge in bands from the bottom up. Progress is amber, secondary progress is a pink
 * band directly above it, and the rest is left untouched. Each band is cut as a row slice from the
 * scaled background, tinted with a SRC_IN filter and drawn in place. A device icon is then
 * stretched over the whole view. Both values are percentages stored by the setters and read by
 * onDraw.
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
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.sec.android.autobackup.R;
import com.sec.android.autobackup.utils.LogUtil;

/**
 * A Progress bar meant to display LocalStorageList data
 * This Class also draws background image for E External Storage(pen drive)
 */
public class DriveProgressBar extends ProgressBar {

    private static final String logTag = DriveProgressBar.class.getSimpleName();
    private Paint paint = new Paint();
    private int progress;
    private Bitmap backgroundBitmap;
    private Bitmap scaledBitmap;
    /**
     * Read by onDraw to size the pink band that sits above the amber one.
     */
    private int secondaryProgress;

    public DriveProgressBar(Context context) {
        this(context, null);
        paint.setColor(Color.GREEN);
    }

    public DriveProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pendrive_backup_img_bg).copy(
                Config.ARGB_8888, true);
        progress = this.getProgress();
        secondaryProgress = this.getSecondaryProgress();
    }

    protected synchronized void onDraw(Canvas canvas) {
        int d = 30;
        int x;
        int y;
        int totalWidth = getWidth();
        int totalHeight = getHeight();
        int emptyHeight;

        if (scaledBitmap == null || scaledBitmap.getWidth() != totalWidth || scaledBitmap.getHeight() != totalHeight)
            scaledBitmap = Bitmap.createScaledBitmap(backgroundBitmap, this.getWidth(), this.getHeight(), true);

        x = (int) (this.getWidth() * 0.15);
        y = (int) (this.getWidth() * 0.86);
        d = (d * this.getHeight()) / 100;

        ColorFilter cf = new PorterDuffColorFilter(Color.parseColor("#ffc100"), Mode.SRC_IN);
        paint.setColorFilter(cf);

        LogUtil.d(logTag, "mProgress" + progress + "totalHeight" + totalHeight);

        // For example, a height of 200 with progress 40 gives emptyHeight = 120, so amber covers
        // rows 120 to 199.
        emptyHeight = totalHeight * ((100 - progress)) / 100;
        // At progress 0, emptyHeight equals totalHeight and nothing is drawn.
        if ((emptyHeight) < totalHeight) {
            Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, emptyHeight, totalWidth, totalHeight
                    - emptyHeight);
            canvas.drawBitmap(croppedBitmap, 0, emptyHeight, paint);
        }

        cf = new PorterDuffColorFilter(Color.parseColor("#ea1460"), Mode.SRC_IN);
        paint.setColorFilter(cf);

        // The band's top is computed from the combined percentage. With secondary 25, bandTop =
        // 200 * 35 / 100 = 70, and pink covers rows 70 to 119.
        int bandTop = totalHeight * ((100 - (progress + secondaryProgress))) / 100;
        LogUtil.d(logTag, "mSecondaryProgress" + secondaryProgress + "emptyHeight" + emptyHeight);
        // The band is skipped when secondary is 0 (bandTop equals emptyHeight) or when the two
        // values sum past 100 (bandTop turns negative).
        if (((bandTop) >= 0) && ((emptyHeight) > bandTop) && ((emptyHeight) <= totalHeight)) {
            Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, bandTop, totalWidth, emptyHeight
                    - bandTop);
            canvas.drawBitmap(croppedBitmap, 0, bandTop, paint);
        }

        // The icon is drawn over the tinted bands at full view size.
        Drawable backGround = getResources().getDrawable(R.drawable.storage_device_icon);
        if (backGround != null) {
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
        // Stored before the redraw request so onDraw sees the new band.
        this.secondaryProgress = secondaryProgress;
        invalidateView();
        super.setSecondaryProgress(secondaryProgress);
    }
}
