/*
 * Side panel of the glasspane that lists the document's bookmarks and notes and jumps to the
 * tapped one. AnnotationBar builds the panel once in initView, wiring an AnnotationView to an
 * anonymous AnnotationBarImpl whose onGoToLocation moves the reader and hides the glasspane. The
 * impl owns the list that backs the view's adapter, refills it whenever the annotations manager
 * reports a load or a change, and stops listening in release, which cleanUp calls. initView must
 * run before setFeatureState or getBarState, since both use the panel it creates.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.AQViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The annotation bar shows the bookmarks and notes of the document in a side panel (feature 6).
 * A tap on one goes to its location.
 */
public class AnnotationBar extends Glasspane.GlasspaneBar {

    private AnnotationView _annotationView;
    private AnnotationBarImpl _impl;

    public AnnotationBar(Glasspane glasspane) {
        super(glasspane, 6, 0);
    }

    @Override
    public View initView(Context context, String issueID, AVEDocument doc, final ReaderView readerView) {
        // Built once; later calls return the same panel.
        if (_annotationView == null) {
            // The anonymous subclass supplies the one abstract step: moving the reader to a tapped
            // annotation.
            _impl = new AnnotationBarImpl(context, doc, getGlasspane().getContentVibrantColor(), getGlasspane().getContentAccentColor()) {
                @Override
                public void onGoToLocation(ReaderLocation location) {
                    readerView.goToLocation(location, true);
                    // Like a search result, opening an annotation hides the glasspane.
                    _associatedGlasspane.toggleVisibilityWithAnimation();
                }
            };

            _annotationView = new AnnotationView(context);
            // The impl is set on the view before bindView, so row taps can reach it as soon as the
            // adapter has rows.
            _annotationView.setAnnotationImpl(_impl);
            _impl.bindView(_annotationView);

            _annotationView.setLayoutParams(new GlasspaneLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    GlasspaneLayout.LayoutParams.Position.CONTENT));
            AQViewUtils.setBackgroundDrawable(_annotationView.getContentView(), getGlasspane().getContentPanelBackground());
            _annotationView.setColors(getGlasspane().getContentVibrantColor(), getGlasspane().getContentAccentColor());
            // Keeps the panel at least as wide as the glasspane's minimum sliding panel size.
            _annotationView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
        }
        return _annotationView;
    }

    @Override
    public View getView() {
        return _annotationView;
    }

    @Override
    public void setFeatureState(boolean visible, boolean withAnimation, Object data) {
        super.setFeatureState(visible, withAnimation, data);
        // Slides the panel open or shut along with the feature state.
        _annotationView.setState(visible, withAnimation);
    }

    @Override
    public boolean getBarState() {
        // isShown is false whenever the panel or any of its ancestors is hidden, not only the
        // panel itself.
        return _annotationView.isShown();
    }

    @Override
    public void cleanUp() {
        // _impl exists only after initView, so cleanUp before it does nothing.
        if (_impl != null) {
            _impl.release();
        }
    }

    /**
     * Lists the bookmarks, then the notes, of the document's annotations manager and keeps the
     * list in step with its changes.
     */
    public static abstract class AnnotationBarImpl {

        protected AVEDocument _doc;
        protected AnnotationView _view;
        protected ArrayAdapter<IAnnotation> _adapter;
        /**
         * This same list object is handed to the adapter, so refresh fills the adapter by mutating
         * it in place; replacing it with a new list would cut the adapter off.
         */
        protected List<IAnnotation> _annotations = new ArrayList<IAnnotation>();

        /**
         * Every load or change, of any type, triggers a full reload rather than a patch of the one
         * annotation.
         */
        private AnnotationsManager.AnnotationsModificationListener _modificationListener = new AnnotationsManager.AnnotationsModificationListener() {
            @Override
            public void onLoaded() {
                refresh();
            }

            @Override
            public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType type) {
                refresh();
            }
        };

        public AnnotationBarImpl(Context context, AVEDocument doc, @ColorInt int vibrant, @ColorInt int accent) {
            _doc = doc;
        }

        /**
         * Gives the view its list and starts following the annotations.
         */
        public void bindView(AnnotationView view) {
            _view = view;
            // The adapter wraps _annotations before the listener is registered and before the
            // first refresh, so every refresh has an adapter to notify.
            _adapter = _view.createAdapter(_annotations);
            _view.setAdapter(_adapter);
            AnnotationsManager manager = _doc.getAnnotationsManager();
            if (manager != null) {
                manager.addModificationListener(_modificationListener);
            }
            // Fills the list at once when the manager is already initialized; otherwise onLoaded
            // fills it later.
            refresh();
        }

        /**
         * Reloads the list; the manager may call from any thread, so the list changes on the
         * view's thread.
         */
        public void refresh() {
            final AnnotationsManager manager = _doc.getAnnotationsManager();
            // Before bindView, without a manager, or before the manager is initialized there is
            // nothing to show and the list is left as it is.
            if (_view == null || manager == null || !manager.isInitialized()) {
                return;
            }
            _view.post(new Runnable() {
                @Override
                public void run() {
                    _annotations.clear();
                    // Bookmarks come first, then annotations and notes, so with 2 bookmarks and 3
                    // notes the rows are 2 bookmarks followed by 3 notes.
                    _annotations.addAll(manager.getBookmarks());
                    _annotations.addAll(manager.getAnnotationsAndNotes());
                    _adapter.notifyDataSetChanged();
                }
            });
        }

        public void onAnnotationClicked(IAnnotation annotation) {
            // Annotations without a location are ignored on tap.
            if (annotation != null && annotation.getLocation() != null) {
                onGoToLocation(annotation.getLocation());
            }
        }

        public void release() {
            AnnotationsManager manager = _doc.getAnnotationsManager();
            if (manager != null) {
                manager.removeModificationListener(_modificationListener);
            }
        }

        /**
         * Called with a non-null location when a row is tapped.
         */
        public abstract void onGoToLocation(ReaderLocation location);
    }
}
