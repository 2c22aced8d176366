/*
 * Renders one grid cell of the page overview. Each cell shows a thumbnail, the page label or
 * labels, and bookmark and note indicators for the left and right page of a spread, with a
 * progression overlay laid over the drawn thumbnail. updateModel binds a PageView: it flags any
 * running thumbnail load as cancelled, shows a translucent placeholder with the page's aspect
 * ratio, and refreshes the icons, label and background. It then schedules resumeImageView 500 ms
 * later on the item's handler. resumeImageView starts a LoadThumbnailAsyncTask that joins the
 * spread's thumbnail files into one bitmap off the main thread and adds a shadow. onPostExecute
 * displays it and fits the overlay to the visible bitmap, unless a later bind has flagged the
 * task.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.navigation.overlay.PageProgressionOverlayView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.imageview.AQImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One item for the GridView used in the Matrice View.
 *
 * This class displays a page in the Matrice View. This page contains:
 * - The thumbnail rendering of the page
 * - The page number contained in this page
 * - Icons (if any) signaling that the page is after or prior a bookmarked page or contains notes
 *
 *
 */
public class MatricePageGridItem extends FrameLayout implements AFIGenItem<MatriceViewActivity.PageView> {

    // Model
    private MatriceViewActivity.PageView _model;
    /**
     * Latest thumbnail task. It is replaced by each resumeImageView and flagged by updateModel
     * when the item is bound to another model.
     */
    private LoadThumbnailAsyncTask _loadThumbnailAsyncTask;
    /**
     * Added after the root layout, so it draws on top of the cell. It stays hidden until a
     * thumbnail arrives and is then sized to it.
     */
    private PageProgressionOverlayView _pageProgressionOverlayView;

    // View

    protected AQImageView _thumbImageView;
    /**
     * The Left and Right views belong to the two pages of a spread, queried with indexes 0 and 1
     * in addBookmarksIcons.
     */
    protected View _numberOfNotesIconLeft;
    protected View _bookmarkedIconLeft;
    protected View _numberOfNotesIconRight;
    protected View _bookmarkedIconRight;
    protected TextView _numPagesTextView;
    protected TextView _notesCounterLeft;
    protected TextView _notesCounterRight;
    protected Handler _handler = SafeHandler.getInstance().createHandler();
    /**
     * A single runnable instance is kept so that removeCallbacks in updateModel can drop a pending
     * load before a new one is posted.
     */
    private Runnable resumeImageViewRunnable = new Runnable() {

        @Override
        public void run() {
            resumeImageView();
        }
    };
    protected LinearLayout _rootLayout;
    /**
     * Root padding in pixels; it also offsets the overlay so the overlay lines up with the
     * thumbnail inside the padding.
     */
    private int _paddingLR;
    private int _paddingTB;

    /**
     * Static and shared by all items. updateModel compares it with the page index to give the
     * selected cell a solid stroke-colored background.
     */
    public static String SELECTED_ITEM = "";

    /**
     * The three decorators are shared by every item and built only while still null, on the first
     * construction.
     */
    private static BookmarksImageDecorator sBookmark = null;
    private static BookmarksImageDecorator sNote = null;
    private static BookmarksImageDecorator sBookmarkAndNote = null;

    /**
     * Shadow width in pixels added around each thumbnail by BitmapUtils.addShadow and taken out
     * again when the overlay is fitted.
     */
    private static int SHADOW_PADDING = 12;


    /**
     * Default Constructor with the context
     *
     * @param context
     */
    public MatricePageGridItem(Context context) {
        super(context);

        createBookmarksImageDecorator();
        buildUI();
    }

    /**
     * Creates the decorators used when a page should have a bookmark icon or should be marked with a
     * number of notes
     */
    private void createBookmarksImageDecorator() {

        // Creates the Decorator to display the bookmark icon
        if (sBookmark == null) {

            // The two trailing flags choose the indicators: bookmark only here, notes only for
            // sNote, and both for sBookmarkAndNote.
            sBookmark = new BookmarksImageDecorator(getContext(), R.drawable.afdpreader_icon_bookmarked,
                    R.drawable.afdpreader_icon_show_note, true, false);
        }

        // Creates the Decorator to display the notes icon and the number of notes
        if (sNote == null) {

            sNote = new BookmarksImageDecorator(getContext(), R.drawable.afdpreader_icon_bookmarked,
                    R.drawable.afdpreader_icon_show_note, false, true);
        }

        // Creates the Decorator to display the bookmark icon, the number of notes and the notes icon
        if (sBookmarkAndNote == null) {

            sBookmarkAndNote = new BookmarksImageDecorator(getContext(), R.drawable.afdpreader_icon_bookmarked,
                    R.drawable.afdpreader_icon_show_note, true, true);
        }
    }

    /**
     * Builds the UI of the MatricePageGridItem
     */
    protected void buildUI() {

        _rootLayout = new LinearLayout(getContext());
        // AbsListView parameters are used because the root is placed in a list-type container; its
        // height is the grid item width constant.
        _rootLayout.setLayoutParams(new AbsListView.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM));

        _rootLayout.setOrientation(LinearLayout.VERTICAL);
        _rootLayout.setBackgroundResource(R.drawable.afdpreader_matrice_view_item_selector);

        // paddings
        _paddingLR = Pixels.convertDipsToPixels(12);
        _paddingTB = Pixels.convertDipsToPixels(6);

        _rootLayout.setPadding(_paddingLR, _paddingTB, _paddingLR, _paddingTB);

        _rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Cover imageview

        _thumbImageView = new AQImageView(getContext());
        _thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The thumbnail fills the width, and its height is the grid item size minus 40 dip, which
        // leaves room for the label row below.
        LinearLayout.LayoutParams paramsImageViewThumbCover = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                MatriceViewActivity.WIDTH_GRID_ITEM - Pixels.convertDipsToPixels(40));
        paramsImageViewThumbCover.gravity = Gravity.CENTER_HORIZONTAL;

        _thumbImageView.setLayoutParams(paramsImageViewThumbCover);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The inflated bottom row holds the page label and the left and right bookmark icons, note
        // icons and note counters.
        RelativeLayout bottomLayout = (RelativeLayout)inflater.inflate(
                R.layout.afdpreader_matrice_grid_item, null);
        _numPagesTextView = (TextView)bottomLayout.findViewById(R.id.textview_nb_pages);

        // Pressed comes first because a ColorStateList uses the first state set that matches; the
        // empty array matches any state.
        ColorStateList colorsNumPages = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{
                        Color.LTGRAY, Color.WHITE
                });

        _numPagesTextView.setTextColor(colorsNumPages);
        _numPagesTextView.setTypeface(Typeface.DEFAULT_BOLD);
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                Pixels.convertDipsToPixels(28));

        _numberOfNotesIconLeft = bottomLayout.findViewById(R.id.icon_nb_notes_left);
        _bookmarkedIconLeft = bottomLayout.findViewById(R.id.icon_bookmarked_left);
        _notesCounterLeft = (TextView)bottomLayout.findViewById(R.id.notes_counter_left);

        _numberOfNotesIconRight = bottomLayout.findViewById(R.id.icon_nb_notes_right);
        _bookmarkedIconRight = bottomLayout.findViewById(R.id.icon_bookmarked_right);
        _notesCounterRight = (TextView)bottomLayout.findViewById(R.id.notes_counter_right);

        _rootLayout.addView(_thumbImageView);
        _rootLayout.addView(bottomLayout);

        // Margins start at the root padding. The overlay is reset, hidden, and repositioned only
        // once a thumbnail has loaded.
        _pageProgressionOverlayView = new PageProgressionOverlayView(getContext(), false);

        _pageProgressionOverlayView.setVisibility(View.INVISIBLE);
        _pageProgressionOverlayView.removeIndeterminateState();
        _pageProgressionOverlayView.resetProgressBar();
        FrameLayout.LayoutParams glassPaneParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.NO_GRAVITY);

        glassPaneParams.setMargins(_paddingLR, _paddingTB, 0, 0);
        _pageProgressionOverlayView.setLayoutParams(glassPaneParams);

        addView(_rootLayout);
        addView(_pageProgressionOverlayView);

    }

    // ==============================================================
    // AFIGenItem Implementation
    // ==============================================================

    @Override
    public void updateModel(MatriceViewActivity.PageView model) {
        _model = model;

        Page page = model._page;
        // splitString gives the list of thumbnail files for this page entry, which the background
        // task later joins into one bitmap.
        List<String> thumbnails = SpreadHelper.splitString(page.getThumbnailFilePath());
        if (_model._isRightToLeft) {
            // Right-to-left documents mirror the whole cell around its vertical axis.
            setRotationY(180f);
        }

        if (_loadThumbnailAsyncTask != null) {
            // The flag only makes the old task drop and recycle its bitmap when it finishes; its
            // background work still runs.
            _loadThumbnailAsyncTask.setCancel();
        }
        _pageProgressionOverlayView.setVisibility(View.INVISIBLE);
        // we remove the callback for this action, in case
        // this view was previously waiting for a new content, without having removeCallbacks() it
        // still will load old content.
        // In other words, we assure that only the last call will success.
        _handler.removeCallbacks(resumeImageViewRunnable);
        // The load starts only if the item keeps this model for 500 ms; a rebind within that time
        // replaces the pending call.
        _handler.postDelayed(resumeImageViewRunnable, 500);

        _pageProgressionOverlayView.setModel(page);
        // The overlay becomes visible again only in initPageProgressionOverlayView, after the
        // thumbnail is shown.
        _pageProgressionOverlayView.setVisibility(View.GONE);

        // The decoded {width, height} pair gives the placeholder its aspect ratio before the real
        // thumbnail exists.
        int[] size = SpreadHelper.decodeSizeBitmaps(thumbnails);

        // When a decoded dimension is not positive, the placeholder is null and the image view is
        // cleared.
        _thumbImageView.setImageBitmap(createBitmapWait(getContext(), size));

        requestLayout();

        addBookmarksIcons();

        List<String> pagesDisplay = SpreadHelper.getPagesDisplay(page);
        String textPage = "";
        // Two labels are joined as "12 | 13", a single label is shown as is, and any other count
        // gives an empty label; toArray spreads the list into the format arguments.
        if (pagesDisplay.size() == 2) {
            textPage = String.format("%s | %s", pagesDisplay.toArray());
        }
        else if (pagesDisplay.size() == 1) {
            textPage = pagesDisplay.get(0);
        }
        _numPagesTextView.setText(textPage);

        // Pressed text takes the item text stroke color; every other state uses the item text
        // color.
        ColorStateList colorsNumPages = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{
                        model._viewDesc.getItemTextStrokeColor(), model._viewDesc.getItemTextColor()
                });
        _numPagesTextView.setTextColor(colorsNumPages);

        int strokeColor = model._viewDesc.getItemStrokeColor();

        // A stroke color of -1 is treated as not configured, so only a selected cell with a
        // configured stroke gets a solid background.
        if (SELECTED_ITEM.equals(page.getIndex()) && strokeColor != -1) {

            _rootLayout.setBackgroundColor(strokeColor);
        }
        else if (model._viewDesc.getItemStrokeColor() != -1) {
            // Unselected cells show the stroke color only while pressed or selected and stay
            // transparent otherwise.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    new ColorDrawable(strokeColor));
            drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(
                    strokeColor));
            drawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
            AQViewUtils.setBackgroundDrawable(_rootLayout, drawable);
        }
        else {
            // Without a stroke color, the stock selector drawable is restored, since a previous
            // model may have replaced it.
            _rootLayout
                    .setBackgroundResource(R.drawable.afdpreader_matrice_view_item_selector);
        }
    }

    /**
     * Places the overlay over the area that the FIT_CENTER bitmap covers inside the measured image
     * view, minus the shadow. Example: a 200x150 view and a 100x200 bitmap give
     * widthProgressionView 75 and heightProgressionView 400, so the first branch runs. Both
     * shadows are then 9, the width is 67, the height is 142 and leftMargin is _paddingLR + 72.
     * The result depends on the image view having been measured.
     */
    private void initPageProgressionOverlayView(float currentBitmapWidth, float currentBitmapHeight) {
        float widthL = _thumbImageView.getMeasuredWidth();
        float heightL = _thumbImageView.getMeasuredHeight();

        float widthProgressionView = heightL * (currentBitmapWidth / currentBitmapHeight);
        float heightProgressionView = widthL * (currentBitmapHeight / currentBitmapWidth);
        FrameLayout.LayoutParams glassPaneParams = (FrameLayout.LayoutParams)_pageProgressionOverlayView
                .getLayoutParams();
        float widthShadow;
        float heightShadow;

        // The bitmap is relatively taller than the view, so it fills the height and is centred
        // horizontally.
        if (heightProgressionView > heightL) {
            widthShadow = SHADOW_PADDING * (widthProgressionView / currentBitmapWidth);
            heightShadow = SHADOW_PADDING * (heightL / currentBitmapHeight);

            glassPaneParams.width = (int)(widthProgressionView - widthShadow + 1);
            glassPaneParams.height = (int)(heightL - heightShadow + 1);
            glassPaneParams.topMargin = _paddingTB;
            glassPaneParams.leftMargin = (int)(_paddingLR + (widthL - widthProgressionView) / 2
                    + widthShadow + 1);
        }
        else {
            // The bitmap is relatively wider, so it fills the width and is centred vertically.
            widthShadow = SHADOW_PADDING * (widthL / currentBitmapWidth);
            heightShadow = SHADOW_PADDING * (heightProgressionView / currentBitmapHeight);
            glassPaneParams.width = (int)(widthL - widthShadow + 1);

            glassPaneParams.height = (int)(heightProgressionView - heightShadow + 1);
            glassPaneParams.topMargin = (int)(_paddingTB + (heightL - heightProgressionView) / 2 + 1);
            glassPaneParams.leftMargin = (int)(_paddingLR + widthShadow + 1);
        }
        _pageProgressionOverlayView.setLayoutParams(glassPaneParams);
        _pageProgressionOverlayView.requestLayout();
        _pageProgressionOverlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Add bookmarks icons if a bookmark is present. Else, removes bookmarks icons.
     */
    private void addBookmarksIcons() {
        // Check for bookmark in left PageView
        Page page = _model._page;

        // The third argument selects the page within the spread: 0 for the left page and 1 for the
        // right.
        IAnnotation bookmark = _model._doc.getAnnotationsManager().getBookmark(
                page.getArticleIndex(), page.getIndexInArticle(), 0);

        if (bookmark != null) {
            _bookmarkedIconLeft.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the icon's space, so the label row does not shift
            // between cells.
            _bookmarkedIconLeft.setVisibility(View.INVISIBLE);
        }

        // Check for bookmark in right PageView (if it is double-page)
        bookmark = _model._doc.getAnnotationsManager().getBookmark(page.getArticleIndex(),
                page.getIndexInArticle(), 1);

        if (bookmark != null) {
            _bookmarkedIconRight.setVisibility(View.VISIBLE);
        }
        else {
            _bookmarkedIconRight.setVisibility(View.INVISIBLE);
        }

        // Check for notes in left PageView
        List<IAnnotation> notes = _model._doc.getAnnotationsManager().getNotes(
                page.getArticleIndex(), page.getIndexInArticle(), 0);

        // When getNotes returns null, the note icon and counter keep the state they had from the
        // previous model.
        if (notes != null) {
            if (notes.size() > 0) {
                _numberOfNotesIconLeft.setVisibility(View.VISIBLE);
            }
            else {
                // The note icon is removed from the layout when there are no notes, but the
                // counter is still set, here to "0".
                _numberOfNotesIconLeft.setVisibility(View.GONE);
            }

            _notesCounterLeft.setText(Integer.toString(notes.size()));
        }

        // Check for notes in right PageView
        notes = _model._doc.getAnnotationsManager().getNotes(page.getArticleIndex(),
                page.getIndexInArticle(), 1);

        if (notes != null) {
            if (notes.size() > 0) {
                _numberOfNotesIconRight.setVisibility(View.VISIBLE);
            }
            else {
                _numberOfNotesIconRight.setVisibility(View.GONE);
            }

            _notesCounterRight.setText(Integer.toString(notes.size()));
        }
    }

    /**
     * Loads the thumbnail of the page represented and displays it.
     */
    public void resumeImageView() {
        // Get the page model
        Page page = _model._page;
        List<String> thumbnails = SpreadHelper.splitString(page.getThumbnailFilePath());
        // Load the thumbnail on another thread and display it
        _loadThumbnailAsyncTask = new LoadThumbnailAsyncTask();
        // toArray passes the paths as Object varargs; doInBackground casts each one back to
        // String.
        _loadThumbnailAsyncTask.execute(thumbnails.toArray());
    }

    /**
     * Create a placeholder bitmap with the proportions of the page, shown while the thumbnail loads.
     * 
     * @param context
     * @param size : {pageWidth, pageHeight}
     * @return null if one of the sizes is not positive
     */
    public static Bitmap createBitmapWait(Context context, int[] size) {
        Bitmap localBitmap = null;

        if (size[0] > 0 && size[1] > 0) {
            // The bitmap is 100 px wide, and its height follows the page ratio: size {600, 800}
            // gives 100 / 0.75 = 133 px.
            localBitmap = Bitmap.createBitmap(100, (int)(100 / ((float)size[0] / size[1])),
                    Bitmap.Config.ARGB_8888);
            Canvas localCanvas = new Canvas();
            localCanvas.setBitmap(localBitmap);
            // A faint dark tint with alpha 65 of 255 marks the area where the thumbnail will
            // appear.
            localCanvas.drawColor(Color.argb(65, 16, 27, 35));
        }
        return localBitmap;
    }

    // =========================================================
    // Classes
    // =========================================================

    public class LoadThumbnailAsyncTask extends AsyncTask<Object, Void, Bitmap> {

        /**
         * A separate flag from AsyncTask.cancel; it only decides in onPostExecute whether the
         * result is shown or recycled.
         */
        private boolean _isCancelled = false;

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Bitmap doInBackground(Object... params) {
            List<String> thumbnails = new ArrayList<String>();

            for (int i = 0; i < params.length; i++) {
                thumbnails.add((String)params[i]);
            }

            // The joined thumbnails are constrained to a height of 160 dip.
            Bitmap thumbnailBitmap = SpreadHelper.concatBitmaps(thumbnails,
                    new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, Pixels
                            .convertDipsToPixels(160), true));
            // Adds a shadow of SHADOW_PADDING pixels in black at alpha 192;
            // initPageProgressionOverlayView later allows for this margin.
            Bitmap finalThumbBitmap = BitmapUtils.addShadow(thumbnailBitmap, SHADOW_PADDING,
                    Color.argb(192, 0, 0, 0));

            // Recycle.
            thumbnailBitmap.recycle();

            return finalThumbBitmap;
        }

        public void setCancel() {
            _isCancelled = true;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            // A bitmap from a flagged task is never shown, so it is recycled here instead.
            if (!_isCancelled) {

                _thumbImageView.setImageBitmap(result);

                // The overlay is fitted from the dimensions of the shadowed bitmap, which is what
                // the image view displays.
                initPageProgressionOverlayView(result.getWidth(), result.getHeight());
            }
            else {
                result.recycle();
            }
        }
    }
}
