/*
 * One thumbnail job passed between the load and display handlers: path, views, callback.
 */
package com.sec.android.autobackup.utils;

import android.widget.ImageView;

import com.sec.android.autobackup.ThumbnailItem;

class ThumbnailRequest {

    String imagePath = "";

    ThumbnailItem callback = null;

    ImageView imageView = null;

    ImageView secondaryImageView = null;

}
