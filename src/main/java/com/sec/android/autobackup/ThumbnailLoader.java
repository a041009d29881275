/*
 * Loads image thumbnails away from the UI thread and keeps them in a BitmapCache. display shows a
 * cached bitmap at once, or clears the view and posts a LoadRequest to a HandlerThread. There
 * ThumbnailLoadHandler decodes the image through loadThumbnail and stores it in the cache.
 * ResultHandler then sets the bitmap on the main thread if the view still wants that path. start
 * must run before display, and both handlers read the cache field, which may be null.
 */
package com.sec.android.autobackup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore.Images.Thumbnails;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailLoader {

    private Context context;
    protected Resources resources;
    private HandlerThread loaderThread;
    private ThumbnailLoadHandler loadHandler;
    ResultHandler resultHandler;
    /**
     * May be null, in which case decoded bitmaps are discarded and never shown.
     */
    BitmapCache cache;

    public ThumbnailLoader(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    /**
     * Rounds the raw factor up to a power of two when it is 8 or less, and up to a multiple of 8
     * above that: a raw 3 becomes 4, and a raw 10 becomes (10+7)/8*8 = 16.
     */
    private static int calculateSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = calculateRawSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8)
            for (roundedSize = 1; roundedSize < initialSize; roundedSize <<= 1);
        else
            roundedSize = (initialSize + 7) / 8 * 8;
        return roundedSize;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels;
     * upperBound is the largest that keeps both sides at least minSideLength; -1 turns a limit
     * off. When the two clash, the pixel limit wins: for 4000x3000 with 320 and 129600, lowerBound
     * = ceil(sqrt(12e6/129600)) = 10 and upperBound = min(12, 9) = 9, so the result is 10.
     */
    private static int calculateRawSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));

        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When both limits can be met, the side limit's larger factor is used: 3200x3200 gives a
        // lowerBound of 9 and an upperBound of 10, so the result is 10.
        if (upperBound >= lowerBound) {
            if (maxNumOfPixels == -1 && minSideLength == -1)
                return 1;
            else if (minSideLength != -1)
                return upperBound;
        }
        return lowerBound;
    }

    /**
     * Produces a square thumbnail, 320x320 for MINI_KIND and 96x96 for MICRO_KIND, from a
     * sample-reduced decode; other kinds come back sampled but not cropped. A null path or
     * unreadable bounds give null, and IO or out-of-memory errors are printed and leave bm null.
     */
    public static Bitmap decodeThumbnail(String path, int kind) {
        Bitmap bm = null;
        boolean miniThumb = (kind == Thumbnails.MINI_KIND);

        int width = (miniThumb) ? 320 : 96;
        int maxPixels = (miniThumb) ? 360 * 360 : 160 * 120;

        if(path!=null) {
            // the embedded EXIF thumbnail is only tried for DCF files
            String[] parts = path.split("\\.");
            if (parts[parts.length - 1].equalsIgnoreCase("DCF"))
                bm = decodeExifThumbnail(path, width, maxPixels);
        	
        	if(bm==null) {
	            try (FileInputStream stream = new FileInputStream(path)) {
	                FileDescriptor fd = stream.getFD();
	                Options options = new Options();
	                options.inSampleSize = 1;
	                // The first pass reads only the dimensions, so the sample size is known before
	                // any pixels are allocated.
	                options.inJustDecodeBounds = true;
	                BitmapFactory.decodeFileDescriptor(fd, null, options);
	                if (options.mCancel || options.outWidth == -1
	                        || options.outHeight == -1) {
	                    return null;
	                }
	                options.inSampleSize = calculateSampleSize(options, width, maxPixels);
	                options.inJustDecodeBounds = false;
	                options.inDither = false;
	                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
	                bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
	            }
	            catch (FileNotFoundException ex) {
	                ex.printStackTrace();
	            }
	            catch (IOException ex) {
	                ex.printStackTrace();
	            }
	            catch (OutOfMemoryError ex) {
	                ex.printStackTrace();
	            }
	        }

            if(kind == Thumbnails.MICRO_KIND) {
            	// Crops and scales to a centred square; OPTIONS_RECYCLE_INPUT lets the sampled
            	// intermediate bitmap be recycled.
            	bm = ThumbnailUtils.extractThumbnail(bm, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            } else if(kind == Thumbnails.MINI_KIND) {
            	bm = ThumbnailUtils.extractThumbnail(bm, 320, 320, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
        }
        
        return bm;
    }
    
    /**
     * Decodes either the EXIF thumbnail or the full file, whichever is wider after sampling, with
     * a tie going to the thumbnail. A 160x120 thumbnail samples at 1, giving 160, while a
     * 4000x3000 file samples at 16, giving 250, so the file is decoded.
     */
    private static Bitmap decodeExifThumbnail(String path, int width, int maxPixels) {
    	Bitmap bm = null;
    	
    	byte[] thumbByte = null;
    	if(path!=null) {
    		try {
                ExifInterface exif = new ExifInterface(path);
                if(exif!=null) {
                	thumbByte = exif.getThumbnail();
                }
	        }
	        catch(IOException e) {
	            e.printStackTrace();
	        }
	        
	        Options options = null;
	        Options thumbOptions = new Options();
	        int minSide = 0;
	        if(thumbByte!=null) {
		        thumbOptions.inJustDecodeBounds = true;
		        BitmapFactory.decodeByteArray(thumbByte, 0, thumbByte.length, thumbOptions);
		        thumbOptions.inSampleSize = calculateSampleSize(thumbOptions, width, maxPixels);
		        minSide = thumbOptions.outWidth / thumbOptions.inSampleSize;
	        }
	        
	        Options fileOptions = new Options();
	        fileOptions.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, fileOptions);
	        fileOptions.inSampleSize = calculateSampleSize(fileOptions, width, maxPixels);
	        int fileMinSide = (fileOptions.outWidth / fileOptions.inSampleSize);
	        if(thumbByte == null || minSide < fileMinSide) {
	        	options = fileOptions;
	        	thumbByte = null; //JPEG source which will be decoded.
	        } else {
	        	options = thumbOptions;
	        }
	        
	        if(thumbByte!=null) {
	            options.inJustDecodeBounds = false;
	        	bm = BitmapFactory.decodeByteArray(thumbByte, 0, thumbByte.length, options);
	        } else {
	            options.inJustDecodeBounds = false;
	        	bm = BitmapFactory.decodeFile(path, options);
	        }
    	}
    	return bm;
    }

    /**
     * Creates the background thread and both handlers; display posts to loadHandler, so this call
     * has to come first.
     */
    public void start() {
        loaderThread = new HandlerThread("thumbnail_load_thread");
        loaderThread.start();
        Looper looper = loaderThread.getLooper();
        if (looper != null)
            loadHandler = new ThumbnailLoadHandler(this, looper);
        resultHandler = new ResultHandler(this);
    }

    /**
     * quitSafely lets messages already due finish, and requests posted afterwards are not
     * processed.
     */
    public void stop() {
        if (loaderThread != null)
            loaderThread.quitSafely();
    }

    /**
     * The tag is set before any other step so that ResultHandler can reject results for views
     * rebound since. A miss or a recycled bitmap clears the view to transparent and posts to the
     * front of the queue, so the newest request is decoded first.
     */
    public void display(String path, ImageView view) {
        if (path == null)
            return;

        Bitmap bitmap = null;
        if (cache != null)
            bitmap = cache.getBitmap(path);

        view.setTag(path);
        if (bitmap == null || bitmap.isRecycled()) {
            view.setImageResource(android.R.color.transparent);
            LoadRequest r = new LoadRequest();
            r.path = path;
            r.view = view;
            loadHandler.sendMessageAtFrontOfQueue(loadHandler.obtainMessage(0, r));
        } else
            view.setImageBitmap(bitmap);
    }

    public void setCache(CacheConfig config) {
        setCache(BitmapCache.getInstance(config));
    }

    public void setCache(BitmapCache cache) {
        this.cache = cache;
    }
    
    /**
     * Always decodes at MINI_KIND size on the load thread; any Exception is printed and gives
     * null, which ThumbnailLoadHandler ignores.
     */
    Bitmap loadThumbnail(String path) {
    	Bitmap bm = null;
        if(bm==null) {
        	try {
        		bm = decodeThumbnail(path, Thumbnails.MINI_KIND);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
        }
        return bm;
    }

    void showBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    /**
     * Drops only the reference: display then always misses and both handlers stop caching and
     * showing results.
     */
    protected void releaseCache() {
        cache = null;
    }

    public void releaseCacheAsync() {
        new ThumbnailActionTask(this).execute(ThumbnailActionTask.ACTION_RELEASE_CACHE);
    }

    /**
     * Empties the cache but keeps it attached; does nothing when no cache is set.
     */
    protected void flushCache() {
        if (cache != null)
            cache.clearCache();
    }

    public void flushCacheAsync() {
        new ThumbnailActionTask(this).execute(ThumbnailActionTask.ACTION_FLUSH_CACHE);
    }

}
