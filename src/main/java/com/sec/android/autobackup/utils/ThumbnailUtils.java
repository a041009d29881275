/*
 * Loads and caches small thumbnails for image, video or audio files, chosen by the file type
 * passed to the constructor. fetchDrawableOnThread answers from the in-memory LRU cache when it
 * can; otherwise it queues a request on a background HandlerThread. fetchDrawable builds the
 * bitmap from MediaStore, the platform video thumbnailer or album art, and caches it.
 * startThumbnailLoaderThread must run before fetchDrawableOnThread, because it creates the loader
 * handler. clearCache and closeCache change the shared cache on an AsyncTask thread; after
 * closeCache, cache reads miss and writes are dropped.
 */
package com.sec.android.autobackup.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.samsung.android.util.SemLog;
import com.sec.android.autobackup.R;
import com.sec.android.autobackup.ThumbnailItem;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailUtils {
    private static final String TAG = ThumbnailUtils.class.getSimpleName();
    private static final String THUMBNAIL_THREAD_NAME = "userdetail_thumbnail_load_thread";
    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_CLOSE = 1;
    /**
     * Album art is addressed by appending the numeric album id to this base URI in
     * createAudioThumbnail.
     */
    private static final Uri ALBUM_ART_CONTENT_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * getAlbumId reads column 0 of this projection, so album_id must stay first.
     */
    private static final String[] ALBUM_ID_PROJECTION = new String[]{ "album_id", "_data" };
    private static final String ALBUM_ID_SELECTION = MediaStore.Audio.Media.DATA + "=?";
    /**
     * Passed as the maximum size of the BitmapLruCache; how entries are sized is decided by that
     * class.
     */
    private static final int CACHE_SIZE = 10 * 1024 * 1024;
    ThumbnailDisplayHandler mUiUpdateHandler;
    LruCache mThumbnailCache;
    private ThumbnailLoadHandler mThumbnailLoaderHandler;
    private HandlerThread mThumbnailLoaderThread;
    /**
     * Target edge length in pixels, read from resources in the constructor and used only when
     * downsampling audio album art.
     */
    private int mThumbnailSize;
    /**
     * Selects the thumbnail source in fetchDrawable; values outside 0 to 2 make fetchDrawable
     * return null.
     */
    private int mFileType;
    private Context mContext;

    public ThumbnailUtils(final Context ctx, final int type) {
        this.mThumbnailSize = 0;
        this.mThumbnailCache = new BitmapLruCache(this, CACHE_SIZE);
        this.mContext = ctx;
        this.mFileType = type;
        // The initial zero assignment is always overwritten here with the resource dimension.
        this.mThumbnailSize = this.mContext.getResources().getDimensionPixelSize(R.dimen.thumb_nail_icon_size);
    }

    public void startThumbnailLoaderThread() {
        // The file type is appended to the thread name, so instances with different types get
        // distinct thread names.
        this.mThumbnailLoaderThread = new HandlerThread(THUMBNAIL_THREAD_NAME + mFileType);
        this.mThumbnailLoaderThread.start();
        final Looper looper = this.mThumbnailLoaderThread.getLooper();
        // getLooper waits for the started thread and returns null if the thread is no longer
        // alive; in that case the load handler stays null.
        if (looper != null) {
            this.mThumbnailLoaderHandler = new ThumbnailLoadHandler(this, looper);
        }
        this.mUiUpdateHandler = new ThumbnailDisplayHandler(this);
    }

    public void stopThumbnailLoaderThread() {
        if (this.mThumbnailLoaderThread != null) {
            // quitSafely lets messages that are already due finish, then stops the looper and
            // discards later ones.
            this.mThumbnailLoaderThread.quitSafely();
        }
    }

    final void addBitmapToCache(final String path, final Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return;
        }

        // Only the first bitmap stored for a path is kept; later puts for the same path are
        // ignored. The field is read once, since closeCache may clear it meanwhile.
        final LruCache cache = this.mThumbnailCache;
        if (cache != null && cache.get(path) == null) {
            cache.put(path, bitmap);
        }
    }

    final Bitmap getBitmapFromMemCache(final String path) {
        // The field is copied to a local, so a concurrent closeCache cannot null it between the
        // check and the get.
        final LruCache cache = this.mThumbnailCache;
        if (cache != null) {
            final Bitmap bitmap = (Bitmap)cache.get(path);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public void closeCache() {
        new CacheAsyncTask(this).execute(ThumbnailUtils.MESSAGE_CLOSE);
    }

    public void clearCache() {
        new CacheAsyncTask(this).execute(ThumbnailUtils.MESSAGE_CLEAR);
    }

    final Bitmap fetchDrawable(final String filePath) {
        Bitmap bitmap = null;
        // The type is checked before the cache lookup, so an unsupported type never returns a
        // cached bitmap.
        if (this.mFileType < 0 || this.mFileType > 2) {
            return bitmap;
        }
        bitmap = this.getBitmapFromMemCache(filePath);
        if (bitmap != null) {
            return bitmap;
        }
        SemLog.secD(TAG, "thumbnail url:" + filePath);
        // 0 = image, 1 = video, 2 = audio
        switch (mFileType) {
            default: {
                break;
            }
            case 0: {
                bitmap = this.createImageThumbnail(filePath);
                break;
            }
            case 1: {
                try {
                    // Out-of-memory while decoding the video frame is caught, leaving bitmap null
                    // so that nothing is cached.
                    bitmap = android.media.ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MICRO_KIND);
                }
                catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                bitmap = this.createAudioThumbnail(filePath);
                break;
            }
        }
        // Only successful results are cached, so a failed path is retried on the next call.
        if (bitmap != null) {
            this.addBitmapToCache(filePath, bitmap);
        }
        return bitmap;
    }

    final void setThumbnail(final Bitmap bitmap, final ImageView imageView, final ImageView secondaryImageView, final boolean isSelectable) {
        // A null bitmap leaves both views untouched; the secondary view is only made visible,
        // never hidden.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            if (isSelectable) {
                secondaryImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void fetchDrawableOnThread(final ThumbnailItem callback, final ImageView imageView, final ImageView secondaryImageView, final boolean isSelectable)
    {
        final String imagePath = callback.getPath();
        // On a cache hit the views and the item are updated synchronously on the caller's thread.
        final Bitmap bitmap = this.getBitmapFromMemCache(imagePath);
        if (bitmap != null) {
            this.setThumbnail(bitmap, imageView, secondaryImageView, isSelectable);
            callback.setThumbnail(bitmap);
        }
        else {
            final ThumbnailRequest request = new ThumbnailRequest();
            request.callback = callback;
            request.imagePath = imagePath;
            request.imageView = imageView;
            // A null secondary view marks the request as not selectable.
            request.secondaryImageView = (isSelectable ? secondaryImageView : null);
            // The requested path is stored as the view's tag.
            imageView.setTag(imagePath);
            // Posting at the front of the queue makes the newest request run before older pending
            // ones. This needs startThumbnailLoaderThread to have been called first.
            this.mThumbnailLoaderHandler.sendMessageAtFrontOfQueue(this.mThumbnailLoaderHandler.obtainMessage(0, request));
        }
    }

    /**
     * Returns 0 when the cursor is null or no audio row matches the path; createAudioThumbnail
     * treats 0 as no album art.
     */
    private long getAlbumId(final String path, final ContentResolver contentResolver) {
        final String[] args = { path };
        final Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ThumbnailUtils.ALBUM_ID_PROJECTION, ThumbnailUtils.ALBUM_ID_SELECTION, args, null);
        long albumId = 0L;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    albumId = cursor.getLong(0);
                }
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return albumId;
    }

    private Bitmap createImageThumbnail(final String path) {
        final BitmapFactory.Options bitmapFactoryOptions = this.getInitialBitmapFactoryOptions();
        final ContentResolver contentResolver = this.mContext.getContentResolver();
        Bitmap thumbnail = null;
        Cursor cursor = null;
        try {
            // The image row is looked up by its stored file path. Only its _id is used, to request
            // the MediaStore micro thumbnail.
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data= ? COLLATE LOCALIZED", new String[] { path }, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                final long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                try {
                    thumbnail = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, imageId, MediaStore.Images.Thumbnails.MICRO_KIND, bitmapFactoryOptions);
                }
                catch (OutOfMemoryError e) {
                    SemLog.d(ThumbnailUtils.TAG, "createImageThumbnail OutOfMemoryError : " + e.getMessage());
                    e.printStackTrace();
                    thumbnail = null;
                }
            }
            else {
                thumbnail = null;
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        catch (Exception ex) {
            SemLog.d(ThumbnailUtils.TAG, "createImageThumbnail  exception : " + ex.getMessage());
            ex.printStackTrace();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return thumbnail;
    }

    private Bitmap createAudioThumbnail(final String path) {
        Bitmap thumbnail = null;
        final long albumId = this.getAlbumId(path, this.mContext.getContentResolver());
        if (albumId == 0L) {
            return thumbnail;
        }
        final Uri albumArtUri = ContentUris.withAppendedId(ThumbnailUtils.ALBUM_ART_CONTENT_URI, albumId);
        if (albumArtUri == null) {
            return thumbnail;
        }
        ParcelFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = this.mContext.getContentResolver().openFileDescriptor(albumArtUri, "r");
            SemLog.secE(ThumbnailUtils.TAG, "createAudioThumbnail uri is " + albumArtUri);
            if (fileDescriptor == null) {
                if (fileDescriptor != null) {
                    try {
                        fileDescriptor.close();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                return thumbnail;
            }
            // The same options object is used twice: the first decode, in bounds-only mode, fills
            // outWidth and outHeight; getResizedBitmapFactoryOptions then sets a sample size and
            // clears bounds-only mode for the real decode.
            final BitmapFactory.Options initialBitmapFactoryOptions = this.getInitialBitmapFactoryOptions();
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, initialBitmapFactoryOptions);
            thumbnail = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, this.getResizedBitmapFactoryOptions(initialBitmapFactoryOptions, this.mThumbnailSize));
        }
        catch (FileNotFoundException | IllegalStateException ex) {
            ex.printStackTrace();
        }
        finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return thumbnail;
    }

    private BitmapFactory.Options getInitialBitmapFactoryOptions() {
        final BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapFactoryOptions.inDither = false;
        // With inJustDecodeBounds set, a decode only measures the image and returns no pixels.
        bitmapFactoryOptions.inJustDecodeBounds = true;
        return bitmapFactoryOptions;
    }

    private BitmapFactory.Options getResizedBitmapFactoryOptions(final BitmapFactory.Options bitmapFactoryOptions, final int n) {
        // The sample size is the largest power of two not exceeding largest edge divided by n,
        // with 4 as the floor. For example, 1000x800 with n=100 gives log(0.1)/log(0.5) of about
        // 3.32, floor 3, 2^3 = 8, so 8. An image of 150x150 with n=100 is under 2n on both edges,
        // so it gets 4.
        if (bitmapFactoryOptions.outWidth >= n * 2 || bitmapFactoryOptions.outHeight >= n * 2) {
            bitmapFactoryOptions.inSampleSize = Math.max(4, (int)Math.pow(2.0, (int)Math.floor(Math.log(n / (double)Math.max(bitmapFactoryOptions.outWidth, bitmapFactoryOptions.outHeight)) / Math.log(0.5))));
        }
        else {
            bitmapFactoryOptions.inSampleSize = 4;
        }
        bitmapFactoryOptions.inJustDecodeBounds = false;
        return bitmapFactoryOptions;
    }

    public static class CacheAsyncTask extends AsyncTask
    {
        final ThumbnailUtils owner;

        protected CacheAsyncTask(final ThumbnailUtils owner) {
            super();
            this.owner = owner;
        }

        @Override
        protected Void doInBackground(final Object... params) {
            switch ((int)params[0]) {
                default: {
                    break;
                }
                case ThumbnailUtils.MESSAGE_CLEAR: {
                    if (this.owner.mThumbnailCache != null) {
                        // Clearing empties the cache but keeps it, so caching continues
                        // afterwards.
                        this.owner.mThumbnailCache.evictAll();
                        break;
                    }
                    break;
                }
                case ThumbnailUtils.MESSAGE_CLOSE: {
                    // Closing drops the cache reference itself, so from then on addBitmapToCache
                    // ignores puts and every lookup misses.
                    this.owner.mThumbnailCache = null;
                    break;
                }
            }
            return null;
        }
    }
}
