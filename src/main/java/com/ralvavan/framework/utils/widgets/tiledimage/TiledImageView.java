/*
 * Shows a very large image as a grid of tiles at several resolution levels, with a preview image
 * loaded by Fresco drawn underneath until the needed tiles arrive. Each Grid holds the tiles of
 * one level from a TileAdapter and claims or returns bitmaps as the visible area changes.
 * `_transform` maps image space to view space, and adjustGrids picks the grid whose density is
 * nearest the current zoom. The old grid stays in `_previousGrid`, still drawing, until the new
 * one has every visible tile. Missing tiles are loaded by TileJobs on an executor of at most one
 * thread, and each job posts its bitmap back to the UI thread.
 */
package com.ralvavan.framework.utils.widgets.tiledimage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralvavan.framework.utils.graphics.MatrixUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TiledImageView extends View {
    @SuppressWarnings("unused")
    public static final String TAG = TiledImageView.class.getSimpleName();

    /**
     * Fired from the preview's Fresco listener once its final image is set, after the view has
     * fitted itself to the image.
     */
    public interface OnPreviewLoadedListener {
        public void onPreviewLoaded();
    }

    protected TiledImageAdapter _adapter;
    /**
     * Recreated on every setAdapter call, always over the same shared `_jobPool` queue.
     */
    protected ThreadPoolExecutor _executor;

    /**
     * Maps the common image space (the largest grid's pixels after its `_scale`, the space of
     * `_imageBounds`) to view coordinates; onDraw concatenates it before drawing anything.
     */
    protected Matrix _transform = new Matrix();
    private Paint _commonPaint = new Paint() {{
        setFilterBitmap(true);
    }};
    private Paint _debugPaint = new TextPaint() {{ setTextSize(32); }};

    /**
     * A tile is loaded when `_bmp` is set and loading while `_curJob` is set. `_bounds` is in its
     * grid's own pixel space.
     */
    class Tile {
        Bitmap _bmp;
        TileJob _curJob;
        RectF _bounds = new RectF();

        /**
         * Distance between centres, used to order queued jobs. For a tile centred at (128,128) and
         * a rect centred at (400,300): dx=-272, dy=-172, sqrt(73984+29584)≈321.8.
         */
        float distance(RectF toRect) {
            float dx = _bounds.centerX() - toRect.centerX();
            float dy = _bounds.centerY() - toRect.centerY();
            return (float)Math.sqrt(dx * dx + dy * dy);
        }
    }

    /**
     * One resolution level. `_tileRect` holds inclusive tile indices: right and bottom are the
     * last visible column and row, which is why every loop below uses <=.
     */
    public class Grid {
        TileAdapter _adapter;
        Tile[][] _tiles;
        RectF _visibleRect = new RectF();
        Rect _tileRect = new Rect();
        Rect _previousTileRect = new Rect();
        Matrix _tmpMat = new Matrix();
        Matrix _scale = new Matrix();
        Matrix _scaleInverse = new Matrix();
        boolean _initialized = false;
        boolean _paused = true;
        Rect _debugDrawnRect = null;
        int _tileCountH, _tileCountV;

        /**
         * Dividing by the adapter's density makes `_scale` stretch this grid's pixels into the
         * common space. With scaleReference 1 and a density of 0.25, the scale is 4, so a
         * quarter-size grid covers the same area as the full-size one.
         */
        Grid(TileAdapter adapter, float scaleReference) {
            _adapter = adapter;
            _tileCountH = TileUtils.getTileCount(_adapter.getTotalPixelWidth(), _tileSize);
            _tileCountV = TileUtils.getTileCount(_adapter.getTotalPixelHeight(), _tileSize);
            scaleReference /= _adapter.getDensity();
            _scale.setScale(scaleReference, scaleReference);
            _scale.invert(_scaleInverse);
            initTiles();
        }

        @Override
        public String toString() {
            return "G" + _adapter.getDensity() + " P"+(_paused ? "1" : "0") + " R" + (ready() ? "1" : "0") + " " + _tileRect;
        }

        /**
         * Allocates every tile up front and computes its bounds once, indexed as [row][column].
         */
        void initTiles() {
            _tiles = new Tile[_tileCountV][_tileCountH];
            for(int y = 0, ymax = _tileCountV; y < ymax; ++y) {
                Tile[] tileRow = _tiles[y];
                for(int x = 0, xmax = _tileCountH; x < xmax; ++x) {
                    tileRow[x] = new Tile();
                    getTileBounds(tileRow[x]._bounds, x, y);
                }
            }
        }

        void draw(Canvas c) {
            if(_tileRect.isEmpty())
                return;
            // Saving and restoring the canvas keeps this grid's `_scale` from leaking into the
            // next grid drawn by onDraw.
            int state = c.save();
            c.concat(_scale);
            // Actual tile rect drawing
            for(int y = _tileRect.top, ymax = _tileRect.bottom;
                y <= ymax;
                ++y
            ) for(int x = _tileRect.left, xmax = _tileRect.right;
                    x <= xmax;
                    ++x
            ) {
                Tile tile = _tiles[y][x];

                // quickReject skips tiles outside the current clip, so a partial invalidate from a
                // TileJob redraws only the tiles it touches.
                if(tile._bmp != null && !c.quickReject(tile._bounds, Canvas.EdgeType.BW)) {
                    c.drawBitmap(tile._bmp, null, tile._bounds, _commonPaint);
                }
            }

            c.restoreToCount(state);
        }

        /**
         * An empty rect counts as not ready, so onDraw keeps drawing the preview until real tiles
         * cover the view.
         */
        boolean ready() {
            if(_tileRect.isEmpty())
                return false;
            for(int y = _tileRect.top, ymax = _tileRect.bottom;
                y <= ymax;
                ++y
            ) for(int x = _tileRect.left, xmax = _tileRect.right;
                  x <= xmax;
                  ++x
            )
                if(_tiles[y][x]._bmp == null)
                    return false;
            return true;
        }

        /**
         * Cancels pending jobs in the current `_tileRect` but keeps loaded bitmaps, so a paused
         * previous grid can still be drawn during a swap.
         */
        void pause() {
            if(_paused)
                return;
            _paused = true;
            for(int y = _tileRect.top, ymax = _tileRect.bottom;
                y <= ymax;
                ++y
            ) for(int x = _tileRect.left, xmax = _tileRect.right;
                  x <= xmax;
                  ++x
            ) {
                cancelTile(x, y);
            }
        }

        /**
         * Unlike pause, this walks every tile in the grid and returns each bitmap to the adapter.
         * Afterwards the grid is paused and its rects are empty.
         */
        void dispose() {
            for(int y = 0, ymax = _tileCountV;
                y < ymax;
                ++y
            ) for(int x = 0, xmax =  _tileCountH;
                  x < xmax;
                  ++x
            ) {
                offerTile(x, y);
            }
            _adapter.onGridDisposed();
            reset();
        }

        void resume() {
            if(!_paused) {
                // already resumed
                return;
            }
            // Must be cleared before updateTiles, which returns at once while paused. Passing
            // false keeps `_previousTileRect` as it is; after a reset it is empty, so every
            // visible tile is claimed.
            _paused = false;
            updateTiles(false);
            _adapter.onGridResumed();
        }

        public void reset() {
            // Pause must run while `_tileRect` still holds the old range, so that it cancels that
            // range's jobs.
            pause();
            _previousTileRect.setEmpty();
            _tileRect.setEmpty();
        }

        /**
         * Picks up tiles that are visible but neither loaded nor loading, for example those whose
         * jobs a pause cancelled while the rect itself stayed the same.
         */
        void refreshVisible() {
            for(int y = _tileRect.top, ymax = _tileRect.bottom;
                y <= ymax;
                ++y
            ) for(int x = _tileRect.left, xmax = _tileRect.right;
                  x <= xmax;
                  ++x
            ) {
                _adapter.ready(x, y);
                Tile tile = _tiles[y][x];
                if(tile._bmp != null || tile._curJob != null)
                    continue;
                claimTile(x, y);
            }
        }

        /**
         * Works from the difference between the old and new rects. If the old rect covers columns
         * 0..2 and the new one columns 1..3, over the same rows, the column 0 tiles are offered
         * back, the column 3 tiles are claimed, and columns 1..2 are left alone.
         */
        void updateTiles(boolean updatePrevRect) {
            if(_paused)
                return;

            // Pan and zoom pass true so that the range just shown becomes the one to compare
            // against.
            if(updatePrevRect)
                _previousTileRect.set(_tileRect);
            updateTileRect();

            if(!_previousTileRect.isEmpty()) {
                // If the rect has not changed, this returns early and skips refreshVisible as
                // well.
                if(_previousTileRect.equals(_tileRect))
                    return;
                // Cancel jobs / offer bitmaps from tiles that are already loaded but not visible anymore
                for(int y = _previousTileRect.top, ymax = _previousTileRect.bottom;
                    y <= ymax;
                    ++y
                ) for(int x = _previousTileRect.left, xmax = _previousTileRect.right;
                      x <= xmax;
                      ++x
                ) {
                    if(y >= _tileRect.top && y <= _tileRect.bottom && x >= _tileRect.left && x <= _tileRect.right)
                        continue; // tile in new visible _tileRect too
                    offerTile(x, y);
                }
                // Claim tiles that are newly visible
                for(int y = _tileRect.top, ymax = _tileRect.bottom;
                    y <= ymax;
                    ++y
                ) for(int x = _tileRect.left, xmax = _tileRect.right;
                      x <= xmax;
                      ++x
                ) {
                    if(y >= _previousTileRect.top && y <= _previousTileRect.bottom && x >= _previousTileRect.left && x <= _previousTileRect.right)
                        continue; // tile was in old visible _tileRect too
                    claimTile(x, y);
                }
            } else {
                // Claim tiles that are newly visible
                for(int y = _tileRect.top, ymax = _tileRect.bottom;
                    y <= ymax;
                    ++y
                ) for(int x = _tileRect.left, xmax = _tileRect.right;
                      x <= xmax;
                      ++x
                ) {
                    claimTile(x, y);
                }
            }

            refreshVisible();
        }

        /**
         * Takes the view's visible area (scroll offset plus size) and undoes the draw order: first
         * the inverse of `_transform`, then `_scaleInverse`. That lands in this grid's pixel
         * space, which TileUtils turns into tile indices.
         */
        void updateTileRect() {
            _visibleRect.set(
                getScrollX(),
                getScrollY(),
                getScrollX() + (getRight() - getLeft()),
                getScrollY() + (getBottom() - getTop())
            );
            _transform.invert(_tmpMat);
            _tmpMat.postConcat(_scaleInverse);
            _tmpMat.mapRect(_visibleRect);
            TileUtils.getTileRect(_tileRect, _visibleRect, _tileSize, _tileCountH, _tileCountV);
        }

        /**
         * Uses the same mapping as updateTileRect, but for a target transform; additive means the
         * current transform followed by the given one. `_tileRect` is left alone, but
         * `_visibleRect` is overwritten, and compareTo reads it, so queued jobs are ordered by
         * distance from the target view.
         */
        void prefectTilesForTransform(Matrix transform, boolean isAdditive) {
            // used to prefetch tiles that may soon be needed, e.g. when animating to a new position

            Rect dstRect = new Rect();
            Matrix dstMat = new Matrix();

            _visibleRect.set(
                getScrollX(),
                getScrollY(),
                getScrollX() + (getRight() - getLeft()),
                getScrollY() + (getBottom() - getTop())
            );
            if(isAdditive) {
                _tmpMat.set(_transform);
                _tmpMat.postConcat(transform);
            } else {
                _tmpMat.set(transform);
            }

            _tmpMat.invert(dstMat);
            dstMat.postConcat(_scaleInverse);
            dstMat.mapRect(_visibleRect);

            TileUtils.getTileRect(dstRect, _visibleRect, _tileSize, _tileCountH, _tileCountV);

            for(int y = dstRect.top, ymax = dstRect.bottom;
                y <= ymax;
                ++y
            ) for(int x = dstRect.left, xmax = dstRect.right;
                  x <= xmax;
                  ++x
            ) {
                Tile tile = _tiles[y][x];
                if(tile._bmp != null || tile._curJob != null)
                    continue;
                claimTile(x, y);
            }
        }

        /**
         * A tile the adapter reports as ready is claimed at once on the calling thread; otherwise
         * a job is queued. refreshVisible and the prefetch skip tiles that already have a bitmap,
         * while updateTiles relies on its rect difference instead.
         */
        void claimTile(int x, int y) {
            Tile tile = _tiles[y][x];
            if(tile._curJob != null)
                return;
            if(_adapter.ready(x, y)) {
                tile._bmp = _adapter.claim(x, y);
            } else {
                // `_curJob` is set before execute so the tile counts as loading immediately.
                _executor.execute(tile._curJob = new TileJob(x, y, tile, this));
            }
        }

        /**
         * Hands the bitmap back to the adapter and clears it, so later claims treat the tile as
         * not loaded.
         */
        void offerTile(int x, int y) {
            Tile tile = _tiles[y][x];
            internalCancelTile(tile);
            if(tile._bmp != null) {
                _adapter.offer(x, y, tile._bmp);
                tile._bmp = null;
            }
        }

        void cancelTile(int x, int y) {
            Tile tile = _tiles[y][x];
            internalCancelTile(tile);
        }

        /**
         * The executor's remove only drops jobs still queued. A job that is already running
         * finishes, and its posted result is discarded only if the grid is paused and not active.
         */
        void internalCancelTile(Tile tile) {
            if(tile._curJob != null) {
                _executor.remove(tile._curJob);
                tile._curJob = null;
            }
        }

        void getTileBounds(RectF out, int x, int y) {
            TileUtils.getTileBounds(out, _tileSize, x, y, _adapter.getTotalPixelWidth(), _adapter.getTotalPixelHeight());
        }
    };

    /**
     * `_jobPool` is a PriorityBlockingQueue, so queued jobs run in compareTo order: tiles nearest
     * the centre of their grid's `_visibleRect` load first.
     */
    class TileJob implements Comparable<TileJob>, Runnable {
        int _x, _y;
        Tile _target;
        Grid _parent;

        public TileJob(int x, int y, Tile target, Grid parent) {
            _x = x;
            _y = y;
            _target = target;
            _parent = parent;
        }

        @Override
        public void run() {
            System.currentTimeMillis();
            // Runs on the executor thread. Tile fields are written only in the runnable posted
            // below, which runs on the UI thread.
            final Bitmap result = _parent._adapter.claim(_x, _y);
            post(new Runnable() {
                public void run() {
                    // on UI thread
                    _target._curJob = null;
                    // The active grid still accepts results while paused, so tiles prefetched
                    // during an animation are kept.
                    if(_parent._paused && (_parent != _activeGrid)) {
                        return; // paused, never mind
                    }

                    _target._bmp = result;
                    // Invalidates only the tile's area in view coordinates. Tile bounds
                    // (256,0,512,256) with a grid scale of 0.5 and an identity transform give
                    // (128,0,256,128).
                    _tmpRect.set(_target._bounds);
                    _parent._scale.mapRect(_tmpRect);
                    _transform.mapRect(_tmpRect);
                    invalidate(
                        (int)_tmpRect.left,
                        (int)_tmpRect.top,
                        (int)_tmpRect.right,
                        (int)_tmpRect.bottom
                    );
                }
            });
        }

        @Override
        public int compareTo(TileJob another) {
            // The cast truncates, so distances less than one pixel apart compare equal: 321.8 -
            // 321.2 = 0.6 becomes 0.
            return (int)(_target.distance(_parent._visibleRect) - another._target.distance(another._parent._visibleRect));
        }
    }

    /**
     * Scratch objects reused in callbacks and matrix reads to avoid allocation. This `_tmpMat` is
     * separate from each Grid's own.
     */
    protected RectF _tmpRect = new RectF();
    protected Matrix _tmpMat = new Matrix();
    protected float[] _tmpFloatBuff = new float[9];

    protected DraweeHolder<GenericDraweeHierarchy> _previewHolder;

    public TiledImageView(Context context) {
        this(context, null);
    }

    public TiledImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TiledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        GenericDraweeHierarchy hierarchy =
                new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(0)
                .build();
        _previewHolder = DraweeHolder.create(hierarchy, context);

    }
    /**
     * Tile edge length in pixels. `_gridDifference` is the factor between successive grid scales
     * for vectorized adapters.
     */
    protected int _tileSize = 256;
    protected boolean _snapToGrid = true;
    protected float _gridDifference = 2.0f;

    /**
     * Outlives each executor, because setAdapter builds new executors over it; reset clears it.
     */
    protected final BlockingQueue<Runnable> _jobPool = new PriorityBlockingQueue<Runnable>();

    protected Matrix.ScaleToFit _fitMode = null;
    /**
     * Stays at -1 unless the preview's bounds can be decoded.
     */
    protected float _previewScale = -1.0f;

    /**
     * `_activeGrid` is drawn on top of `_previousGrid`, which is kept only until the active grid
     * is ready.
     */
    protected Grid _activeGrid = null, _previousGrid = null;
    /**
     * Keyed by the scale requested from the adapter. The TreeMap gives the floor and ceiling
     * lookups used in getGridForScale.
     */
    protected TreeMap<Float, Grid> _grids = new TreeMap<Float, Grid>();
    protected RectF _imageBounds = new RectF(), _viewBounds = new RectF();
    /**
     * This initializer runs after the View constructor, so getResources is available.
     */
    protected float _screenScale = getResources().getDisplayMetrics().density;

    protected boolean _animatingRectToRect = false;
    protected boolean _initialized = false;

    /**
     * Any previous adapter is reset first, which shuts down its executor and releases its grids.
     */
    public void setAdapter(TiledImageAdapter adapter) throws Exception {
        if(_adapter != null) {
            reset();
        }
        _adapter = adapter;
        // A core size of 0 and a maximum of 1 means at most one worker thread, which ends after 5
        // seconds idle.
        _executor = new ThreadPoolExecutor(0, 1, 5, TimeUnit.SECONDS, _jobPool);

        if(_adapter == null) {
            _grids.clear();
        } else {
            initGrids();
            Uri previewUri = _adapter.getPreviewURI();
            if (previewUri != null) {

                try {
                    // The last entry has the largest key, so this is the highest-resolution grid.
                    Grid maxGrid = _grids.lastEntry().getValue();

                    InputStream previewIS = getContext().getContentResolver().openInputStream(previewUri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads only the preview's dimensions, without decoding its pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(previewIS, null, options);
                    if (previewIS != null) {
                        try {
                            previewIS.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (options.outWidth != 0 && options.outHeight != 0) {
                        // Preview width divided by the largest grid's width in density-independent
                        // pixels. A 500 px preview, a 4000 px grid and density 2 give 500 / 2000 =
                        // 0.25.
                        _previewScale = options.outWidth / (maxGrid._adapter.getTotalPixelWidth() / _screenScale);
                    }

                    // preview is smaller than the image: add an intermediate grid
                    if (_previewScale < 1.0f && _adapter.isVectorized()) {
                        // Added after initGrids, so `_activeGrid` is not recomputed for this extra
                        // grid here.
                        _grids.put(0.75f, new Grid(_adapter.getTileAdapter(_tileSize, 0.75f), _screenScale));
                    }

                    // The drawable's callback is cleared while the controller is replaced, then
                    // set back to this view, so its invalidations reach invalidateDrawable.
                    _previewHolder.getTopLevelDrawable().setCallback(null);

                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(_adapter.getPreviewURI())
                            .setControllerListener(new BaseControllerListener<Object>() {
                                @Override
                                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                    fit(false);
                                    if (_previewListener != null) {
                                        _previewListener.onPreviewLoaded();
                                    }
                                }
                            })
                            .setOldController(_previewHolder.getController())
                            .build();
                    _previewHolder.setController(controller);

                    _previewHolder.getTopLevelDrawable().setCallback(this);
                    // Sized to `_imageBounds` and drawn under `_transform` in onDraw, so the
                    // preview lines up with the tiles.
                    _previewHolder.getTopLevelDrawable().setBounds((int) _imageBounds.left, (int) _imageBounds.top, (int) _imageBounds.right, (int) _imageBounds.bottom);


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds grids for vectorized adapters at 0.98, 1.96, 3.92 and so on, each twice the last, up
     * to eight times the screen density. With density 2 the limit is 16, giving five grids, the
     * last at 15.68. Other adapters get three fixed scales.
     */
    void initGrids() throws Exception {
        // Pauses the old grids before the map is cleared.
        dispatchPause();
        _grids.clear();

        final float maxScale = _screenScale * 8.0f;

        if(_adapter.isVectorized()) {
            TileAdapter ratio1adapter = _adapter.getTileAdapter(_tileSize, 1.0f);
            // Ratio of the full size image to the screen size
            float tileRatioW = (float)ratio1adapter.getTotalPixelWidth() / getResources().getDisplayMetrics().widthPixels;
            float tileRatioH = (float)ratio1adapter.getTotalPixelHeight() / getResources().getDisplayMetrics().heightPixels;

            float currentGridScale = 0.98f;
            while(currentGridScale <= maxScale) {
                Grid grid = new Grid(_adapter.getTileAdapter(_tileSize, currentGridScale), _screenScale);
                _grids.put(currentGridScale, grid);
                currentGridScale *= _gridDifference;
            }
        } else {
            // 3 presets: 25%, 50%, 100%
            _grids.put(0.25f, new Grid(_adapter.getTileAdapter(_tileSize, 0.25f), 1.0f));
            _grids.put(0.50f, new Grid(_adapter.getTileAdapter(_tileSize, 0.50f), 1.0f));
            _grids.put(1.00f, new Grid(_adapter.getTileAdapter(_tileSize, 1.00f), 1.0f));
        }

        // sets initial scrollrange
        Grid maxGrid = _grids.lastEntry().getValue();
        // The scroll range is the largest grid's pixel size mapped through its `_scale` into the
        // common space.
        _imageBounds.set(0, 0, maxGrid._adapter.getTotalPixelWidth(), maxGrid._adapter.getTotalPixelHeight());
        maxGrid._scale.mapRect(_imageBounds);

        // With density 2, the nearest key among 0.98, 1.96 and up is 1.96.
        _activeGrid = getGridForScale(_screenScale);

        // Forces a layout pass, so onLayout runs, resets the new grids and resumes the active one.
        forceLayout();
    }

    public TiledImageAdapter getAdapter() {
        return _adapter;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _previewHolder.onDetach();
        dispatchPause();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        _previewHolder.onAttach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        _previewHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        _previewHolder.onAttach();
    }

    /**
     * With forceInit set, dispatchReset resets only grids that were never initialized, so a later
     * layout does not drop grids already in use.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        _viewBounds.set(left, top, right, bottom);

        if(_adapter == null)
            return;

        if(_fitMode != null) {
            fit(false);
        }

        dispatchReset(true);

        if (_activeGrid != null) {
            _activeGrid.resume();
        }
    }

    /**
     * Drawn in layers: the preview while tiles are missing or an animation runs, then the previous
     * grid, then the active grid.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        int state = c.save();
        c.concat(_transform);

        boolean activeReady = _activeGrid != null && _activeGrid.ready();
        if (!activeReady || (_previousGrid != null && !_previousGrid.ready()) || _animatingRectToRect) {
            _previewHolder.getTopLevelDrawable().draw(c);
        }

        if (_previousGrid != null) {
            if (activeReady && !_animatingRectToRect) {
                // The previous grid is released here, during drawing, as soon as the active grid
                // covers the view and no animation is running.
                _previousGrid.dispose();
                _previousGrid = null;
            } else {
                _previousGrid.draw(c);
            }
        }

        if (_activeGrid != null) {
            _activeGrid.draw(c);
        }

        c.restoreToCount(state);
    }

    /**
     * Accepting the preview drawable lets its invalidations and animations act on this view.
     */
    @Override
    protected boolean verifyDrawable(Drawable who) {
        if (who == _previewHolder.getTopLevelDrawable()) {
            return true;
        }
        return super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        super.invalidateDrawable(drawable);
        invalidate();
    }

    /**
     * The content moves opposite to the scroll amount. The scale is unchanged, so only the tile
     * rect needs updating, not the grid choice.
     */
    public void pan(float dx, float dy) {
        _transform.postTranslate(-dx, -dy);
        updateTiles(true);
    }

    public void zoom(float centerX, float centerY, float scale) {
        _transform.postScale(scale, scale, centerX, centerY);
        adjustGrids();
    }

    /**
     * Reads entries 0 and 4 of the matrix, its x and y scale, and multiplies the smaller by the
     * screen density. Rotation and skew are not considered.
     */
    private void adjustGrids() {
        if (_grids.isEmpty()) {
            return;
        }

        _transform.getValues(_tmpFloatBuff);
        float scale = Math.min(_tmpFloatBuff[0], _tmpFloatBuff[4]) * _screenScale;
        Grid nearest = getGridForScale(scale);


        // Zooming back in above the smallest grid key restores a grid after removeGrids has
        // dropped them all.
        if (_activeGrid == null && scale > _grids.firstKey()) {
            // No active grid yet; switching to the nearest grid now
            _activeGrid = nearest;
            _activeGrid.resume();
        }
        else if (_activeGrid != null && scale < _grids.firstKey()) {
            // grids are too low resolution to be displayed so we do preview only
            removeGrids();
        }
        else if (_activeGrid != null && scale > _activeGrid._adapter.getDensity()) {
            // Zooming in to a larger grid; swap
            if(nearest != _activeGrid) {
                swapGrids(nearest, true);
            }
        } else if (_activeGrid != null && scale < _activeGrid._adapter.getDensity()) {
            // Zooming out to a smaller grid; swap
            if (nearest != _activeGrid) {
                swapGrids(nearest, true);
            }
        }

        updateTiles(true);
        invalidate();
    }

    /**
     * Returns the nearest key. Ties go to the key below, because min equals the downward delta
     * whenever down <= up. With keys 0.98 and 1.96, a scale of 1.5 has deltas 0.52 down and 0.46
     * up, and picks 1.96.
     */
    protected Grid getGridForScale(float scale) {
        if(_grids.isEmpty()) {
            return null;
        }
        Float below = _grids.floorKey(scale);
        Float above = _grids.ceilingKey(scale);
        float newestDeltaDown = below != null ? (scale - below) : Float.MAX_VALUE;
        float newestDeltaUp = above != null ? (above - scale) : Float.MAX_VALUE;
        Float nearestDensity = Math.min(newestDeltaUp, newestDeltaDown) == newestDeltaDown ? below : above;
        return _grids.get(nearestDensity);
    }

    protected void dispatchPause() {
        for(Map.Entry<Float, Grid> entry : _grids.entrySet()) {
            entry.getValue().pause();
        }
    }

    /**
     * false resets every grid; true resets only grids not yet initialized, and marks them.
     */
    protected void dispatchReset(boolean forceInit) {
        for(Map.Entry<Float, Grid> entry : _grids.entrySet()) {
            Grid grid = entry.getValue();
            if (!forceInit) {
                grid.reset();
            } else if (!grid._initialized) {
                grid._initialized = true;
                grid.reset();
            }
        }
    }

    /**
     * Only two grids stay live: an existing previous grid is disposed, and the old active grid is
     * paused but keeps its bitmaps to draw during the handover. doResume is false during
     * animations, so the new grid does not claim tiles for the starting transform.
     */
    private void swapGrids(Grid grid, boolean doResume) {
        if(_activeGrid == grid)
            return;
        if(_previousGrid != null) {
            _previousGrid.dispose();
        }
        _previousGrid = _activeGrid;
        _activeGrid = grid;

        if(_previousGrid != null) {
            _previousGrid.pause();
        }

        if(doResume) {
            _activeGrid.resume();
        }

        if(_previousGrid == _activeGrid) {
            throw new RuntimeException("No. No. No, no, no. NO! NOOOOOO!");
        }
    }

    /**
     * Used when the zoom falls below the smallest grid, so that only the preview is drawn.
     */
    private void removeGrids() {
        if (_previousGrid != null) {
            _previousGrid.dispose();
            _previousGrid = null;
        }
        if (_activeGrid != null) {
            _activeGrid.dispose();
            _activeGrid = null;
        }
    }

    protected void updateTiles(boolean updatePrevRect) {
        if(_activeGrid != null) {
            _activeGrid.updateTiles(updatePrevRect);
            invalidate();
        }
    }

    public Matrix getTransform() {
        return _transform;
    }

    /**
     * ObjectAnimator drives this setter through the "transform" property. While an animation runs,
     * only the active grid's tile rect is refreshed, with no grid swaps or claims on each frame.
     */
    public void setTransform(Matrix m) {
        _transform.set(m);
        if(!_animatingRectToRect) {
            adjustGrids();
        } else {
            _activeGrid.updateTileRect();
        }
        invalidate();
    }

    public void setScaleToFit(Matrix.ScaleToFit fit) {
        _fitMode = fit;
    }

    public Matrix.ScaleToFit getScaleToFit() {
        return _fitMode;
    }

    public void setTransformToRect(RectF src, Matrix.ScaleToFit fitMode) {
        getRectMatrix(_transform, src, fitMode);
        adjustGrids();
        invalidate();
    }

    /**
     * Picks the grid for the destination scale, switches to it without resuming, and prefetches
     * the destination's tiles. Once the animation ends, the grid is resumed and the grid choice is
     * checked against the final transform.
     */
    public void animateToTransform(Matrix src, Matrix dst, TimeInterpolator interp, int duration) {
        float scale;
        dst.getValues(_tmpFloatBuff);
        scale = Math.min(_tmpFloatBuff[0], _tmpFloatBuff[4]) * _screenScale;
        final Grid dstGrid = getGridForScale(scale);
        if(dstGrid == null) {
            return;
        }

        _animatingRectToRect = true;

        // switch to the destination grid and prefetch its tiles
        swapGrids(dstGrid, false);
        _activeGrid.prefectTilesForTransform(dst, false);

        ObjectAnimator a = ObjectAnimator.ofObject(
            this,
            "transform",
            new MatrixUtils.MatrixEvaluator(),
            src,
            dst
        );
        a.setDuration(1 * duration);
        a.setInterpolator(interp);
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                _animatingRectToRect = false;

                _activeGrid.resume();
                adjustGrids();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                adjustGrids();
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        a.start();
    }

    public void animateToTransform(Matrix dst, TimeInterpolator interp, int duration) {
        animateToTransform(new Matrix(_transform), dst, interp, duration);
    }

    /**
     * With src equal to `_imageBounds` the first mapping is the identity. For a 2000×1000 image in
     * a 1000×1000 view with CENTER, the result scales by 0.5 and translates y by 250.
     */
    public void getRectMatrix(Matrix m, RectF src, Matrix.ScaleToFit fitMode) {
        // Map src to the image bounds, then the image bounds to the view bounds
        _tmpMat.setRectToRect(_imageBounds, _viewBounds, fitMode);
        m.setRectToRect(src, _imageBounds, fitMode);
        m.postConcat(_tmpMat);
    }

    /**
     * Does nothing without a fit mode or an adapter. The animated path takes 250 ms at linear
     * speed.
     */
    public void fit(boolean animate) {
        if(_fitMode == null || _adapter == null) {
            return;
        }
        if (animate) {
            Matrix dst = new Matrix();
            getRectMatrix(dst, _imageBounds, _fitMode);
            animateToTransform(dst, new LinearInterpolator(), 250);
        } else {
            setTransformToRect(_imageBounds, _fitMode);
        }
    }

    public void setPreviewListener(OnPreviewLoadedListener listener) {
        _previewListener = listener;
    }

    /**
     * shutdownNow interrupts a running job. Then every grid is reset and paused.
     */
    protected void reset() {
        fit(false);
        _jobPool.clear();
        if(_executor != null) {
            _executor.shutdownNow();
        }
        dispatchReset(false);
        dispatchPause();
    }

    /**
     * Notified from the preview's controller listener; may be null.
     */
    OnPreviewLoadedListener _previewListener = null;
}
