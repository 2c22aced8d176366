/*
 * Shows a sliding bar holding a two-dimensional grid of page thumbnails: each column of an outer
 * horizontal pager is a vertical pager of one article's pages, or one page per column in linear
 * paging mode. initialize stores the implementation, the reversed flag and the layout direction,
 * then buildUI samples thumbnail sizes through analyzeThumbnails and sizes the pager, the page
 * cursor, the article-name strip and, for long documents, a seek bar from that sample. Every
 * scroll of the outer pager arrives in onScrollChanged, which stores the offset in
 * _currentBrowserScroll for BrowserCursor and ArticleNames to draw against and updates the seek
 * bar and position text. The adapter fills columns with AsyncThumbnailConcat rows of
 * AsyncThumbnail views, whose taps call the implementation to navigate. A jump requested before
 * the first layout is buffered and replayed in onLayout.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.directionalpager.Directional2DPager;
import com.ralvavan.framework.utils.widgets.directionalpager.DirectionalPager;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@SuppressLint("ViewConstructor")
class DocumentThumbnailsBrowserView extends SlidingView implements DirectionalPager.OnScrollChangeListener
{
    //********************************************************************************************
    // Constants.
    //********************************************************************************************
    /**
     * Spacing between two thumbs.
     */
    static final int SPACING = 8;
    /**
     * Number of articles to get before displaying the position tracker and the position seekbar.
     */
    static final int ARTICLES_BEFORE_SEEKBAR = 32;

    //********************************************************************************************
    // Implementation and external members.
    //********************************************************************************************
    /**
     * Implementation of the browser.
     */
    private DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation _implementation;
    /**
     * Whether the browser is reversed (slides from the top).
     */
    private boolean _reversed;
    /**
     * The layout direction of the document.
     */
    protected LayoutDirectionCompat.Directions _layoutDirection = LayoutDirectionCompat.Directions.LTR;

    //********************************************************************************************
    // Runtime-defined members.
    //********************************************************************************************
    /**
     * Mean width computed on thumbs.
     */
    private float _meanWidth;
    /**
     * Mean height computed on thumbs.
     */
    private float _meanHeight;
    /**
     * Maximum number of pages in the articles.
     */
    private int _maxPagesInArticle;
    /**
     * Article to scroll to once the pager is laid out.
     */
    private int _gotoArticleBuffer = -1;
    /**
     * Whether the view is initialized.
     */
    private boolean _browserIsReady = false;
    /**
     * Whether the document has article names.
     */
    private boolean _hasArticleNames = false;

    //********************************************************************************************
    // Inner members and UI.
    //********************************************************************************************
    /**
     * Adapter of the browser.
     */
    private DocumentThumbnailsAdapter _adapter;
    /**
     * Cached cell ratio of the browser children.
     */
    private float _cacheChildrenCellRatio = 0.0f;
    /**
     * View that draws the article names.
     */
    private ArticleNames _articleNames;
    /**
     * Currently visible article.
     */
    private int _currentArticle;
    /**
     * Currently visible page in article.
     */
    private int _currentPage;
    /**
     * Current scroll of the browser.
     */
    private int _currentBrowserScroll;
    /**
     * View that draws the pager position.
     */
    private BrowserCursor _pagerCursor;
    /**
     * Indicator of the scroll position in the browser.
     */
    private SeekBar _seekBar;
    /**
     * Tracker of the position, rendered next to the seek bar.
     */
    private TextView _positionTracker;
    /**
     * Template string to use when displaying the position.
     */
    private String _positionTrackerString;
    /**
     * Reusable paint object used internally by {@link AsyncThumbnail}s to render overlay.
     */
    private Paint _asyncSharedPaint = new Paint()
    {
        {
            // Color of the press overlay that every AsyncThumbnail.onDraw paints over a touched
            // thumbnail or over one page of a spread; one Paint is shared by all of them so
            // drawing allocates nothing.
            setColor(0x80000000);
        }
    };
    /**
     * Whether browser scrolls should be ignored.
     */
    private boolean _ignoreBrowserScrolls = false;
    /**
     * Main view used in the browser.
     */
    private Directional2DPager _browser;

    //********************************************************************************************
    // Constructors
    //********************************************************************************************
    /**
     * Constructor.
     *
     * @see View#View
     */
    public DocumentThumbnailsBrowserView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // No UI is built here; initialize must be called before the view is laid out, because
        // onLayout and the scroll methods read _browser, _adapter and _pagerCursor.
        super(context, attrs, defStyleAttr);
    }

    /**
     * Constructor.
     *
     * @see View#View
     */
    public DocumentThumbnailsBrowserView(Context context, AttributeSet attrs)
    {
        // Passes 0 as the default style attribute, so no default style is applied.
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @see View#View
     */
    public DocumentThumbnailsBrowserView(Context context)
    {
        this(context, null);
    }

    //********************************************************************************************
    // Initialization.
    //********************************************************************************************

    /**
     * Initializes the thumb browser.
     *
     * @param implementation Implementation of the thumb browser.
     * @param reversed Whether the browser must be reversed.
     * @param directions The direction of the layout.
     */
    void initialize(DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation implementation, boolean reversed, LayoutDirectionCompat.Directions directions)
    {
        _implementation = implementation;
        _reversed = reversed;
        _layoutDirection = directions;
        // The three fields must be set before buildUI, which reads _reversed for the sliding side
        // and child order, _layoutDirection for the pager and seek bar, and _implementation for
        // the thumbnail sample.
        buildUI();
    }

    //********************************************************************************************
    // UI.
    //********************************************************************************************

    /**
     * Reads the sizes of the first thumbs to compute the mean thumb size.
     */
    private void analyzeThumbnails()
    {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the image header is decoded, which fills outWidth and outHeight without allocating
        // pixel memory.
        opts.inJustDecodeBounds = true;
        // At most ten articles are sampled for sizes: a 3-article document samples 3 and a
        // 50-article document samples 10.
        final int articleTodo = Math.min(10, _implementation.getArticleCount());

        // Reset because analyzeThumbnails runs again on each configuration change and the maximum
        // is rebuilt from scratch.
        _maxPagesInArticle = 0;

        int articleSumWidth = 0;
        int articleSumHeight = 0;
        int articleCount = 0;

        for (int i = 0; i < articleTodo; i++)
        {
            // The page count maximum covers every article: this loop handles the sampled ones and
            // the loop below handles the rest.
            _maxPagesInArticle = Math.max(_implementation.getArticlePageCount(i), _maxPagesInArticle);
            _hasArticleNames = _hasArticleNames || !TextUtils.isEmpty(_implementation.getArticleName(i));

            try
            {
                // The first page's thumbnail stands for the whole article in the size sample.
                final String path = _implementation.getPageThumbPath(i, 0);
                // A spread thumbnail path is several file paths joined by ';'; only the first file
                // is decoded and its width is then doubled.
                if (path.contains(";"))
                {
                    // Spread.
                    final String firstThumb = path.substring(0, path.indexOf(';'));
                    InputStream is = new FileInputStream(new File(firstThumb));
                    BitmapFactory.decodeStream(is, null, opts);
                    is.close();
                    // The spread is counted as two pages side by side, for example a 300x400 first
                    // page gives a 600x400 sample.
                    opts.outWidth *= 2;
                }
                else
                {
                    InputStream is = new FileInputStream(new File(path));
                    BitmapFactory.decodeStream(is, null, opts);
                    is.close();
                }

                // Only samples with a positive width and height enter the sums, so the mean is
                // taken over the readable thumbnails alone.
                if (opts.outWidth > 0 && opts.outHeight > 0)
                {
                    articleCount++;
                    articleSumWidth += opts.outWidth;
                    articleSumHeight += opts.outHeight;
                }
            }
            catch (Exception e)
            {
                // A missing or unreadable file only drops this article from the size sample; the
                // loop goes on with the next one.
                Log.d("DocThumbBrowser", "Can't get size of image: " + _implementation.getPageThumbPath(i, 0));
                e.printStackTrace();
            }
        }

        // For performance reason, don't do full article search.
        // However, make sure we render places correctly.
        for (int i = articleTodo; i < _implementation.getArticleCount(); i++)
        {
            // Articles past the sample still feed the page count maximum and the name flag, but no
            // file is opened for them.
            _maxPagesInArticle = Math.max(_implementation.getArticlePageCount(i), _maxPagesInArticle);
            _hasArticleNames = _hasArticleNames || !TextUtils.isEmpty(_implementation.getArticleName(i));
        }

        if (articleCount != 0)
        {
            // The sums are ints, so the division truncates before the float store: widths 300 and
            // 301 give 601 / 2 = 300.
            _meanWidth = (articleSumWidth / articleCount);
            _meanHeight = (articleSumHeight / articleCount);

        }
        else
        {
            // With no readable sample, a 256 by 256 thumb is assumed so the later ratios never
            // divide by zero.
            _meanHeight = 256;
            _meanWidth = 256;
        }

        // Force limit.
        float safeHeight = Math.min(_meanHeight, 512);
        // Tall thumbs are capped at 512 in height with the width scaled by the same factor, for
        // example 600x1024 becomes 300x512.
        if (safeHeight != _meanHeight)
        {
            _meanWidth *= (safeHeight / _meanHeight);
            _meanHeight = safeHeight;
        }
    }

    /**
     * Computes the preferred cell size of the pager.
     *
     * @return The cell size.
     */
    private float computePrefSelfCellRatio()
    {
        // The ratio is meanWidth / screenWidth: a 1080 pixel wide screen and a 300 pixel mean give
        // about 0.28, so roughly three and a half columns fit across.
        float screenWidth = DeviceUtils.getDisplaySize(getContext()).x;
        return 1.0f / (screenWidth / _meanWidth);
    }

    /**
     * Computes the preferred cell size of the children.
     *
     * @param containerHeight Height of the container.
     * @return The cell size.
     */
    private float computePrefChildrenCellRatio(int containerHeight)
    {
        // If a document contains only one page per article, we don't need to cut.
        // This is the intended behavior.
        return _maxPagesInArticle != 1 ? 1.0f / (containerHeight / _meanHeight) - 0.1f : 1;
    }

    /**
     * Creates the UI of the document thumbnail browser view.
     */
    @SuppressLint("NewApi")
    private void buildUI()
    {
        // The whole content is an anonymous vertical LinearLayout whose instance initializer
        // builds and wires every child.
        setContentView(new LinearLayout(getContext())
        {
            {
                setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                setOrientation(LinearLayout.VERTICAL);
                setGravity(Gravity.CENTER_HORIZONTAL);

                // The bar slides in from the bottom edge, or from the top edge when reversed.
                setSlidingSide(_reversed ? Gravity.TOP : Gravity.BOTTOM);
                setContentSizeRatio(1, 1);

                // Must run before the pager is created, because its height, its cell ratios and
                // the choice to add the name strip and drag handler all depend on the sampled
                // values.
                analyzeThumbnails();

                // Create the browser.
                _browser = (Directional2DPager) LayoutInflater.from(getContext()).inflate(R.layout.direction2dpager_with_scrollbars, this, false);
                // The pager starts at the mean thumb height plus SPACING raw pixels, matching the
                // SPACING top padding set below; weight 1 lets it take any extra height.
                _browser.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ((int) _meanHeight) + SPACING, 1));
                _browser.setLayoutDirectionCompat(_layoutDirection);
                _browser.setPadding(0, SPACING, 0, 0);
                // The outer cell ratio sets column width relative to the screen, so one column is
                // about one mean thumb wide.
                _browser.setCellRatio(computePrefSelfCellRatio()); // preferred cell size.
                _browser.setCellSpacing(Pixels.convertDipsToPixels(DocumentThumbnailsBrowserView.SPACING));
                _browser.enableSnap(true);
                _browser.enableCentering(true);
                _browser.enableOverscroll(true, false);

                // Configure children of the browser (pagers).
                _browser.setOrientation(DirectionalPager.Orientation.HORIZONTAL, false, false);
                // Computed against the mean height as the container: with several pages per
                // article this gives 1 - 0.1 = 0.9, so part of the next page shows below; with
                // exactly one page per article it stays 1.
                _cacheChildrenCellRatio = computePrefChildrenCellRatio((int) _meanHeight);
                _browser.setChildrenCellRatio(_cacheChildrenCellRatio); // preferred cell size.
                _browser.setChildrenCellSpacing(Pixels.convertDipsToPixels(SPACING));
                // Pages inside an article scroll freely, with no snapping, centering or
                // overscroll, unlike the outer columns.
                _browser.enableChildrenSnap(false);
                _browser.enableChildrenCentering(false);
                _browser.enableChildrenOverscroll(false, false);
                _browser.enableChildrenFeatures(true, false);

                // Listen to scrolls.
                _browser.setOnScrollChangeListener(DocumentThumbnailsBrowserView.this);

                _adapter = new DocumentThumbnailsAdapter();
                _browser.setAdapter(_adapter);

                // Build the current page cursor.
                _pagerCursor = new BrowserCursor(getContext());
                // The cursor and then the name strip are added before the pager, so the pager's
                // insertion index alone decides which side they sit on.
                addView(_pagerCursor);

                // If necessary, build the article names.
                if (_hasArticleNames)
                {
                    _articleNames = new ArticleNames(getContext());
                    addView(_articleNames);
                }

                // MATCH_PARENT is -1, which addView takes as "append": a bottom bar reads cursor,
                // names, pager from top to bottom, and a top bar puts the pager first.
                addView(_browser, _reversed ? 0 : LinearLayout.LayoutParams.MATCH_PARENT);

                // Allow user to resize the pager if articles have several pages.
                if (_maxPagesInArticle != 1 && _implementation.isDocumentInLinearPagingMode() == false)
                {
                    // Drag resizing is offered only when the page count maximum is not 1 and the
                    // document is not in linear paging mode, which is when columns have more than
                    // one row to reveal.
                    setOnTouchListener(new OnTouchListener()
                    {
                        float _lastDragY = 0;

                        @Override
                        public boolean onTouch(final View v, final MotionEvent event)
                        {
                            switch (event.getActionMasked())
                            {
                                case MotionEvent.ACTION_DOWN:
                                {
                                    // Raw screen coordinates are used so the value does not shift
                                    // as the bar itself changes height during the drag.
                                    _lastDragY = event.getRawY();
                                    return true;
                                }

                                case MotionEvent.ACTION_MOVE:
                                {
                                    // The sign is flipped for a top bar so that dragging away from
                                    // the sliding edge always grows the pager: dragging a bottom
                                    // bar up 40 pixels gives diff -40 and a 300 pixel pager
                                    // becomes 340.
                                    int diff = ((int) (event.getRawY() - _lastDragY)) * (_reversed ? -1 : 1);
                                    // The height never goes below its starting value of mean
                                    // height plus SPACING.
                                    final int targetHeight = (int) Math.max(_browser.getHeight() - diff, _meanHeight + SPACING);
                                    _browser.getLayoutParams().height = targetHeight;
                                    // The new height takes effect through the next layout, where
                                    // onLayout rescales the children's cell ratio to the new
                                    // height.
                                    requestLayout();
                                    // The reference is moved each time so every move event applies
                                    // only its own increment.
                                    _lastDragY = event.getRawY();
                                    return true;
                                }

                                default:
                                    // Other actions are not consumed, so they are handled
                                    // elsewhere.
                                    return false;
                            }
                        }
                    });
                }

                // If there are too many articles, a position tracker is advised.
                if (_adapter.getColumnCount() > ARTICLES_BEFORE_SEEKBAR)
                {
                    // Build the localized template.
                    _positionTrackerString = getContext().getResources().getString(R.string.afdpreader_glasspane_page_position);

                    _seekBar = new SeekBar(getContext())
                    {
                        {
                            // Mirror the seek bar for RTL layouts.
                            if (_layoutDirection == LayoutDirectionCompat.Directions.RTL)
                            {
                                // Rotating by 180 degrees mirrors the bar so its progress fills
                                // from the right in right-to-left documents.
                                setRotation(180);
                            }

                            // Weight 1 gives the seek bar all the row width left over by the
                            // position text.
                            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                            // The maximum is the last column index, so progress maps one to one
                            // onto columns: 40 columns give progress 0 to 39.
                            setMax(_adapter.getColumnCount() - 1);
                            setOnSeekBarChangeListener(new OnSeekBarChangeListener()
                            {
                                @Override
                                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
                                {
                                    // Only user moves scroll the pager; progress set by
                                    // onScrollChanged would otherwise scroll the pager again.
                                    if (fromUser)
                                    {
                                        _browser.scrollToPosition(progress);
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(final SeekBar seekBar)
                                {
                                    // While the thumb is held, onScrollChanged stops pushing
                                    // progress back, so pager callbacks do not move the thumb
                                    // under the finger.
                                    _ignoreBrowserScrolls = true;
                                }

                                @Override
                                public void onStopTrackingTouch(final SeekBar seekBar)
                                {
                                    // Progress again follows the pager once the user lets go.
                                    _ignoreBrowserScrolls = false;
                                }
                            });
                        }
                    };

                    // A horizontal row holding the position text and the seek bar.
                    LinearLayout seekBarLayout = new LinearLayout(getContext())
                    {
                        {
                            _positionTracker = new TextView(getContext())
                            {
                                {
                                    // A minimum of four ems keeps the text width steady as the
                                    // numbers change length; weight 0 leaves the rest of the row
                                    // to the seek bar.
                                    setMinEms(4);
                                    setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0)
                                    {
                                        {
                                            setMargins(Pixels.convertDipsToPixels(2), 0, 0, 0);
                                        }
                                    });
                                    setGravity(Gravity.CENTER);
                                }
                            };
                            addView(_positionTracker);
                            // In right-to-left layouts the seek bar is inserted first, so the text
                            // ends up on its right; otherwise the text comes first.
                            addView(_seekBar, _layoutDirection == LayoutDirectionCompat.Directions.RTL ? 0 : LinearLayout.LayoutParams.MATCH_PARENT);
                        }

                    };
                    // Below the pager for a bottom bar, above it for a top bar, so the seek bar is
                    // always on the side away from the sliding edge.
                    addView(seekBarLayout, !_reversed ? LinearLayout.LayoutParams.MATCH_PARENT : 0);
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // From now on scrollToPageInArticle scrolls directly instead of buffering.
        _browserIsReady = true;
        if (_gotoArticleBuffer != -1)
        {
            // A jump requested before the pager had a size is replayed here and then cleared, so
            // it happens only once.
            _browser.scrollToPosition(_gotoArticleBuffer);
            _pagerCursor.updateDocumentArticleOffset(_gotoArticleBuffer);
            _gotoArticleBuffer = -1;
        }

        // Cell ratios are relative to the pager height, so they are redone whenever the bounds
        // change.
        if (changed)
        {
            // Recompute preferred ratio.
            if (_cacheChildrenCellRatio == 0)
            {
                // With no cached ratio, it is computed from the measured height and the outer
                // ratio is refreshed with it.
                _cacheChildrenCellRatio = computePrefChildrenCellRatio(_browser.getMeasuredHeight());
                _browser.setChildrenCellRatio(_cacheChildrenCellRatio);
                _browser.setCellRatio(computePrefSelfCellRatio());
            }
            else
            {
                // Scaling by mean height over measured height keeps each page cell near its first
                // pixel height: cached 0.9, mean 300 and a dragged height of 600 give 0.45, and
                // 0.45 x 600 = 270 = 0.9 x 300.
                _browser.setChildrenCellRatio(_cacheChildrenCellRatio * (_meanHeight / _browser.getMeasuredHeight()));
            }

            // Needed on configuration change.
            _adapter.notifyDataSetChanged();
            // Column scroll offsets depend on the new size, so the cursor position is recomputed
            // for the current article.
            _pagerCursor.updateDocumentArticleOffset(_currentArticle);
        }
    }

    //********************************************************************************************
    // Behavior methods.
    //********************************************************************************************

    /**
     * Goto a page in an article.
     *
     * @param article The article.
     * @param page The page.
     * @param smooth Whether to scroll smoothly.
     */
    public void scrollToPageInArticle(final int article, final int page, boolean smooth)
    {
        // Before the first layout only the article is buffered, and onLayout scrolls to it later.
        if (_browserIsReady)
        {
            if (smooth)
            {
                _browser.smoothScrollTo2DPostion(article, page);
            }
            else
            {
                _browser.scrollTo2DPosition(article, page);
            }
        }
        else
        {
            // Only the article index is kept in the buffer; the page is kept in _currentPage
            // below.
            _gotoArticleBuffer = article;
        }

        // The cursor and the current indices are updated even before layout, so onLayout and
        // onBarFadeIn can use them.
        _pagerCursor.updateDocumentArticleOffset(article);
        _currentArticle = article;
        _currentPage = page;
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Screen size may have changed, so the mean thumb size and the outer ratio derived from
        // the screen width are sampled again.
        analyzeThumbnails();

        if (_browser != null)
        {
            // Recompute preferred ratio.
            _cacheChildrenCellRatio = computePrefChildrenCellRatio((int) _meanHeight);
            _browser.setChildrenCellRatio(_cacheChildrenCellRatio);
            _browser.setCellRatio(computePrefSelfCellRatio());
            final int targetHeight = (int) (_meanHeight + SPACING);
            // The pager goes back to its default height, mean plus SPACING, discarding any drag
            // resize.
            _browser.getLayoutParams().height = targetHeight;
            // Same scaling as in onLayout: a 0.9 ratio with a 300 mean and a 308 target gives
            // about 0.877.
            _browser.setChildrenCellRatio(_cacheChildrenCellRatio * (_meanHeight / targetHeight));

            requestLayout();
        }

        _adapter.notifyDataSetChanged();

        _browser.requestLayout();
    }

    /**
     * Configures spacing.
     *
     * @param horizontalSpacing Horizontal spacing between cells.
     * @param verticalSpacing Vertical spacing between cells.
     * @param maxVelocity Max velocity of the cells.
     */
    public void configure(final int horizontalSpacing, final int verticalSpacing, final int maxVelocity)
    {
        // Before initialize there is no pager yet, so this call has no effect.
        if (_browser != null)
        {
            _browser.setCellSpacing(horizontalSpacing);
            _browser.setChildrenCellSpacing(verticalSpacing);
            _browser.setVelocity(maxVelocity);
        }
    }

    /**
     * Adapt the colors of the view to be compatible with the underlying document.
     *
     * @param background Color of the background.
     * @param primary Color of the primary text.
     * @param secondary Color of the secondary text.
     */
    public void adaptForColors(@ColorInt int background, @ColorInt int primary, @ColorInt int secondary)
    {
        // Seek bar.
        if (_positionTracker != null)
        {
            // _positionTracker is only created together with _seekBar, so the seek bar exists
            // whenever this branch runs.
            _positionTracker.setTextColor(primary);

            Drawable wrappedDrawable;
            // Wrapping lets DrawableCompat apply the tint on every API level the app runs on.
            wrappedDrawable = DrawableCompat.wrap(_seekBar.getProgressDrawable());
            DrawableCompat.setTint(wrappedDrawable, primary);
            _seekBar.setProgressDrawable(wrappedDrawable);

            // SeekBar.getThumb is only available from API 16 on, so the thumb keeps its default
            // color on older systems.
            if (Build.VERSION.SDK_INT > 15)
            {
                wrappedDrawable = DrawableCompat.wrap(_seekBar.getThumb());
                DrawableCompat.setTint(wrappedDrawable, primary);
                _seekBar.setThumb(wrappedDrawable);
            }
        }

        if (_articleNames != null)
        {
            // The name strip uses the new color on its next draw.
            _articleNames._articlesPaint.setColor(primary);
        }

        // SRC_ATOP paints the primary color over the cursor bitmap only where the bitmap has
        // pixels, keeping its shape and alpha.
        _pagerCursor._cursorPaint.setColorFilter(new PorterDuffColorFilter(primary, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Called when the bar is shown: restores the default pager height, scrolls each column back to
     * its first page and then jumps to the stored article and page.
     */
    public void onBarFadeIn()
    {
        if (_browser != null)
        {
            // Reset the browser height.
            final int targetHeight = (int) (_meanHeight + SPACING);
            _browser.getLayoutParams().height = targetHeight;

            // Recompute preferred ratio.
            _browser.setChildrenCellRatio(_cacheChildrenCellRatio * (_meanHeight / targetHeight));

            requestLayout();

            // Every child of the outer pager is taken to be a DirectionalPager column.
            for (int i = 0; i < _browser.getChildCount(); i++)
            {
                ((DirectionalPager) _browser.getChildAt(i)).scrollToPosition(0);
            }

            // Applied after the columns are reset, so only the current column ends up on
            // _currentPage.
            _browser.scrollTo2DPosition(_currentArticle, _currentPage);
        }
    }

    @Override
    public void onScrollChanged(final int currentPosition, final int offset, final DirectionalPager pager)
    {
        // The other views read this offset in their draw methods, so it is stored before they are
        // invalidated.
        _currentBrowserScroll = offset;

        if (_pagerCursor != null)
        {
            _pagerCursor.onScrollChanged(currentPosition, offset, pager);
        }

        if (_articleNames != null)
        {
            _articleNames.onScrollChanged(currentPosition, offset, pager);
        }

        if (_seekBar != null)
        {
            // The template gets a 1-based position and the column total: position 0 of 40 columns
            // shows 1 and 40.
            _positionTracker.setText(String.format(_positionTrackerString, Integer.valueOf(currentPosition + 1), Integer.valueOf(_adapter.getColumnCount())));

            if (!_ignoreBrowserScrolls)
            {
                // Skipped while the user is dragging the seek bar; see onStartTrackingTouch.
                _seekBar.setProgress(currentPosition);
            }
        }
    }

    //********************************************************************************************
    // Nested classes.
    //********************************************************************************************

    /**
     * Draws the cursor at the current article position.
     */
    class BrowserCursor extends View implements DirectionalPager.OnScrollChangeListener, BitmapWrapper.BitmapWrapperListener
    {
        /**
         * Pixel scroll offset of the current article, set from the pager through
         * updateDocumentArticleOffset.
         */
        int _currentDocumentArticleOffset = -1;
        /**
         * Tinted by adaptForColors through a color filter.
         */
        Paint _cursorPaint = new Paint();
        Drawable _cursorDrawable;

        public BrowserCursor(Context context)
        {
            super(context);
            final int resId = R.drawable.afdpreader_current_page;
            // Resources.getDrawable with a theme argument exists only from API 21 on.
            _cursorDrawable = Build.VERSION.SDK_INT < 21 ? getResources().getDrawable(resId) : getResources().getDrawable(resId, context.getTheme());

            // The SPACING padding goes on the side facing the pager.
            if (!_reversed)
            {
                setPadding(0, SPACING, 0, 0);
            }
            else
            {
                setPadding(0, 0, 0, SPACING);
            }

            // Starts at the first article until scrollToPageInArticle or onLayout says otherwise.
            updateDocumentArticleOffset(0);
        }

        @Override
        public void onScrollChanged(final int currentPosition, final int offset, final DirectionalPager pager)
        {
            // The position comes from _currentBrowserScroll, which onScrollChanged has already
            // updated, so a redraw is enough.
            invalidate();
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
        {
            // Height is fixed to the drawable's height plus padding; only the width comes from the
            // parent.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(_cursorDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            // Centers the cursor under a cell: with a 300 pixel cell, a 40 pixel drawable and
            // minimum scroll 0 this is 150 - 20 = 130.
            int centeringOffset = -_browser.getMeasuredMinimumScroll() + _browser.getMeasuredCellSize() / 2 - _cursorDrawable.getIntrinsicWidth() / 2;
            // Article offset minus the current scroll plus the centering: offset 600 and scroll
            // 500 give 600 - 500 + 130 = 230 pixels from the left.
            int offset = -_currentBrowserScroll + _currentDocumentArticleOffset + centeringOffset;

            if (!_reversed)
            {
                // The cast requires the cursor resource to be a bitmap drawable.
                canvas.drawBitmap(((BitmapDrawable) _cursorDrawable).getBitmap(), offset, getPaddingTop(), _cursorPaint);
            }
            else
            {
                canvas.save();
                // For a top bar the bitmap is turned 180 degrees around its own center so it
                // points toward the pager, which sits above it.
                canvas.rotate(180, offset + _cursorDrawable.getIntrinsicWidth() / 2.0f, getPaddingTop() + _cursorDrawable.getIntrinsicHeight() / 2.0f);
                canvas.drawBitmap(((BitmapDrawable) _cursorDrawable).getBitmap(), offset, getPaddingTop(), _cursorPaint);
                canvas.restore();
            }
        }

        @Override
        public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap)
        {
            // A decoded bitmap may change the size to measure, so layout is requested again.
            requestLayout();
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable)
        {

        }

        public void updateDocumentArticleOffset(int currentArticle)
        {
            // In right-to-left layouts the offset is read for the previous position and shifted by
            // the pager width.
            _currentDocumentArticleOffset = _browser.getScrollOffsetFromPosition(currentArticle + ((_layoutDirection == LayoutDirectionCompat.Directions.RTL) ? -1 : 0)) + (_layoutDirection == LayoutDirectionCompat.Directions.RTL ? _browser.getWidth() : 0);

            invalidate();
        }
    }

    /**
     * Draws the names of the visible articles.
     */
    class ArticleNames extends View implements DirectionalPager.OnScrollChangeListener
    {
        /**
         * White until adaptForColors sets the document's primary color.
         */
        TextPaint _articlesPaint = new TextPaint()
        {
            {
                setColor(Color.WHITE);
                setAntiAlias(true);
            }
        };

        public ArticleNames(Context context)
        {
            super(context);

            // 12 dp text, converted to pixels for the current screen density.
            _articlesPaint.setTextSize(Pixels.convertDipsToPixels(12));
            if (!_reversed)
            {
                setPadding(0, SPACING, 0, 0);
            }
            else
            {
                setPadding(0, 0, 0, SPACING);
            }
        }

        @Override
        public void onScrollChanged(final int currentPosition, final int offset, final DirectionalPager pager)
        {
            invalidate();
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
        {
            // Height is one line of text at this paint's font spacing plus padding.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) _articlesPaint.getFontSpacing() + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);

            // Only visible columns are drawn; the last visible position is not included by this
            // loop.
            for (int i = _browser.getFirstVisiblePosition(); i < _browser.getLastVisiblePosition(); i++)
            {
                // Columns with no name are skipped, leaving a gap.
                String title = _adapter.getColumnName(i);
                if (TextUtils.isEmpty(title))
                {
                    continue;
                }

                // Names longer than the cell width minus 16 pixels are cut and end with an
                // ellipsis.
                CharSequence sequence = TextUtils.ellipsize(title, _articlesPaint, _browser.getMeasuredCellSize() - 16, TextUtils.TruncateAt.END);
                int articlePos = _browser.getScrollOffsetFromPosition(i) + (_browser.getLayoutDirectionCompat() == LayoutDirectionCompat.Directions.RTL ? _browser.getWidth() : 0);
                final float titleSize = _articlesPaint.measureText(sequence.toString());
                // Same placement as the cursor, then shifted left by half the text width so the
                // name is centered under its cell.
                articlePos += (-_currentBrowserScroll) - _browser.getMeasuredMinimumScroll() + _browser.getMeasuredCellSize() / 2 - ((int) titleSize / 2);

                // The ascent is negative, so subtracting it puts the top of the text at the top
                // padding.
                canvas.drawText(sequence.toString(), articlePos, getPaddingTop() - _articlesPaint.ascent(), _articlesPaint);
            }
        }
    }

    /**
     * Pager adapter designed for thumbnails.
     */
    class DocumentThumbnailsAdapter extends Directional2DPager.BaseAdapter2D
    {
        @Override
        public View getView(final int pageInArticle, final int articleIndex, final View convertView, final ViewGroup parent)
        {
            // In article mode both indices are passed on as received; in linear mode the first
            // index is a linear page index and is mapped to a pair by the implementation.
            final int[] pagerIndex = _implementation.isDocumentInLinearPagingMode() == false ?
                            new int[] {pageInArticle, articleIndex} :
                            _implementation.getPagerIndexOfLinearPageIndex(pageInArticle);

            final String thumbPath = _implementation.getPageThumbPath(pagerIndex[0], pagerIndex[1]);
            // A spread gets its page count, any other page gets 1; AsyncThumbnailConcat uses the
            // count only for single-path thumbnails.
            final int spreadCount = _implementation.isSpread(pageInArticle, articleIndex) ? _implementation.getSpreadPageCount(pageInArticle, articleIndex) : 1;

            // A recycled view is taken to be one of this adapter's AsyncThumbnailConcat instances
            // and refilled in place.
            AsyncThumbnailConcat concat = convertView != null ? (AsyncThumbnailConcat) convertView : null;

            if (concat == null)
            {
                concat = new AsyncThumbnailConcat(DocumentThumbnailsBrowserView.this.getContext());
            }

            concat.reuse(thumbPath, pagerIndex[0], pagerIndex[1], spreadCount);
            return concat;
        }

        @Override
        public int getColumnCount()
        {
            // Linear mode gives one column per article plus one per page counted by
            // countVerticalPages, each with a single row.
            return _implementation.isDocumentInLinearPagingMode() ? _implementation.getArticleCount() + _implementation.countVerticalPages() : _implementation.getArticleCount();
        }

        @Override
        public int getRowCount(int column)
        {
            // In article mode each column has as many rows as its article has pages.
            return _implementation.isDocumentInLinearPagingMode() ? 1 : _implementation.getArticlePageCount(column);
        }

        public String getColumnName(final int column)
        {
            // In linear mode the column is first mapped to its article, whose name is returned.
            final int[] pagerIndex = _implementation.isDocumentInLinearPagingMode() == false ? new int[] {column} : _implementation.getPagerIndexOfLinearPageIndex(column);
            return _implementation.getArticleName(pagerIndex[0]);
        }
    }

    /**
     * Simple container for N thumbnails, according to the needs.
     */
    protected class AsyncThumbnailConcat extends LinearLayout
    {

        public AsyncThumbnailConcat(final Context context)
        {
            super(context);
        }

        /**
         * Gets an async thumbnail for a page and an article, using concatenation when needed.
         *
         * @param thumbnail Path of the thumbnail, or paths separated by ';'.
         * @param col Column of the thumbnail.
         * @param row Row of the thumbnail.
         * @param pageCount Page count of the thumbnail.
         */
        public void reuse(String thumbnail, int col, int row, int pageCount)
        {
            // Several ';'-separated paths give one child per path, laid side by side.
            if (thumbnail.contains(";"))
            {
                String[] pathList = thumbnail.split(";");

                // Missing children are created, so there are at least as many children as paths.
                for (int i = getChildCount(); i < pathList.length; i++)
                {
                    addView();
                }
                // Extra children are hidden and temporarily detached rather than removed, so later
                // reuses can show them again.
                for (int i = pathList.length; i < getChildCount(); i++)
                {
                    getChildAt(i).setVisibility(View.GONE);
                    getChildAt(i).onStartTemporaryDetach();
                }
                // Each shown child gets a spread count of 1 and its own index as page, so a tap on
                // it goes to exactly that page.
                for (int i = 0; i < pathList.length; i++)
                {
                    getChildAt(i).setVisibility(View.VISIBLE);
                    getChildAt(i).onFinishTemporaryDetach();
                    ((AsyncThumbnail) getChildAt(i)).reuse(new File(pathList[i]), col, row, 1, i);
                }
            }
            else
            {
                // Ensure only one thumb.
                if (getChildCount() == 0)
                {
                    // A single path needs exactly one shown child; it gets the full page count and
                    // -1, so taps are split by touch position.
                    addView();
                }
                else if (getChildCount() > 1)
                {
                    for (int i = 1; i < getChildCount(); i++)
                    {
                        getChildAt(i).setVisibility(View.GONE);
                        getChildAt(i).onStartTemporaryDetach();
                    }
                }
                getChildAt(0).onFinishTemporaryDetach();
                getChildAt(0).setVisibility(View.VISIBLE);
                ((AsyncThumbnail) getChildAt(0)).reuse(new File(thumbnail), col, row, pageCount, -1);
            }
        }

        public void addView()
        {
            AsyncThumbnail v = new AsyncThumbnail(getContext());
            // Equal weights split the row width evenly between the spread's pages.
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            addView(v);
        }
    }

    /**
     * Simple reusable item to display a thumbnail for a spread of pages.
     */
    protected class AsyncThumbnail extends SimpleDraweeView
    {
        // Data.
        int _col;
        int _row;
        int _spreadPages;
        /**
         * -1 when this view shows the whole item; otherwise the index of the page it shows inside
         * a split spread.
         */
        int _uniquePageInSpread;
        /**
         * Index of the touched page in a spread, or -1 when the touch fell outside the image.
         */
        int _highlightedSpread;
        // Drawing data.
        Matrix _transformMatrix = new Matrix();
        /**
         * Reused rectangles and point buffer, so touch handling and drawing allocate nothing.
         */
        RectF _reusableRectA = new RectF();
        RectF _reusableRectB = new RectF();
        float[] _tmpCoords = new float[4];
        /**
         * True once a press has lasted the tap timeout; controls the overlay in onDraw.
         */
        boolean _hasDown = false;

        /**
         * Constructor.
         *
         * @see View#View
         */
        public AsyncThumbnail(final Context context)
        {
            super(context);

            final int resId = R.drawable.afdpreader_default_cover;
            // The default cover is shown until the thumbnail file has loaded.
            final Drawable placeholderDrawable = Build.VERSION.SDK_INT < 21 ? getResources().getDrawable(resId) : getResources().getDrawable(resId, context.getTheme());
            final GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
            // Placeholder and image both fit inside the view without cropping and fade in over 300
            // ms.
            final GenericDraweeHierarchy hierarchy = builder.setPlaceholderImage(placeholderDrawable, ScalingUtils.ScaleType.FIT_CENTER)
                            .setFadeDuration(300)
                            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER).build();
            setHierarchy(hierarchy);
        }

        /**
         * Reuses the AsyncThumbnail for a page and an article.
         * @param path Path of the thumbnail.
         * @param col The column.
         * @param row The row.
         * @param spreadPages Number of pages in the spread.
         * @param uniquePageInSpread Unique index of the page for spread thumbnails.
         */
        void reuse(File path, int col, int row, int spreadPages, int uniquePageInSpread)
        {
            _col = col;
            _row = row;
            _spreadPages = spreadPages;
            _uniquePageInSpread = uniquePageInSpread;
            // Loads the thumbnail from its local file through a file URI.
            setImageURI(Uri.fromFile(path));
        }

        /**
         * Runnable to set "hasDown" to true.
         */
        Runnable _goDownRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // The overlay shows only once a press has lasted the tap timeout; an up or cancel
                // before then removes this callback.
                _hasDown = true;
                invalidate();
            }
        };

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            boolean result = false;

            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                result = true;

                // For a whole-spread thumbnail, the touched page is found by mapping the touch
                // point through _transformMatrix and comparing it with the image bounds.
                if (_spreadPages > 1)
                {
                    _highlightedSpread = -1;
                    _tmpCoords[0] = event.getX();
                    _tmpCoords[1] = event.getY();

                    _transformMatrix.mapPoints(_tmpCoords, 0, _tmpCoords, 0, 1);
                    ((GenericDraweeHierarchy) this.getHierarchy()).getActualImageBounds(_reusableRectA);

                    int bmpWidth = (int) _reusableRectA.width();
                    if (_tmpCoords[0] > 0 && _tmpCoords[0] < bmpWidth && _tmpCoords[1] > 0 && _tmpCoords[1] < _reusableRectA.height())
                    {
                        // The page index is x over the width of one page: a 600 pixel wide image
                        // with 2 pages touched at x 420 gives 420 / 300 = 1.
                        _highlightedSpread = (int) (_tmpCoords[0] / ((float) bmpWidth / _spreadPages));
                    }
                }

                // Delays the pressed state; see _goDownRunnable.
                postDelayed(_goDownRunnable, ViewConfiguration.getTapTimeout());
            }
            else if (event.getAction() == MotionEvent.ACTION_UP)
            {
                result = true;

                _hasDown = false;

                removeCallbacks(_goDownRunnable);

                // A whole spread goes to the touched page, a split child goes to its own page, and
                // a plain thumbnail goes to its article and row.
                if (_uniquePageInSpread == -1 && _spreadPages > 1)
                {
                    _implementation.goToPageInSpreadInArticle(_col, _row, _highlightedSpread);
                }
                else if (_uniquePageInSpread != -1)
                {
                    _implementation.goToPageInSpreadInArticle(_col, _row, _uniquePageInSpread);
                }
                else
                {
                    _implementation.goToPageInArticle(_col, _row);
                }

                invalidate();
            }
            else if (event.getAction() == MotionEvent.ACTION_CANCEL)
            {
                // A cancel clears the pressed state without navigating.
                result = true;

                _hasDown = false;
                removeCallbacks(_goDownRunnable);

                invalidate();
            }

            // Down, up and cancel are always consumed; other events are left to the parent class.
            return result || super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(final Canvas canvas)
        {
            super.onDraw(canvas);

            // The overlay is drawn only while pressed and when a page was found under the finger.
            if (_hasDown && _highlightedSpread != -1)
            {
                ((GenericDraweeHierarchy) this.getHierarchy()).getActualImageBounds(_reusableRectA);
                _transformMatrix.mapRect(_reusableRectB, _reusableRectA);
                if (_spreadPages == 1)
                {
                    // A single-page thumbnail gets the overlay over its whole image rectangle.
                    canvas.drawRect(_reusableRectB, _asyncSharedPaint);
                }
                else
                {
                    float width = _reusableRectB.width();
                    // Only the touched page's slice is covered: a 600 pixel spread of 2 pages with
                    // index 1 covers 300 to 600 past the image's left edge.
                    float left = (int) (width / _spreadPages * _highlightedSpread) + _reusableRectB.left;
                    float right = (int) (width / _spreadPages * (_highlightedSpread + 1)) + _reusableRectB.left;

                    canvas.drawRect(left, _reusableRectB.top, right, _reusableRectB.bottom, _asyncSharedPaint);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b)
        {
            super.onLayout(changed, l, t, r, b);

            if (changed)
            {
                // The matrix depends on the view size, so it is rebuilt only when the bounds
                // change.
                updateMatrix();
            }
        }

        /**
         * Updates the matrix according to the ScaleType of the view.
         */
        private void updateMatrix()
        {
            ((GenericDraweeHierarchy) this.getHierarchy()).getActualImageBounds(_reusableRectA);
            _reusableRectB.set(0, 0, getWidth(), getHeight());
            // Maps the image bounds into the full view rectangle, scaled uniformly and centered,
            // matching the FIT_CENTER scale type.
            _transformMatrix.setRectToRect(_reusableRectA, _reusableRectB, Matrix.ScaleToFit.CENTER);
        }
    }
}
