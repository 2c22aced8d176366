/*
 * Keeps decoded bitmaps in a memory LRU cache sized in kilobytes. An optional disk cache exists
 * only after initDiskCache succeeds. Each bitmap is wrapped with a weak reference to an optional
 * listener, which is told when the entry is evicted by size pressure or evictAll, but not when it
 * is removed or replaced. getInstance lazily builds a shared instance sized to a quarter of the
 * heap, the public constructor takes a caller-chosen size, and releaseInstance empties and drops
 * the shared one.
 */
package com.ralvavan.utils.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;

public class BitmapCache {
    private LruCache<String, BitmapCacheItem> _memoryCache = null;
    private DiskLruImageCache _diskCache = null;

    private int _nearLimit;
    private Context _context;

    private static BitmapCache _instance;

    private int memClass;

    /**
     * The capacity is a quarter of the heap ceiling, in kilobytes to match sizeOf. Example: a 64
     * MB ceiling gives 65536 KB, a 16384 KB cache and a near limit of 15564 KB.
     */
    private BitmapCache(Context context) {
        _context = context.getApplicationContext();
        memClass = ((ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = (int) (maxMemory / 4f);
        init(cacheSize);
        _nearLimit = (int) (cacheSize * 0.95);
    }

    /**
     * memoryCacheSize is in kilobytes, the unit sizeOf returns. A null context leaves _context
     * null, and initDiskCache passes that on to DiskLruImageCache.
     */
    public BitmapCache(Context context, int memoryCacheSize) {
        _context = (context != null) ? context.getApplicationContext() : null;
        init(memoryCacheSize);
        _nearLimit = (int) (memoryCacheSize * 0.95);
    }

    /**
     * The shared instance is created on the first call only, and later calls ignore their context
     * argument.
     */
    public static BitmapCache getInstance(Context context) {
        if (_instance == null)
            _instance = new BitmapCache(context);
        return _instance;
    }

    private void init(int cacheSize) {
        _memoryCache = new LruCache<String, BitmapCacheItem>(cacheSize) {
            @SuppressLint("NewApi")
            @Override
            protected int sizeOf(String key, BitmapCacheItem item) {
                int size = 0;
                if (item != null && item._bmp != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                        size = item._bmp.getByteCount() / 1024;
                    else
                        size = item._bmp.getRowBytes() * item._bmp.getHeight() / 1024;
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapCacheItem oldItem, BitmapCacheItem newItem) {
                // Only eviction, by size pressure or evictAll, notifies the listener. remove and
                // replacement by put arrive with evicted false and leave the item untouched. After
                // eviction the bitmap reference and listener are cleared, but the bitmap is not
                // recycled here.
                if (oldItem._bmp != null && !oldItem._bmp.isRecycled() && evicted) {
                    OnEntryRemovedListener listener = oldItem._listener.get();
                    if (listener != null) {
                        Bitmap oldBitmap = null;
                        Bitmap newBitmap = null;
                        if (oldItem != null)
                            oldBitmap = oldItem._bmp;
                        if (newItem != null)
                            newBitmap = newItem._bmp;
                        listener.onEntryRemoved(evicted, key, oldBitmap, newBitmap);
                    }
                    oldItem._bmp = null;
                    oldItem._listener.clear();
                }
            }
        };
    }

    public void put(String key, Bitmap bm) {
        put(key, bm, null);
    }

    /*
     * If the OnEntryRemovedListener is not null, it will be fired when the bitmap added will be evicted
     */
    public void put(String key, Bitmap bm, OnEntryRemovedListener listener) {
        if (bm != null) {
            BitmapCacheItem item = new BitmapCacheItem();
            item._bmp = bm;
            // Weak, so the cache does not keep the listener alive. A listener that has been
            // collected is skipped at eviction.
            item._listener = new WeakReference<OnEntryRemovedListener>(listener);
            _memoryCache.put(key, item);
        }
    }

    public void clear() {
        // evictAll reports every entry as evicted, so listeners of live bitmaps fire before the
        // garbage collection hint.
        _memoryCache.evictAll();
        System.gc();
    }

    public boolean containsKeyDisk(String key) {
        boolean res = false;
        if (_diskCache != null)
            res = _diskCache.containsKey(key);
        return res;
    }

    public void putDisk(String key, Bitmap bm) {
        if (_diskCache != null && bm != null)
            _diskCache.put(key, bm);
    }

    public Bitmap get(String key) {
        Bitmap bm = null;

        BitmapCacheItem item = _memoryCache.get(key);
        if (item != null) {
            // A bitmap recycled elsewhere is dropped and reported as a miss, without calling its
            // listener.
            if (!item._bmp.isRecycled()) {
                bm = item._bmp;
            } else
                remove(key);
        }

        return bm;
    }

    /*
     * Set the listener to the existing bitmap if it has none
     */
    public Bitmap get(String key, OnEntryRemovedListener listener) {
        Bitmap bm = null;

        BitmapCacheItem item = _memoryCache.get(key);
        if (item != null) {
            if (!item._bmp.isRecycled()) {
                bm = item._bmp;
                // An existing live listener is kept. The passed one only fills an empty or
                // collected slot.
                if (item._listener.get() == null)
                    item._listener = new WeakReference<OnEntryRemovedListener>(listener);
            } else
                remove(key);
        }

        return bm;
    }

    public Bitmap remove(String key) {
        Bitmap bmp = null;

        BitmapCacheItem item = _memoryCache.remove(key);
        if (item != null)
            bmp = item._bmp;

        return bmp;
    }

    public boolean isNearLimit() {
        return _memoryCache.size() >= _nearLimit;
    }

    public boolean isNearLimit(int limit) {
        return _memoryCache.size() >= limit;
    }

    public int getLimit() {
        return _nearLimit;
    }

    public Bitmap getDiskCache(String key) {
        return ((_diskCache != null) ? _diskCache.getBitmap(key) : null);
    }

    public Bitmap getDiskCache(String key, Bitmap bm) {
        Bitmap res = null;
        if (_diskCache != null)
            res = _diskCache.getBitmap(key, bm);
        return res;
    }

    /**
     * If construction throws, _diskCache keeps its previous value, which is null on first use, so
     * the disk methods go on returning false or null. PNG ignores the quality argument of 0.
     */
    public void initDiskCache(String cachePath, String cacheName, int diskCacheSize) {
        try {
            _diskCache = new DiskLruImageCache(_context, cachePath, cacheName, diskCacheSize, Bitmap.CompressFormat.PNG, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public long size() {
        return _memoryCache.size();
    }

    public static void releaseInstance() {
        if (_instance != null) {
            // clear runs first, so listeners of evicted entries are notified before the instance
            // is dropped.
            _instance.clear();
            _instance = null;
        }
    }

    private class BitmapCacheItem {
        Bitmap _bmp;
        WeakReference<OnEntryRemovedListener> _listener;
    }
}
