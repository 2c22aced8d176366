/*
 * Turns touch gestures on PDF views into text selection and annotation editing. translate receives
 * scale, long-press, confirmed-tap and touch-up gestures and routes them to the AnnotationOverlay
 * under the finger and to its selection detector. Before a detector can act, the page of the
 * touched view must be opened in the shared PdfContainerNewLib on its executor. While that runs,
 * the first gesture is kept as a synthetic MotionEvent and replayed on the main thread once
 * loading ends. The paths share the weakly held selecting overlay, the current DisplayContext and
 * the loading, paused and zooming flags, while a container listener pauses a selection when
 * another document starts loading and resumes it afterwards.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationOverlay;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.AnnotationEnhancer;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.DefaultAnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.SelectionCustomisationListener;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.SelectionCustomiser;
import com.ralvavan.dp.reader.layoutelements.pdf.data.FoxitAnnotationProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.utils.os.Task;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectionManager implements SelectionStageListener {
    /**
     * Set at the end of each constructor and cleared by release.
     */
    private static SelectionManager _instance;
    private PDFTextHelper _foxitPDFTextHelper;
    private PDFTextSelector _foxitPDFTextSelector;
    private DisplayContext _currentSelectionContext;
    private ContextHelper _contextHelper;
    /**
     * True from the moment openSelectionedPDF starts an open until its background callback
     * finishes. While true, openSelectionContext returns at once and the gesture paths only store
     * their event.
     */
    private AtomicBoolean _selectionContextLoading = new AtomicBoolean(false);
    /**
     * Posted to the main looper from the background load callback, so onSelectionContextLoaded
     * touches overlay views on the UI thread.
     */
    private Runnable _selectionContextLoadedCallback;
    /**
     * Overlay of the selection in progress, or null when there is none. Every use checks both the
     * reference and get(), because the view can be collected while the reference remains.
     */
    private WeakReference<AnnotationOverlay> _selectingOverlay;
    /**
     * Synthetic event captured while the context loads, handed to the detector by
     * onSelectionContextLoaded and then cleared. A TouchUp during loading also clears it, as does
     * resetSelection.
     */
    private MotionEvent _savedEvent;
    /**
     * Kept in a field so release can unregister exactly this listener.
     */
    private PdfContainerNewLib.PDFLoadingListener _selectionLoadingListener;
    private FoxitAnnotationProvider _annotationProvider;
    /**
     * Set by pauseSelection when another document begins loading mid-selection. Cleared only when
     * a selection load completes.
     */
    private AtomicBoolean _paused = new AtomicBoolean(false);
    private SelectionCustomiser _customiser;
    private SelectionStageListener _selectionStageListener;
    private OnPDFTextSelectionListener _selectionListener;
    /**
     * True between startZoom and endZoom. While true, long presses do not start a selection and
     * openSelectionContext updates the context without opening the PDF.
     */
    private boolean _zooming = false;
    private AnnotationCustomisationListener _customisationListener;
    private DefaultAnnotationDecorator _annotationDecorator;
    private boolean _editing = false;

    public SelectionManager(ContextHelper viewPDFContextHelper, AnnotationsManager annotationManager) {
        _annotationProvider = new FoxitAnnotationProvider(viewPDFContextHelper.getApplicationContext(), annotationManager);
        _selectionContextLoadedCallback = new Runnable() {

            @Override
            public void run() {
                onSelectionContextLoaded();
            }
        };
        // The selector is built on the same helper, and updateHelperContext pushes each new
        // context to both of them.
        _foxitPDFTextHelper = new FoxitPDFTextHelper(PdfContainerNewLib.getInstance(), null);
        _foxitPDFTextSelector = new FoxitTextSelector(_foxitPDFTextHelper, null);
        _contextHelper = viewPDFContextHelper;
        SelectionFinder horizontalFinder = new FoxitTextSelectionSegmentFinder.HorizontalIndexFinder();
        SelectionFinder verticalFinder = new FoxitTextSelectionSegmentFinder.VerticalIndexFinder();
        // Two finders are registered on the selector, horizontal first and then vertical.
        _foxitPDFTextSelector.addFinder(horizontalFinder);
        _foxitPDFTextSelector.addFinder(verticalFinder);


        _selectionLoadingListener = new PdfContainerNewLib.PDFLoadingListener() {

            @Override
            public void onDocumentLoaded(String openedDocumentPath) {
                // Only a paused selection is resumed; resumeSelection checks the remaining
                // conditions itself.
                if (_paused.get()) {
                    resumeSelection();
                }

            }

            @Override
            public void onBeforeLoading(String contextDocumentPath, String loadingDocumentPath,
                    boolean documentIsReadyAndOpened) {
                // Pauses only when the incoming document differs from the selection context's PDF.
                // Reloading the same path leaves the selection running.
                if (_currentSelectionContext != null && !_currentSelectionContext.getPdfPath().equals(loadingDocumentPath)) {
                    pauseSelection();
                }

            }
        };
        PdfContainerNewLib.getInstance().registerListener(_selectionLoadingListener);

        _customiser = new SelectionCustomiser(new SelectionCustomisationListener() {

            @Override
            public void deleted(Annotation annotation) {
                // Takes the deleted annotation off the live overlay, then ends the selection,
                // which also resets the overlay.
                if (isSelecting()) {
                    _selectingOverlay.get().removeAnnotation(annotation);
                }
                onEndSelection();
            }

            @Override
            public void copied() {
                Toast.makeText(_selectingOverlay.get().getContext(), "Copied", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void customized() {
                // Shows the customiser's current annotation as the overlay's working annotation
                // and redraws it.
                if (isSelecting()) {
                    _selectingOverlay.get().setWorkingAnnotation(_customiser.getCustomzingAnnotation());
                    _selectingOverlay.get().invalidate();
                }
            }

            @Override
            public void closed(Annotation annotation) {
                // Closing ends the selection only when the customiser holds both a mode and an
                // annotation; otherwise the current selection is left as it is.
                if (_customiser.getMode() == null || _customiser.getCustomzingAnnotation() == null) {
                    return;
                }

                onEndSelection();

            }

            @Override
            public void saved(Annotation toSave, Boolean b) {
                // A false flag means nothing is held. Otherwise a saved text annotation is handed
                // back to the overlay while a selection is live.
                if (!b) {
                    return;
                }
                if (isSelecting()) {
                    if (toSave instanceof PDFTextAnnotation) {
                        _selectingOverlay.get().holdAnnotation((PDFTextAnnotation) toSave);
                    }
                }
            }
        }, _contextHelper, _foxitPDFTextHelper, _annotationProvider);

        // getInstance returns the most recently constructed manager, or null after release. The
        // manager replaced here stops listening to the container.
        release();
        _instance = this;
    }

    public static SelectionManager getInstance() {
        return _instance;
    }

    /**
     * Requires a paused state, no load in progress, a context and a reachable overlay. The forced
     * open runs open and initTextPage again and fires the load callback even when contextIsLoaded
     * would already be true.
     */
    private void resumeSelection() {
        if (!_paused.get() || _selectionContextLoading.get() || _currentSelectionContext == null || _selectingOverlay == null
                || _selectingOverlay.get() == null) {
            return;
        }
        openSelectionedPDF(true);
    }

    private void pauseSelection() {
        // Acts once per pause. The detector shows LOADING_CONTEXT and the cursor stays off until
        // onSelectionContextLoaded reactivates it.
        if (!_paused.get() && isSelecting()) {
            _paused.set(true);
            _selectingOverlay.get().getSelectionDetector().changeState(SelectionDetector.SelectingState.LOADING_CONTEXT);
            _selectingOverlay.get().desactivateCursor();
        }
    }

    public FoxitAnnotationProvider getFoxitAnnotationProvider() {
        return _annotationProvider;
    }

    /**
     * The flag is set before the null checks, so long presses are ignored until endZoom even when
     * there is no overlay. A selection still in LONGPRESSED is discarded and ended. Any other
     * state keeps its annotation with touch disabled, and carets are hidden in both cases.
     */
    public void startZoom() {
        if (_zooming) {
            return;
        }
        _zooming = true;
        if (_selectingOverlay == null) {
            return;
        }
        AnnotationOverlay annotationOverlay = _selectingOverlay.get();
        if (annotationOverlay == null || annotationOverlay.getWorkingAnnotation() == null) {
            return;
        }
        if (annotationOverlay.getSelectionDetector().getState() == SelectionDetector.SelectingState.LONGPRESSED) {
            annotationOverlay.resetSelection();
            onEndSelection();
        } else {
            annotationOverlay.desactivateTouch();
        }
        annotationOverlay.setShowCarets(false);
    }

    /**
     * Re-enables touch and reopens the overlay's own display context. Because _zooming is already
     * false, this may now load the PDF.
     */
    public void endZoom() {
        _zooming = false;
        if (_selectingOverlay == null) {
            return;
        }
        AnnotationOverlay annotationOverlay = _selectingOverlay.get();
        if (annotationOverlay == null || annotationOverlay.getWorkingAnnotation() == null) {
            return;
        }
        annotationOverlay.activateTouch();
        openSelectionContext(annotationOverlay.getDisplayContext());

    }

    // *************************************************
    // EndSelection/Customisation
    // **************************************************/
    @Override
    public void onCustomiseSelection(Annotation annotationToCustomise) {
        // Forwarded only while a selection is live.
        if (isSelecting()) {
            _customiser.onCustomiseSelection(annotationToCustomise);
        }
    }

    @Override
    public void onEndSelection() {
        // The customiser saves only during a selection, but its onEndSelection and resetSelection
        // always run, so this can be called with no selection.
        if (isSelecting()) {
            _customiser.save();
        }
        _customiser.onEndSelection();
        resetSelection();
    }

    private void resetSelection() {
        // Only acts while the overlay is still reachable.
        if (_selectingOverlay == null || _selectingOverlay.get() == null) {
            return;
        }
        _selectingOverlay.get().resetSelection();
        _selectingOverlay = null;
        _savedEvent = null;
        _editing = false;
    }

    public boolean isSelecting() {
        return _selectingOverlay != null && _selectingOverlay.get() != null && _selectingOverlay.get().getWorkingAnnotation() != null;
    }

    // ***********************************************
    // StartSelection
    // ************************************************/
    private boolean startSelection(Point point) {
        AbsLEPDF vPDF = getPDFView(point);
        if (vPDF == null) {
            return false;
        }
        prepareSelectingOverlay(vPDF.getAnnotationOverlay());
        return forwardSelection(point, getPDFCoordinateFor(point, vPDF));
    }

    /**
     * Opens the context for the screen point, then takes one of three paths. While loading, a
     * stored ACTION_DOWN is replayed later; if the overlay is already loaded, the long press is
     * delivered now. In neither case is anything delivered. It always returns true.
     */
    private boolean forwardSelection(Point point, Point pdfCoordinateFor) {
        openSelectionContext(point);
        if (_selectionContextLoading.get()) {
            // replayed once the selection context has been loaded
            _savedEvent = getMockEvent(pdfCoordinateFor, MotionEvent.ACTION_DOWN);
            return true;
        } else if (_selectingOverlay.get().isLoaded()) {
            _selectingOverlay.get().activateTouch();
            _selectingOverlay.get().getSelectionDetector().onLongPress(getMockEvent(pdfCoordinateFor, MotionEvent.ACTION_DOWN));
        }
        return true;

    }

    /**
     * Turns an existing text annotation into the working annotation. It takes the annotation off
     * the overlay and puts the detector in EDITING with the annotation's excerpt as the current
     * selection. Unlike a new selection, it delivers or stores an ACTION_UP through onTouch rather
     * than a long press.
     */
    private boolean startEditing(AnnotationOverlay overlay, PDFTextAnnotation textAnnotation, Point point, Point pdfCoordinateFor) {

        if (textAnnotation == null) {
            return false;
        }
        prepareSelectingOverlay(overlay);

        overlay.setWorkingAnnotation(textAnnotation);
        overlay.removeAnnotation(textAnnotation);
        overlay.getSelectionDetector().changeState(SelectionDetector.SelectingState.EDITING);
        overlay.getSelectionDetector().setCurrentSelection(textAnnotation.getExcerpt());
        _editing = true;
        openSelectionContext(point);
        if (_selectionContextLoading.get()) {
            _savedEvent = getMockEvent(pdfCoordinateFor, MotionEvent.ACTION_UP);
            return true;
        } else if (_selectingOverlay.get().isLoaded()) {
            _selectingOverlay.get().getSelectionDetector().onTouch(_selectingOverlay.get(), getMockEvent(pdfCoordinateFor, MotionEvent.ACTION_UP));
        }
        return true;
    }

    private PDFTextAnnotation getAnnotation(AnnotationOverlay overlay, Point point) {
        if (overlay == null) {
            return null;
        }
        if (overlay == null) {
            return null;
        }

        // The point is in view-local coordinates, as produced by getPDFCoordinateFor.
        return overlay.getTextAnnotation(point, 10, 10);
    }

    // **********************************************************
    // Translation
    // **********************************************************
    public boolean translate(EventWellInformation info) {
        if (info._type == ITouchEventWell.GestureType.Scale) {
            startZoom();
        } else if (info._type == ITouchEventWell.GestureType.LongPress) {
            if (!_zooming && getContextHelper().isViewPDFAt(info._point)) {
                if (isSelecting()) {
                    onEndSelection();
                }

                startSelection(info._point);
                return true;
            }

        } else if (info._type == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
            // A tap on an annotation ends any live selection before editing the tapped one.
            if (hasAnnotation(info._point)) {
                if (isSelecting()) {
                    onEndSelection();
                }
                return startEditing(info._point);
            } else if (_selectingOverlay != null && _selectingOverlay.get() != null) {
                boolean hadSelection = _selectingOverlay.get().getSelectionDetector().getCurrentSelection() != null;
                onEndSelection();
                return hadSelection;
            }
        } else if (info._type == ITouchEventWell.GestureType.TouchUp) {
            // A touch-up during loading discards the stored event, so onContextLoaded later
            // receives null.
            if (_selectionContextLoading.get()) {
                _savedEvent = null;
                return true;
            } else {
                AbsLEPDF vPDF = getPDFView(info._point);
                if (vPDF != null && _selectingOverlay != null) {
                    AnnotationOverlay annotationOverlay2 = _selectingOverlay.get();
                    // The overlay was collected; the touch is still consumed.
                    if (annotationOverlay2 == null) {
                        return true;
                    }
                    // IDLE detectors do not receive the up event. The event goes to the view under
                    // the point, in that view's local coordinates.
                    if (_selectingOverlay.get().getSelectionDetector().getState() != SelectionDetector.SelectingState.IDLE) {
                        _selectingOverlay.get().getSelectionDetector().onTouch(vPDF, getMockEvent(getPDFCoordinateFor(info._point, vPDF), MotionEvent.ACTION_UP));
                    }
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Resolves the view and the annotation under the screen point, returning false when either is
     * missing.
     */
    private boolean startEditing(Point point) {
        AbsLEPDF vPDF = getPDFView(point);
        if (vPDF == null) {
            return false;
        }
        PDFTextAnnotation fa = getAnnotation(vPDF.getAnnotationOverlay(), getPDFCoordinateFor(point, vPDF));
        if (fa != null) {

            return startEditing(vPDF.getAnnotationOverlay(), fa, point, getPDFCoordinateFor(point, vPDF));
        }
        return false;

    }

    /**
     * Casts whatever view the helper returns, relying on isViewPDFAt having confirmed a PDF view
     * there.
     */
    private AbsLEPDF getPDFView(Point point) {
        if (!getContextHelper().isViewPDFAt(point)) {
            return null;
        }
        View viewAt = _contextHelper.getViewAt(point);
        if (viewAt == null) {
            return null;
        }
        return (AbsLEPDF) viewAt;
    }

    private boolean hasAnnotation(Point point) {
        return getAnnotation(point) != null;
    }

    private PDFTextAnnotation getAnnotation(Point point) {
        AbsLEPDF vPDF = getPDFView(point);
        if (vPDF == null) {
            return null;
        }
        return getAnnotation(vPDF.getAnnotationOverlay(), getPDFCoordinateFor(point, vPDF));
    }

    private MotionEvent getMockEvent(Point point, int action) {
        // Down time is now and event time is 100 ms later, with meta state 0, at the given
        // view-local point.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, action, point.x, point.y, 0);
    }

    /**
     * translate reads only _type and _point; _point is in screen coordinates, since
     * getPDFCoordinateFor subtracts the view's screen location from it.
     */
    public static class EventWellInformation {
        public EventWellInformation(ITouchEventWell.GestureType type, MotionEvent event, Point point) {
            _type = type;
            _event = event;
            _point = point;

        }

        public ITouchEventWell.GestureType _type;
        public MotionEvent _event;
        public Point _point;
    }

    public boolean isLoadind() {
        return _selectionContextLoading.get();
    }

    /**
     * With no stored context, the next refreshCurrentContext counts any context as new and pushes
     * it to the helper again. resumeSelection also stays idle until a context is set.
     */
    public void stopContextRefresh() {
        _currentSelectionContext = null;
    }

    // *************************************************
    // Private Usefull methods
    // *************************************************
    private void prepareSelectingOverlay(AnnotationOverlay annotationOverlay) {
        if (_selectingOverlay != null && _selectingOverlay.get() != null) {
            if (_selectingOverlay.get().equals(annotationOverlay)) {
                annotationOverlay.restoreAnnotationOnHold();
                annotationOverlay.invalidate();
            }
            _selectingOverlay.get().resetSelection();

            _selectingOverlay.clear();
        }
        _selectingOverlay = new WeakReference<AnnotationOverlay>(annotationOverlay);
    }

    /**
     * Example: screen point (300,500) on a view whose top-left is at (40,120) on screen gives
     * (260,380).
     */
    private Point getPDFCoordinateFor(Point point, AbsLEPDF vPDF) {
        int[] pdfOnScreenLocation = new int[2];
        vPDF.getLocationOnScreen(pdfOnScreenLocation);
        return new Point(point.x - pdfOnScreenLocation[0], point.y - pdfOnScreenLocation[1]);
    }

    // ************************************************************
    // PDF opening/loading
    // ***************************************************************/
    public void openSelectionContext(DisplayContext displayContext) {
        if (isLoadind()) {
            return;
        }
        if (refreshCurrentContext(displayContext)) {
            updateHelperContext(_currentSelectionContext);
        }
        if (_zooming) {
            return;
        }
        openSelectionedPDF(false);
    }

    /**
     * Maps a screen point to the display context there before opening it.
     */
    public void openSelectionContext(Point point) {
        DisplayContext contextFor = _contextHelper.getContextFor(point);
        openSelectionContext(contextFor);

    }

    /**
     * Opens when the container does not have the context's PDF open, or when forced. The selecting
     * overlay and current context must be set. The loading flag is raised before the background
     * task is posted, so overlapping requests are turned away.
     */
    private void openSelectionedPDF(boolean forced) {
        if (!contextIsLoaded(_currentSelectionContext) || forced) {
            _selectionContextLoading.set(true);
            _selectingOverlay.get().getSelectionDetector().changeState(SelectionDetector.SelectingState.LOADING_CONTEXT);
            openPDF(_currentSelectionContext.getPdfPath(), _currentSelectionContext.getPagetNumber(), new PdfContainerNewLib.PDFLoadingListener() {

                @Override
                public void onDocumentLoaded(String pdfPath) {
                    // The callback is posted first, then both flags are cleared on the executor
                    // thread.
                    new Handler(Looper.getMainLooper()).post(_selectionContextLoadedCallback);
                    _selectionContextLoading.set(false);
                    _paused.set(false);
                }

                @Override
                public void onBeforeLoading(String contextDocumentPath, String loadingDocumentPath, boolean isDocumentOpened) {

                }
            });
        }
    }

    /**
     * Compares only the PDF path, not the page. Moving to another page of an open document
     * therefore does not reopen it unless forced.
     */
    private boolean contextIsLoaded(DisplayContext dc) {
        return dc != null && PdfContainerNewLib.getInstance().isPdfDocumentOpened()
                && PdfContainerNewLib.getInstance().getPDFPath().equals(dc.getPdfPath());
    }

    /**
     * A null path returns without posting anything, so the listener is never called. Otherwise the
     * container opens the file and initialises the page text on its executor.
     */
    private void openPDF(final String pdfPath, final int pageNumber, final PdfContainerNewLib.PDFLoadingListener listener) {
        if (pdfPath == null) {
            return;
        }
        PdfContainerNewLib.getExecutor().post(new Task<String, Void>(pdfPath) {

            @Override
            public Void doInBackground() {
                PdfContainerNewLib.getInstance().open(_data);
                PdfContainerNewLib.getInstance().initTextPage(pageNumber);
                // The listener runs on the executor thread, not the main thread.
                listener.onDocumentLoaded(_data);
                return null;
            }

            @Override
            public void postExecute(Void result) {
            }

        });

    }

    private void changeHighlightColor(final int color) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (_selectingOverlay == null) {
                    return;
                }
                if (_selectingOverlay.get() == null) {
                    return;
                }
                AnnotationOverlay rootLE = _selectingOverlay.get();
                if (rootLE.getWorkingAnnotation() == null) {
                    return;
                }
                FoxitTextHighlight ftha = rootLE.getWorkingAnnotation().get(FoxitTextHighlight.class);
                if (ftha != null) {
                    ftha.getDrawOption().getPaint().setColor(color);
                }
                _selectingOverlay.get().invalidate();
                return;
            }
        });
    }

    // *****************************************************************
    // ContextLoaded
    // *****************************************************************
    private void onSelectionContextLoaded() {
        if (_selectingOverlay == null || _selectingOverlay.get() == null) {
            _savedEvent = null;
            return;
        }
        AnnotationOverlay sel = _selectingOverlay.get();
        if (sel != null) {
            _selectingOverlay.get().getSelectionDetector().onContextLoaded(_currentSelectionContext, _savedEvent);
            _selectingOverlay.get().activateCursor();
            _savedEvent = null;
        }
    }

    /**
     * Opens any context without touching the loading or paused flags. The callback runs on the
     * executor thread once the page text is initialised.
     */
    public void loadContext(final DisplayContext contextToLoad, final ContextLoadedListener callback) {
        openPDF(contextToLoad.getPdfPath(), contextToLoad.getPagetNumber(), new PdfContainerNewLib.PDFLoadingListener() {
            @Override
            public void onDocumentLoaded(String pdfPath) {
                callback.onContextLoaded(contextToLoad);
            }

            @Override
            public void onBeforeLoading(String contextDocumentPath, String loadingDocumentPath, boolean isDocumentOpened) {

            }

        });

    }

    // **************************************************************************************
    // ChangeCurrent PDF
    // **************************************************************************************

    private boolean refreshCurrentContext(final DisplayContext currentPDFPage) {
        boolean notEqual = false;
        if (currentPDFPage != null) {
            currentPDFPage.setLeftMargin(0);
            currentPDFPage.setTopMargin(0);
            if (!currentPDFPage.equals(_currentSelectionContext)) {
                notEqual = true;
                _currentSelectionContext = currentPDFPage;
                _currentSelectionContext.setLeftMargin(0);
                _currentSelectionContext.setTopMargin(0);
            }
        }
        return notEqual;
    }

    private boolean refreshSelectionContext(Point point) {
        return refreshCurrentContext(_contextHelper.getContextFor(point));
    }

    /**
     * Both the helper and the selector must receive the same context to stay consistent.
     */
    public void updateHelperContext(DisplayContext displayContext) {
        _foxitPDFTextHelper.pushContext(displayContext);
        _foxitPDFTextSelector.setContext(displayContext);
    }

    public AnnotationEnhancer getAnnotationEnhancer() {
        return _customiser.getAnnotationEnhncer();
    }

    public OnPDFTextSelectionListener getSelectionListener() {
        return _selectionListener;
    }

    public void setSelectionListener(OnPDFTextSelectionListener _selectionListener) {
        this._selectionListener = _selectionListener;
    }

    public PDFTextHelper getPDFTextHelper() {
        return _foxitPDFTextHelper;
    }

    /**
     * Only the field changes; the selector and customiser built in the constructor were given the
     * earlier helper.
     */
    public void set_foxitPDFTextHelper(PDFTextHelper fooxitTextHelper) {
        this._foxitPDFTextHelper = fooxitTextHelper;
    }

    public PDFTextSelector getPDFTextSelector() {
        return _foxitPDFTextSelector;
    }

    public void setPDFTextSelector(PDFTextSelector _foxitPDFTextSelector) {
        this._foxitPDFTextSelector = _foxitPDFTextSelector;
    }

    public ContextHelper getContextHelper() {
        return _contextHelper;
    }

    public void setContextHelper(ContextHelper contextHelper) {
        this._contextHelper = contextHelper;
    }

    public FoxitAnnotationProvider getProvider() {
        return _annotationProvider;
    }

    public void setProvider(FoxitAnnotationProvider provider) {
        this._annotationProvider = provider;
    }

    /**
     * Unregisters the current instance's container listener before clearing it. The constructor
     * calls this before installing itself.
     */
    public static void release() {
        if (_instance != null) {
            PdfContainerNewLib.getInstance().unregisterListener(_instance._selectionLoadingListener);
        }
        _instance = null;
    }


}
