/*
 * Implements ContextHelper for a ReaderView. It finds the layout element under a screen point and
 * describes it as a DisplayContext, adding page, file and scale data when the element is a PDF
 * layout element. The view and activity are held through weak references, so lookups return null
 * once those objects have been collected.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public class SelectionContextHelper implements ContextHelper {

    private WeakReference<ReaderView> _readerViewRef;
    private WeakReference<AppCompatActivity> _readerActivity;

    public SelectionContextHelper(ReaderView card, AppCompatActivity readerActivity) {
        _readerViewRef = new WeakReference<>(card);
        _readerActivity = new WeakReference<>(readerActivity);
    }

    /**
     * Always returns null; lookup by id is not supported here.
     */
    @Override
    public View getViewById(String id) {
        return null;
    }

    /**
     * pos is in screen coordinates; each element's on-screen origin is subtracted and the result
     * is tested against its bounds, with both edges inclusive. The first element in list order
     * that matches wins. Example: an element at (100,50) sized 200x300 does not match pos
     * (150,400), because 400-50=350 exceeds the height of 300.
     */
    @Override
    public View getViewAt(Point pos) {
        ReaderView readerView = _readerViewRef.get();
        View result = null;
        if (readerView != null) {
            readerView.getCurrentLayoutContainer().getLayoutElements();
            List<LayoutElement<?>> les = readerView.getCurrentLayoutContainer().getLayoutElements();
            Iterator<LayoutElement<?>> it = les.iterator();
            while (it.hasNext()) {
                LayoutElement<?> element = it.next();

                int[] elementLocation = new int[2];
                element.getLocationOnScreen(elementLocation);
                Point posInElement = new Point(pos.x - elementLocation[0], pos.y - elementLocation[1]);
                if (posInElement.x >= 0 && posInElement.x <= element.getBounds().size.width
                        && posInElement.y >= 0 && posInElement.y <= element.getBounds().size.height) {
                    result = element;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public boolean isViewPDFAt(Point pos) {
        return isViewPDF(getViewAt(pos));
    }

    @Override
    public DisplayContext getContextFor(Point pos) {
        return getContextFor(getViewAt(pos));
    }

    private boolean isViewPDF(View view) {
        return view != null && view instanceof AbsLEPDF;
    }

    /**
     * Returns null for a null view. A PDF element with an LEPDFDescription gets its page index,
     * file paths, the parent scale on both axes and the true flag. Any other view gets page -1 and
     * false. Left and top come from getLeft/getTop, which are relative to the view's parent.
     */
    @Override
    public DisplayContext getContextFor(View view) {
        DisplayContext result = null;
        if (view == null) {
            result = null;
        } else {
            if (isViewPDF(view)) {
                AbsLEPDF pdfView = (AbsLEPDF) view;
                if (pdfView.getLayoutElementDescription() instanceof LEPDFDescription) {
                    LEPDFDescription pdfViewDesc = (LEPDFDescription) pdfView.getLayoutElementDescription();
                    result = new DisplayContext(view.getWidth(), view.getHeight(), view.getLeft(), view.getTop(), 0, pdfViewDesc.getPageIndex(), true);
                    result.setPdfPath(pdfViewDesc.getFileSource().getAbsoluteFilePath());
                    result.setPdfName(pdfViewDesc.getFileSource().getRelativePath());
                    result.setScaleX((float) pdfView.getParentScale());
                    result.setScaleY((float) pdfView.getParentScale());
                    return result;
                }
            }
            result = new DisplayContext(view.getWidth(), view.getHeight(), view.getLeft(), view.getTop(), 0, -1, false);
        }
        return result;
    }

    /**
     * Returns null when the reader view is no longer referenced.
     */
    @Override
    public Context getApplicationContext() {
        ReaderView readerView = _readerViewRef.get();
        return readerView == null ? null : readerView.getContext().getApplicationContext();
    }

    @Override
    public AppCompatActivity getActivity() {
        return _readerActivity.get();
    }
}
