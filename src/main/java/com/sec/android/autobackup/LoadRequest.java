/*
 * Pairs an image path with the ImageView meant to show its thumbnail.
 */
package com.sec.android.autobackup;

import android.widget.ImageView;

class LoadRequest {
    String path;
    ImageView view;
}
