package com.samsung.android.graphics.spr;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the phone maker's vector drawable, which this host lacks. No drawable on this
 * host is one.
 */
public abstract class SemPathRenderingDrawable extends Drawable {
    public abstract Bitmap getBitmap();
}
