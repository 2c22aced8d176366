/*
 * Draws a PDF page's saved text annotations, plus the one being selected, on a full-size view over
 * the page, and turns touches into text selection. load() stores the display context, registers
 * for annotation changes, queries the annotation provider, and builds the SelectionDetector with
 * touch left IDLE. Query results go to refresh(), which binds each annotation to a copy of the
 * page context and computes its geometry. If any annotation fails, the context is reloaded and
 * refresh(true) discards the failures. Selection callbacks create or update the working
 * annotation, add a highlight and show caret handles through SimpleCursorManager. Annotations can
 * be moved to an on-hold or a discarded list and put back later, and _loaded gates drawing and
 * most refreshes.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ContextLoadedListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.CursorListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.OnPDFTextSelectionListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionDetector;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SimpleCursorManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnnotationOverlay extends View implements CursorListener {

    /**
     * Page geometry the annotations are laid out against. It is replaced on load and on every size
     * change, and refresh deep-copies it to detect a change made while it was computing.
     */
    private volatile DisplayContext _displayContext;
    private SelectionDetector _selectionDetector;
    private SimpleCursorManager _cursorsManager;
    private SelectionManager _manager;
    private OnTouchListener _touchSelectionListener;
    /**
     * _annotations are drawn and hit-tested. The on-hold list keeps annotations taken out by
     * holdAnnotation until restoreAnnotationOnHold puts them back. The discarded list collects
     * annotations that failed during refresh(true) until restoreDiscarded re-adds them.
     */
    private List<IAnnotation> _annotations, _annotationsOnHold, _discardedAnnotations;
    /**
     * Annotation built from the live selection; null whenever nothing is selected.
     */
    private PDFTextAnnotation _workingAnnotation;
    private OnPDFTextSelectionListener _selectionListener;
    /**
     * Becomes true once the query has returned and the geometry is computed, or the query found
     * nothing. onDraw, resetSelection, onSizeChanged and onPause skip most of their work until
     * then.
     */
    private volatile boolean _loaded = false;
    private String _userId, _issueId, _path, _metadata;
    private boolean _showCarets = true;
    private boolean _selectionActivated = false;


    public AnnotationOverlay(final Context context, final DisplayContext dContext,
                             final SelectionManager manager, final String userId, final String issueId, final String path, final String metadata) {
        super(context);
        _displayContext = dContext;
        _manager = manager;
        _path = path;
        _metadata = metadata;
        // Null or empty user and issue ids become "", so the query compares against '' instead of
        // embedding the text null.
        _userId = TextUtils.isEmpty(userId) ? "" : userId;
        _issueId = TextUtils.isEmpty(issueId) ? "" : issueId;
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The deletion broadcast listener is registered only while the view is attached and is
        // removed again on detach.
        DispatchListenersManager.getInstance().addListener(
                OnAnnotationsRefreshedRequest.class,
                _onAnnotationsRefreshedRequest);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DispatchListenersManager.getInstance().removeListener(
                OnAnnotationsRefreshedRequest.class,
                _onAnnotationsRefreshedRequest);
    }

    private void init() {
        // Left handle first, right handle second. SimpleCursorManager reports handle grabs and
        // releases back through this view's CursorListener methods.
        SimpleCursorManager.SelectionCursor[] cursors = {
                new SimpleCursorManager.SelectionCursor(getContext(), 128, 128, 128, 128)
                        .cursor(R.drawable.text_select_handle_left, 0.75f, Gravity.CENTER)
                        .positionSurface(0.65f, 0.125f),
                new SimpleCursorManager.SelectionCursor(getContext(), 128, 128, 128, 128)
                        .cursor(R.drawable.text_select_handle_right, 0.75f, Gravity.CENTER)
                        .positionSurface(0.35f, 0.125f)};
        _cursorsManager = new SimpleCursorManager(cursors, this);
        _annotations = new ArrayList<IAnnotation>();
        _annotationsOnHold = new ArrayList<IAnnotation>();
        _discardedAnnotations = new ArrayList<IAnnotation>();
    }

    public ViewGroup.LayoutParams getOverlayLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Escapes single quotes so the value can be embedded in a quoted SQL literal. */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void loadAnnotations() {
        // Rows must match the user, issue and path and must not be deleted. A non-empty result
        // replaces the list, and refresh then computes it and sets _loaded. A null or empty result
        // only sets _loaded, so a page without annotations still draws and selects.
        SelectionManager.getInstance().getFoxitAnnotationProvider().find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                return "user_id='" + escapeSql(_userId) + "' AND ref_id='" + escapeSql(_issueId) + "' AND path='" + escapeSql(_path) + "' AND deleted=0";
            }
        }, new AnnotationDataBridge.QueryCallback<List<PDFTextAnnotation>>() {

            @Override
            public void onResult(final List<PDFTextAnnotation> result) {
                if (result != null && !result.isEmpty()) {
                    _annotations = new ArrayList<IAnnotation>(result);
                    refresh(false);
                } else {
                    _loaded = true;
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is painted before loading finishes, so geometry that was never computed is never
        // drawn. Entries that are not Annotation instances are skipped, and the working annotation
        // is drawn last, on top.
        if (_loaded) {
            for (IAnnotation annot : _annotations) {
                if (annot instanceof Annotation) {
                    Annotation a = (Annotation) annot;
                    a.draw(canvas);
                }
            }
            if (_workingAnnotation != null) {
                _workingAnnotation.draw(canvas);
            }
        }
    }

    /**
     * Margins are zeroed here and in onSizeChanged, so drawing and hit testing use the context
     * without an offset. The modification listener is added before the query starts, and
     * initSelection leaves touch IDLE.
     */
    public void load(DisplayContext context) {
        _displayContext = context;
        _displayContext.setLeftMargin(0);
        _displayContext.setTopMargin(0);
        _manager.getFoxitAnnotationProvider().getAnnotationsManager().addModificationListener(_modificationListener);
        loadAnnotations();
        initSelection();
    }

    /**
     * The working annotation is nulled before hideCarets, so the carets are hidden without a
     * target. Held and discarded annotations return with refresh disabled, so the list is
     * recomputed only once, by the refresh call that follows.
     */
    public void resetSelection() {
        if (_loaded) {
            _selectionDetector.resetSelection();
            _workingAnnotation = null;
            _cursorsManager.hideCarets(_workingAnnotation, (ViewGroup) getParent(), _manager.getPDFTextHelper());
            restoreAnnotationOnHold(false);
            restoreDiscarded(false);
            refresh(false);
            invalidate();
        }
    }

    private void restoreDiscarded(boolean refresh) {
        for (IAnnotation a : _discardedAnnotations) {
            if (a != null && !_annotations.contains(a)) {
                _annotations.add(a);
            }
        }
        _discardedAnnotations.clear();
        if(refresh){
            refresh(false);
        }
    }

    /**
     * The detector must exist before the touch listener uses it. desactivateTouch puts it in IDLE,
     * so selection stays off until activateTouch.
     */
    private void initSelection() {
        initSelectionListener();

        _selectionDetector = new SelectionDetector(getContext(), _manager
                .getPDFTextSelector(), _selectionListener);

        _touchSelectionListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In IDLE the listener returns false, so the event is not consumed here and can go
                // to the views beneath.
                return _selectionDetector.getState() != SelectionDetector.SelectingState.IDLE ? _selectionDetector
                        .onTouch(v, event) : false;
            }
        };
        setOnTouchListener(_touchSelectionListener);
        desactivateTouch();
    }

    public final void initSelectionListener() {
        _selectionListener = new OnPDFTextSelectionListener() {
            // The enhancer wraps the working annotation with the default highlight options. If the
            // result carries a text highlight, that highlight's rectangles are stored as ratios of
            // the display bounds, so it follows later size changes.
            private void highlight() {
                _workingAnnotation = _manager.getAnnotationEnhancer().hilghlight(
                        _workingAnnotation,
                        _manager.getPDFTextHelper(),
                        _manager.getAnnotationEnhancer().getDefaultOptions());
                if (_workingAnnotation.has(FoxitTextHighlight.class)) {
                    FoxitTextHighlight ftha = _workingAnnotation.getDecorator(FoxitTextHighlight.class);
                    ftha.setRatios(AnnotationDrawingHelper.getRatiosFrom(_displayContext
                            .getBounds(), ftha.getEnclosingRects()));
                }
                _workingAnnotation.allowUIThreadComputing(true);
            }

            @Override
            public void onStateChanged(List<SelectionDetector.SelectingState> history,
                                       SelectionDetector.SelectingState newState) {
            }

            @Override
            public void onSelection(TextExcerpt currentSelection) {
                // Called while the selection is being dragged. The highlight is added only once,
                // because an annotation that already has a decorator is left as is. Carets stay
                // visible only while a handle is expanding the selection.
                onChangeSelection(currentSelection);
                if (!_workingAnnotation.has(FoxitAnnotationDecorator.class)) {
                    highlight();
                }
                if (_cursorsManager.isExpanding()) {
                    _cursorsManager.showCarets(_workingAnnotation,
                            (ViewGroup) getParent(),
                            _manager.getPDFTextHelper(), _displayContext);
                } else {
                    _cursorsManager.hideCarets(_workingAnnotation, (ViewGroup) getParent(),
                            _manager.getPDFTextHelper());
                }
                invalidate();
            }

            @Override
            public void onSelected(TextExcerpt currentSelection) {
                // Final selection: the carets are always shown, the cursor manager's selection is
                // stopped, and the manager receives the working annotation through
                // onCustomiseSelection.
                onChangeSelection(currentSelection);
                if (!_workingAnnotation.has(FoxitAnnotationDecorator.class)) {
                    highlight();
                }
                _cursorsManager.showCarets(_workingAnnotation,
                        (ViewGroup) getParent(),
                        _manager.getPDFTextHelper(), _displayContext);

                _cursorsManager.stopSelection();
                _manager.onCustomiseSelection(_workingAnnotation);
                invalidate();
            }
        };
    }

    private void onChangeSelection(TextExcerpt newSelection) {
        // The first selection creates the annotation with the same user, issue and path that
        // loadAnnotations filters on. Later selections update that annotation in place.
        if (_workingAnnotation == null) {
            _workingAnnotation = new FoxitTextAnnotation(newSelection,
                    _displayContext, _manager.getPDFTextHelper());
            _workingAnnotation.setUserId(_userId);
            _workingAnnotation.setIssueId(_issueId);
            _workingAnnotation.setPath(_path);
            _workingAnnotation.setMetadata(_metadata);
        } else {
            _workingAnnotation.update(newSelection, _displayContext);
        }
        _workingAnnotation.allowUIThreadComputing(true);
    }

    public SelectionDetector getSelectionDetector() {
        return _selectionDetector;
    }

    /**
     * Computes every annotation against one snapshot of the display context. Because && binds
     * tighter than ||, the work runs only for a null snapshot or a snapshot with positive width
     * and height, so a 0×0 page does nothing. An annotation fails when compute returns false or
     * when it is a text annotation without enclosing rects. With discard false, the first failure
     * stops the loop and reloadContext runs. With discard true, failures are collected and removed
     * from the list but stay in _discardedAnnotations.
     */
    public void refresh(boolean discard) {

        DisplayContext refreshContext = _displayContext.deepCopy();

        if (refreshContext == null || refreshContext.getHeight() > 0
                && refreshContext.getWidth() > 0) {
            boolean shouldReloadContext = false;

            for (Iterator<IAnnotation> iterator = _annotations.iterator(); iterator
                    .hasNext(); ) {
                // The cast requires every list entry to be an Annotation.
                Annotation a = (Annotation) iterator.next();
                if (a instanceof PDFTextAnnotation) {
                    PDFTextAnnotation fa = (PDFTextAnnotation) a;
                    fa.setContext(refreshContext);
                    fa.setHelper(_manager.getPDFTextHelper());
                }

                if (!a.compute(false) || !canSelect(a)) {
                    if (discard) {
                        _discardedAnnotations.add(a);
                    } else {
                        shouldReloadContext = true;
                        break;
                    }
                }
            }

            // removeAnnotation changes _annotations and the on-hold list but not the discarded
            // list being iterated.
            for (Iterator<IAnnotation> iterator = _discardedAnnotations
                    .iterator(); iterator.hasNext(); ) {
                IAnnotation a = iterator.next();
                removeAnnotation(a);
            }

            if (_workingAnnotation != null) {
                _workingAnnotation.setContext(refreshContext);
                _workingAnnotation.compute(false);
                // Carets are re-shown only on the UI thread, because showing them touches the
                // parent view group. They are not re-shown when a context reload is pending.
                if (isOnUIThread() && _showCarets && !shouldReloadContext) {
                    setShowCarets(true);
                }
            }

            if (shouldReloadContext) {
                reloadContext();
            } else {
                // If onSizeChanged replaced the context during computation, the whole pass repeats
                // against the new one.
                if (!_displayContext.deepCopy().equals(refreshContext)) {
                    refresh(discard);
                }
                _loaded = true;
                // postInvalidateDelayed can be called from any thread, unlike invalidate.
                postInvalidateDelayed(50);
            }
        }
    }

    /**
     * Annotations that are not text annotations always pass, while text annotations need enclosing
     * rects.
     */
    private boolean canSelect(Annotation a) {
        return !(a instanceof PDFTextAnnotation)
                || ((PDFTextAnnotation) a).getEnclosingRects() != null;
    }

    /**
     * The reload ends in refresh(true), and that path never sets shouldReloadContext, so a reload
     * cannot trigger another reload.
     */
    private void reloadContext() {
        _manager.loadContext(_displayContext, new ContextLoadedListener() {

            @Override
            public void onContextLoaded(DisplayContext dc) {
                refresh(true);
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new context comes from the parent view but keeps the PDF name and path of the old
        // one. Refresh waits for loading, so a resize before the query returns computes nothing.
        DisplayContext dc = _manager.getContextHelper().getContextFor(
                (View) getParent());
        if (_displayContext != null) {
            dc.setPdfName(_displayContext.getPdfName());
            dc.setPdfPath(_displayContext.getPdfPath());
        }
        dc.setLeftMargin(0);
        dc.setTopMargin(0);
        _displayContext = dc;
        if (_loaded) {
            refresh(false);
        }
    }

    public boolean isLoaded() {
        return _loaded;
    }

    public DisplayContext getDisplayContext() {
        return _displayContext;
    }

    public SelectionDetector getGestureDetector() {
        return _selectionDetector;
    }

    @Override
    public void onCursorSelected(SimpleCursorManager manager) {
        // Grabbing a handle puts the detector into EXPANDING in that handle's direction and opens
        // the manager's selection context.
        _selectionDetector.setDirection(_cursorsManager.getDirection());
        _selectionDetector.changeState(SelectionDetector.SelectingState.EXPANDING);
        _manager.openSelectionContext(_displayContext);

    }

    @Override
    public void onCursorLostFocus(SimpleCursorManager manager) {
        // Releasing the handle returns the detector to SELECTED, which keeps the current
        // selection.
        _selectionDetector.changeState(SelectionDetector.SelectingState.SELECTED);
    }

    public void unload() {
        // resetSelection does nothing unless _loaded is true, so it must run before the flag is
        // cleared.
        resetSelection();
        _loaded = false;
        _manager.stopContextRefresh();
        _manager.getFoxitAnnotationProvider().getAnnotationsManager().removeModificationListener(_modificationListener);
    }

    public void setShowCarets(boolean showCarets) {
        _showCarets = showCarets;
        if (_showCarets) {
            _cursorsManager.showCarets(_workingAnnotation,
                    (ViewGroup) getParent(), _manager.getPDFTextHelper(), _displayContext);
        } else {
            _cursorsManager.hideCarets(_workingAnnotation, (ViewGroup) getParent(), _manager.getPDFTextHelper());
        }
    }

    public void activateTouch() {
        // With no selection, the detector waits for a new one and the carets are hidden. With an
        // existing selection, it resumes SELECTED and the carets are shown.
        if (_selectionDetector.getCurrentSelection() == null) {
            _selectionDetector.changeState(SelectionDetector.SelectingState.WAITING);
            setShowCarets(false);
        } else {
            _selectionDetector.changeState(SelectionDetector.SelectingState.SELECTED);
            setShowCarets(true);
        }
        _selectionActivated = true;
    }

    public void desactivateTouch() {
        _selectionDetector.changeState(SelectionDetector.SelectingState.IDLE);
        _selectionActivated = false;
    }

    public boolean isSelectionActivated() {
        return _selectionActivated;
    }

    public void desactivateCursor() {
        _cursorsManager.desactivate();
    }

    public void activateCursor() {
        _cursorsManager.activate();
    }

    public PDFTextAnnotation getWorkingAnnotation() {
        return _workingAnnotation;
    }

    public void setWorkingAnnotation(PDFTextAnnotation workingAnnotation) {
        this._workingAnnotation = workingAnnotation;
        if (_workingAnnotation != null) {
            _workingAnnotation.allowUIThreadComputing(true);
        }
    }

    /**
     * Each enclosing rect is grown by the tolerances, and the first annotation in list order whose
     * grown rect holds the point is returned, or null if none does. Example: rect (10,10,50,20)
     * with tolerances 5 and 5 becomes (5,5,55,25), so the point (52,24) hits.
     */
    public PDFTextAnnotation getTextAnnotation(Point point, int xTolerance, int yTolerance) {
        RectF biggerRect = new RectF();
        for (IAnnotation a : _annotations) {
            if (a instanceof PDFTextAnnotation) {
                PDFTextAnnotation annotation = (PDFTextAnnotation) a;
                RectF[] enclosingRectFs = ((PDFTextAnnotation) a).getEnclosingRects();
                if (enclosingRectFs != null) {
                    for (RectF r : enclosingRectFs) {
                        biggerRect.left = r.left - xTolerance;
                        biggerRect.top = r.top - yTolerance;
                        biggerRect.right = r.right + xTolerance;
                        biggerRect.bottom = r.bottom + yTolerance;
                        if (biggerRect.contains(point.x, point.y)) {
                            return annotation;
                        }
                    }
                }
            }
        }
        return null;
    }

    public boolean addAnnotation(Annotation fa) {
        return _annotations.add(fa);
    }


    public void onPause() {
        // The manager's selection always ends. The detector is only reset once loaded, which means
        // load has already run.
        _manager.onEndSelection();
        if (_loaded) {
            _selectionDetector.resetSelection();
        }
    }

    public void holdAnnotation(PDFTextAnnotation fa) {
        // The annotation always leaves the main list. If it is not null and not already held,
        // removeAnnotation also drops any held entry with the same id before it is added, so a
        // held copy is replaced rather than duplicated.
        _annotations.remove(fa);
        if(!_annotationsOnHold.contains(fa) && fa != null){
            removeAnnotation(fa);
            _annotationsOnHold.add(fa);
        }
    }

    public void restoreAnnotationOnHold(){
        restoreAnnotationOnHold(true);
    }

    public void restoreAnnotationOnHold(boolean refresh){
        // Nulls and entries already in the main list are skipped. The on-hold list is emptied
        // either way.
        for (IAnnotation a : _annotationsOnHold) {
            if(a != null && !_annotations.contains(a)){
                _annotations.add(a);
            }
        }
        _annotationsOnHold.clear();
        if(refresh){
            refresh(false);
        }
    }

    public void removeAnnotation(IAnnotation toRemove){
        if(toRemove != null){
            _annotations.remove(toRemove);
            removeOnHold(toRemove);
        }
    }

    private void removeOnHold(IAnnotation toRemove){
        // An equal held instance is removed first. Only if there is none is a held entry with the
        // same id removed.
        if(!_annotationsOnHold.remove(toRemove)){
            _annotationsOnHold.remove(getInHold(toRemove.getId()));
        }
    }

    public boolean isOnHold(PDFTextAnnotation tested){
        return tested != null && (_annotationsOnHold.contains(tested) || getInHold(tested.getId()) != null);
    }

    /**
     * Returns the first held annotation whose id equals the given one; a null id never matches.
     */
    private IAnnotation getInHold(final String originalId){
        return CollectionsUtils.find(_annotationsOnHold, new CollectionsUtils.Predicate<IAnnotation>() {

            @Override
            public boolean apply(IAnnotation annotation) {
                return originalId != null && originalId.equals(annotation.getId());
            }
        });
    }

    /**
     * Handles deletion broadcasts: the annotation is dropped, the rest are recomputed, and the
     * view redraws.
     */
    OnAnnotationsRefreshedRequest _onAnnotationsRefreshedRequest = new OnAnnotationsRefreshedRequest() {

        @Override
        public void OnAnnotationsDeleted(IAnnotation annot) {
            _annotations.remove(annot);
            refresh(false);
            invalidate();
        }
    };

    AnnotationsManager.AnnotationsModificationListener _modificationListener = new AnnotationsManager.AnnotationsModificationListener() {

        // A finished load from the annotations manager reruns the whole load with the current
        // context.
        @Override
        public void onLoaded() {
            if (_displayContext != null) {
                load(_displayContext);// reload selection
            }
        }

        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
            // Only deletions change the overlay; all other modification types are ignored.
            if (annotation.getType() != AnnotationTypeEnum.BOOKMARK
                    || annotation.getType() != AnnotationTypeEnum.NOTE) {
                if (modificationType == AnnotationsManager.ModificationType.Deleted) {
                    _annotations.remove(annotation);
                    refresh(false);
                    invalidate();
                }
            }
        }
    };

    public boolean isOnUIThread() {
        // The current thread is the UI thread exactly when its looper is the main looper.
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

}
