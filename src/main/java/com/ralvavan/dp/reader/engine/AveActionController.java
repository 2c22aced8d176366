package com.ralvavan.dp.reader.engine;

import android.view.View;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

/**
 * Runs the actions of the document: navigation, links and popups on the reader; the other actions
 * go to the layout element of the current page named by their content id (generic actions to its
 * {@link IGenActionExecutor}, the others to the element when it is an {@link AveActionListener}).
 */
public class AveActionController implements AveActionListener {

    private final ReaderView _readerView;

    public AveActionController(ReaderView readerView) {
        _readerView = readerView;
    }

    public ReaderView getReaderView() {
        return _readerView;
    }

    @Override
    public void onAveActionHappened(View sender, AveActionDescription action) {
        if (action == null)
            return;
        if (action instanceof AveActionGoToMarker) {
            _readerView.executeGoToMarker(sender, (AveActionGoToMarker) action);
        } else if (action instanceof AveActionGoToWeb) {
            _readerView.goToWeb(sender, (AveActionGoToWeb) action);
        } else if (action instanceof AveActionShowPopup) {
            _readerView.showPopup(sender, (AveActionShowPopup) action);
        } else {
            LayoutElement<?> target = findTarget(action.getContentId());
            if (target == null || target == sender)
                return;
            if (action instanceof AveGenAction && target instanceof IGenActionExecutor) {
                ((IGenActionExecutor<?>) target).executeGenAction(sender, (AveGenAction) action);
            } else if (target instanceof AveActionListener) {
                ((AveActionListener) target).onAveActionHappened(sender, action);
            }
        }
    }

    private LayoutElement<?> findTarget(String contentId) {
        LayoutContainer container = _readerView.getCurrentLayoutContainer();
        if (contentId == null || container == null)
            return null;
        return container.getChildrenCollection().get(contentId);
    }
}
