/*
 * Manages tiled rendering of one PDF page. A grid of tiles is built lazily for each zoom level,
 * and loaded tiles are kept in a static LruCache shared by every page. The range of visible tiles
 * comes from the parent view's screen position and the display size. Page size and text-search
 * rectangles are fetched through PdfContainerNewLib on a shared executor, and listeners are told
 * to redraw through the refreshed event. The expected order is: construct, setOriginalSize to
 * derive the content scale, setCurrentScale to pick the grid, then render and draw.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.events.Event;
import com.ralvavan.events.EventListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.os.TaskWait;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

@SuppressLint("NewApi")
public class DocumentPage {

    final String _pdfPath;
    final int _pageIndex;
    int _tileSize;
    private RectF _cropRect;
    Constants.Size _pageSize = null;

    int _tileBackgroundColor;

    private final View _parentView;
    final Constants.Rect _visibleRect = new Constants.Rect();

    private Point _displaySize = null;
    private final IExecutor _executor = PdfContainerNewLib.getExecutor();
    private final Event<Void> _refreshedEvent = new Event<Void>();
    private final Point _locationOnScreen = new Point();

    float _contentScale;
    float _currentTileZoom;
    float _currentScale;

    /**
     * Holds one grid per zoom value; getGrid only adds a grid for a zoom not already present, so
     * keys stay unique.
     */
    HashMap<Float,TilesGrid> _grids = new HashMap<Float, TilesGrid>();

    /**
     * Keeps the same grids ordered by ascending zoom. The comparator returns 0 for equal zooms, so
     * a second grid with an existing zoom would be dropped as a duplicate.
     */
    ConcurrentSkipListSet<TilesGrid> _sortedGrids = new ConcurrentSkipListSet<TilesGrid>(new Comparator<TilesGrid>(){
        @Override
        public int compare(TilesGrid lhs, TilesGrid rhs) {
            return (lhs._zoom < rhs._zoom ? -1 : (lhs._zoom > rhs._zoom ? 1 : 0));
        }});

    private List<RectF> _highlights;

    Paint _highlightPaint = new Paint();
    RectF _highlightRect = new RectF();

    private TilesGrid _currentGrid;

    /**
     * Static and shared by all pages, keyed by tile id. It is null until the first constructor
     * runs or after release().
     */
    static LruCache<Long, Tile> _renderedTiles = null;

    /**
     * Static list of tiles being generated, shared across pages; _tileLoaded removes each tile
     * once it reports a load-state change.
     */
    protected static List<Tile> _renderingTiles = new ArrayList<Tile>();

    /**
     * Redraws only when the tile whose alpha changed is both visible and loaded, so fades of
     * off-screen or empty tiles cost nothing.
     */
    EventListener<Void> _alphaChanged = new EventListener<Void>() {
        @Override
        public void onNotify(Object sender, Void args) {
            Tile tile = (Tile) sender;
            if (tile.isVisible() && tile.isLoaded()) {
                performRefreshed();
            }
        }
    };

    /**
     * A loaded tile is cached and triggers a redraw. The tile is removed from the rendering list
     * whether or not it loaded, as long as the cache exists.
     */
    EventListener<Void> _tileLoaded = new EventListener<Void>() {
        @Override
        public void onNotify(Object sender, Void args) {
            Tile tile = (Tile) sender;
            if (tile.isLoaded()){
                if (_renderedTiles != null)
                    _renderedTiles.put(tile._id, tile);

                performRefreshed();
            }
            if (_renderedTiles != null)
                _renderingTiles.remove(sender);
        }
    };
    private float _originalViewWidth;
    private float _originalViewHeight;

    /**
     * Uses the Android crop rect as given. Whichever page is constructed first sizes the shared
     * tile cache from that page's tileSize.
     */
    public DocumentPage(View parentView, final String pdfPath, int pageIndex, android.graphics.RectF cropRect, int tileSize, Constants.Size pageSize) {

        if(_renderedTiles == null)
            initLruCache(tileSize);

        this._parentView = parentView;
        this._pdfPath = pdfPath;
        this._pageIndex = pageIndex;
        this._cropRect = cropRect;
        this._tileSize = tileSize;
        this._pageSize = pageSize;

        computeLocationOnScreen();
    }public DocumentPage(View parentView, final String pdfPath, int pageIndex, Constants.Rect cropRect, int tileSize, Constants.Size pageSize) {

        // This constructor takes a Constants.Rect crop rect, which must be converted before use.
        if(_renderedTiles == null)
            initLruCache(tileSize);

        this._parentView = parentView;
        this._pdfPath = pdfPath;
        this._pageIndex = pageIndex;
        this._tileSize = tileSize;
        this._pageSize = pageSize;

        // Runs after _pageSize is assigned because computeRect may need the page size to scale a
        // normalized rect.
        this._cropRect = computeRect(cropRect);

        computeLocationOnScreen();
    }

    /**
     * The capacity counts tiles, not bytes: half the free memory divided by a tile's size at 4
     * bytes per pixel over 1024. For a tileSize of 256, each tile is 256*256*4/1024 = 256, so a
     * free memory of 51200 gives 25600/256 = 100 tiles. An evicted tile is reset unless it is
     * being replaced by itself.
     */
    static void initLruCache(int tileSize) {
        final int nbTile =  (int)(MemoryUtil.freeMemory() * 0.5 / (tileSize * tileSize * 4 / 1024f));
        _renderedTiles = new LruCache<Long, Tile>(nbTile){
            @Override
            protected void entryRemoved(boolean evicted, Long key, Tile oldValue, Tile newValue) {
                if(oldValue != newValue ) {
                    oldValue.reset();
                }
            }
        };
    }

    private int _startH, _startV;
    private int _endH, _endV;

    /**
     * zoom relates the on-screen scale to the grid's tile zoom, so scaledTile is one tile's size
     * on screen. Example: tileSize 256, contentScale 2, currentScale 1, tileZoom 2 gives zoom 1
     * and scaledTile 256. With origin.x 300 and width 1080, startH = 1 and endH = (int)(1380/256 +
     * 1) = 6. The +1 covers a partly shown last tile.
     */
    public void computeVisibleIndex(){
        float zoom = _currentScale  * _contentScale / _currentTileZoom;
        float scaledTile = _tileSize * zoom;

        Constants.Rect visibleRect = getVisibleRect();
        _startH = (int)(visibleRect.origin.x / scaledTile);
        _startV = (int)(visibleRect.origin.y / scaledTile);

        float displayWidth = visibleRect.origin.x + visibleRect.size.width;
        float displayHeight = visibleRect.origin.y + visibleRect.size.height;
        _endH = (int) (displayWidth / scaledTile + 1.0);
        _endV = (int) (displayHeight / scaledTile + 1.0);

    }

    /**
     * The end indices are exclusive, so a tile is visible for start <= i < end.
     */
    boolean isVisible(Tile tile){
        return tile.i >= _startH && tile.i < _endH &&
               tile.j >= _startV && tile.j < _endV ;
    }

    /**
     * A null or empty crop rect yields null. A rect with left <= 1 and right <= 1.1 is treated as
     * normalized and scaled to the page size. For example, (0.1, 0, 0.9, 1) on a 600x800 page
     * becomes (60, 0, 540, 800). If the page size can't be read, the rect stays normalized.
     */
    private RectF computeRect(Constants.Rect cropRect) {
        RectF rect = null;

        if(cropRect != null && ! cropRect.isEmpty()) {
            rect = Constants.convertToAndroidRect(cropRect);
        }
		/*
		 *  The crop rect may be normalized (0.0, 0.0, 1.0, 1.0); scale it to the page size.
		 */
        if (rect != null && rect.left <= 1.f && rect.right <= 1.1f){
            Constants.Size pageSize = getPageSize();
            if (pageSize != null){
                float x1 = (float)(rect.left * pageSize.width);
                float y1 = (float)(rect.top * pageSize.height);
                float x2 = (float)(rect.right * pageSize.width);
                float y2 = (float)(rect.bottom * pageSize.height);

                rect.left = x1;
                rect.top = y1;
                rect.right = x2;
                rect.bottom = y2;
            }
        }
        return rect;
    }

    /**
     * The grid's size is the crop size times zoom, so _cropRect must be set. The load and alpha
     * listeners are attached once, only when the grid is created.
     */
    public TilesGrid getGrid(float zoom) {

        TilesGrid grid = _grids.get(zoom);
        if(grid == null) {
            grid = new TilesGrid(this, zoom, (_cropRect.width() * zoom), (_cropRect.height() * zoom), _tileSize);
            _grids.put(zoom, grid);
            _sortedGrids.add(grid);
            for (Tile t : grid) {
                t.onLoadStateChanged(_tileLoaded);
                t.onAlphaChanged(_alphaChanged);
            }
        }
        return grid;

    }

    /**
     * Blocks the caller until the executor task returns. A failed open or a zero page count
     * returns null, which leaves _pageSize null, so the next call tries again.
     */
    public Constants.Size getPageSize(){

        if (_pageSize == null) {
            TaskWait<Object, Constants.Size> t = new TaskWait<Object, Constants.Size>(null) {
                @Override
                public Constants.Size doInBackground() {
                    Constants.Size pageSize = null;
                    try {
                        PdfContainerNewLib.getInstance().open(_pdfPath);
                        if (PdfContainerNewLib.getInstance().pageCount > 0){
                            pageSize = PdfContainerNewLib.getInstance().GetPageSize(_pageIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return pageSize;
                }
            };
            _pageSize = t.executeOnExecutorWait(_executor);
        }
        return _pageSize;
    }

    /**
     * An empty text clears the highlights and redraws at once. Otherwise the search runs on the
     * executor, and postExecute stores the rectangles. A null result keeps the previous highlights
     * but still redraws.
     */
    public void highlightText(final String text){

        if (TextUtils.isEmpty(text)){
            if (_highlights != null)
                _highlights.clear();

            performRefreshed();
            return;
        }

        Task<Object, List<RectF>> t = new Task<Object, List<RectF>> ( null) {
            @Override
            public List<RectF> doInBackground() {

                PdfContainerNewLib.getInstance().open(_pdfPath);

                List<RectF> highlights = PdfContainerNewLib.getInstance().searchAll(_pageIndex, text);

                PdfContainerNewLib.getInstance().close();

                return highlights;
            }
            @Override
            public void postExecute(List<RectF> result) {
                if (result != null) {
                    _highlights = result;
                }

                performRefreshed();
            }
        };
        t.executeOnExecutor(_executor);
    }

    public RectF getCropRect() {
        return _cropRect;
    }public void setCropRect(RectF cropRect) {

        this._cropRect = cropRect;
    }

    /**
     * The content scale maps crop-rect units to view pixels: a 1080-wide view over a 540-wide crop
     * gives 2. It is left unchanged when either size is not positive or the crop is empty.
     */
    public void setOriginalSize(float width, float height){
        _originalViewWidth = width;
        _originalViewHeight = height;

        if (_originalViewWidth > 0 && _originalViewHeight > 0 && !_cropRect.isEmpty()) {
            _contentScale = _originalViewWidth / _cropRect.width();
        }
    }

    public float getContentScale(){

        return _contentScale;
    }

    public void setTileBackgroundColor(int color) {
        _tileBackgroundColor = color;
    }

    /**
     * Only the grid picked by setCurrentScale or render is drawn; nothing is drawn before one
     * exists.
     */
    public void draw(Canvas canvas, boolean fastRenderer, float alpha) {
        if (_currentGrid != null)
            _currentGrid.draw(canvas, fastRenderer, alpha);
    }

    /**
     * Highlight rectangles are in page units and are scaled by contentScale * currentScale, then
     * grown by the padding and by zoomAnim. Example: (10, 10, 20, 20) at zoom 2 becomes (20, 20,
     * 40, 40); padding 3 gives (17, 17, 43, 43); zoomAnim 1 gives (16, 16, 44, 44). The border
     * reuses the fill alpha.
     */
    public void drawHighlights(Canvas canvas, HighlightStyle highLight, float zoomAnim) {

        if (_highlights != null && highLight != null) {
            Matrix m = new Matrix();
            float zoom = _contentScale * _currentScale;
            m.postScale(zoom, zoom);
            for (RectF rect : _highlights) {
                _highlightRect.set(rect);
                m.mapRect(_highlightRect);
                _highlightPaint.setColor(highLight.getColor());
                _highlightPaint.setAlpha((int) (highLight.getAlpha() * 255));
                _highlightPaint.setStyle(Paint.Style.FILL);

                _highlightRect.left -= highLight.getPadding();
                _highlightRect.top -= highLight.getPadding();
                _highlightRect.right += highLight.getPadding();
                _highlightRect.bottom += highLight.getPadding();
                _highlightRect.inset(-zoomAnim, -zoomAnim);

                canvas.drawRect(_highlightRect, _highlightPaint);
                if (highLight.getBorderColor() != null) {
                    _highlightPaint.setColor(highLight.getBorderColor());
                    _highlightPaint.setAlpha((int) (highLight.getAlpha() * 255));
                    _highlightPaint.setStyle(Paint.Style.STROKE);
                    _highlightPaint.setStrokeWidth(highLight.getThickness());

                    canvas.drawRect(_highlightRect, _highlightPaint);
                }
            }
        }
    }

    public void onRefreshed(EventListener<Void> listener) {
        _refreshedEvent.add(listener);
    }
    public void removeRefreshedListener(EventListener<Void> refreshedListener) {
        _refreshedEvent.remove(refreshedListener);
    }

    /**
     * Listeners receive this page as the sender and null args.
     */
    public void performRefreshed(){
        _refreshedEvent.dispatch(this, null);
    }

    /**
     * Must be called again whenever the parent view moves, because the visible tile range depends
     * on the stored screen position.
     */
    public void computeLocationOnScreen(){
        int[] loc = new int[2];
        _parentView.getLocationOnScreen(loc);

        _locationOnScreen.x = loc[0];
        _locationOnScreen.y = loc[1];

        computeVisibleIndex();

    }
    public Point getLocationOnScreen(){
        return _locationOnScreen;
    }

    public float getScaledTile(float currentScale, float zoomLevel){
        float zoom = getContentScale() * currentScale / zoomLevel;
        return _tileSize * zoom;
    }

    /**
     * Negating the view's screen position gives the display's origin in page-view coordinates: a
     * view at y = -500 yields origin.y = 500. The display size is read once and reused. The same
     * mutable rect is returned on every call.
     */
    public Constants.Rect getVisibleRect(){

        _visibleRect.origin.x = -_locationOnScreen.x;
        _visibleRect.origin.y = -_locationOnScreen.y;

        if(_displaySize == null)
            _displaySize = DeviceUtils.getDisplaySize(_parentView.getContext());

        _visibleRect.size.width = _displaySize.x;
        _visibleRect.size.height = _displaySize.y;

        return _visibleRect;
    }

    /**
     * Iterates over a copy because resetting a tile can change the shared list. Only tiles of this
     * page that have a generation task and are off-screen are reset.
     */
    public void cancelRenderingTiles(){
        List<Tile> copyRenderingTiles = new ArrayList<Tile>(_renderingTiles);

        for (Tile tile : copyRenderingTiles) {

            if (tile._grid._document == this && tile._genBmp != null && !tile.isVisible())
                tile.reset();
        }
    }

    /**
     * Renders only unloaded tiles that intersect the zone. Reading _tilesGrid[0] assumes the grid
     * has at least one row.
     */
    public void render(float zoomLevel, Constants.Rect zone) {
        TilesGrid grid = getGrid(zoomLevel);

        for(int j = 0; j < grid._tilesGrid.length; j ++ ) {
            for(int i = 0; i < grid._tilesGrid[0].length; i ++ ) {
                Tile tile = grid._tilesGrid[j][i];
                if (!tile.isLoaded()){
                    if (tile.intersect(zone))
                        tile.render();
                }
            }
        }
    }

    /**
     * zoomLevel is used only when no grid is current; otherwise the current grid re-renders after
     * off-screen jobs are cancelled.
     */
    @SuppressLint("NewApi")
    public void render(float zoomLevel) {
        if (_currentGrid == null)
            _currentGrid = getGrid(zoomLevel);

        cancelRenderingTiles();
        _currentGrid.render();
    }

    /**
     * Evicting all entries resets every cached tile through entryRemoved. Both the cache and the
     * bitmap pool are static, so this affects every page.
     */
    public void reset() {
        if(_renderedTiles != null)
            _renderedTiles.evictAll();

        TileBitmapPool.getInstance().release();
    }

    public float getCurrentScale() {
        return _currentScale;
    }

    /**
     * The grid switches only when the tile zoom changes or none is current. _grids.get returns
     * null for a zoom not created yet, and render(zoomLevel) then creates it.
     */
    public void setCurrentScale(float currentScale, float currentTileZoom) {

        if(currentScale != _currentScale) {
            _currentScale = currentScale;
        }
        if (_currentTileZoom != currentTileZoom || _currentGrid == null){
            _currentTileZoom = currentTileZoom;
            TilesGrid grid = _grids.get(_currentTileZoom);
            cancelRenderingTiles();
            _currentGrid = grid;
        }
    }

    /**
     * Drops the shared cache so the next constructor builds a new one.
     */
    public static void release(){
        TileBitmapPool.getInstance().release();
        _renderedTiles = null;
    }
}
