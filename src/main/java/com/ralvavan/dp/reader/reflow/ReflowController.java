/*
 * Tracks ReadingMotionNavigator moves to hold the HTML text of the current reading motion, and
 * shows it in a dialog on request. The text is built from the text elements of the scenes that the
 * motion's zones name. onMoveToReadingMotion rebuilds the text after each move and
 * onRMNavigationEnded clears it, so isAvailableReflow is true only between those calls, when
 * enabled and the text is not empty.
 */
package com.ralvavan.dp.reader.reflow;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.Scene;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionNavigationListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionNavigator;

import java.util.List;

/**
 * Reflow of guided reading: shows the text elements of the current reading motion as plain
 * flowing text. Available when enabled by the launch options and the motion holds text.
 */
public class ReflowController implements OnReadingMotionNavigationListener {

    private final Context _context;
    private final ReaderView _readerView;
    /**
     * When false the text is never built, so the reflow is never available.
     */
    private final boolean _enabled;
    /**
     * Null, or the HTML from textOf, which is empty when the motion's scenes hold no text.
     */
    private String _currentText;

    public ReflowController(Context context, ReaderView readerView, boolean enabled) {
        _context = context;
        _readerView = readerView;
        _enabled = enabled;
    }

    public ReadingMotionNavigator getReadingMotionNavigator() {
        return _readerView.getReadingMotionNavigator();
    }

    public boolean isAvailableReflow() {
        return _enabled && !TextUtils.isEmpty(_currentText);
    }

    public void performGoToReflow() {
        if (!isAvailableReflow())
            return;
        // Html.fromHtml turns the br separators into line breaks; the OK button with a null
        // listener only dismisses the dialog.
        new AlertDialog.Builder(_context).setMessage(Html.fromHtml(_currentText)).setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onMoveToReadingMotion() {
        // Rebuilt on every zone move, even when the motion did not change.
        _currentText = _enabled ? textOf(getReadingMotionNavigator().getCurrentReadingMotion()) : null;
    }

    @Override
    public void onRMNavigationEnded() {
        _currentText = null;
    }

    /**
     * @return the HTML of the text elements of the motion's scenes, in reading order
     */
    private String textOf(ReadingMotion readingMotion) {
        LayoutContainer container = _readerView.getCurrentLayoutContainer();
        Page page = container != null ? container.getPageModel() : null;
        if (readingMotion == null || !(page instanceof Spread) || ((Spread) page).getScenes() == null)
            return null;
        // Zones are taken in the motion's order, and for each zone every scene with its id. Within
        // a scene, text follows the page's element order rather than the order of its id list.
        StringBuilder text = new StringBuilder();
        for (com.ralvavan.dp.reader.model.ReadingZone zone : readingMotion.getReadingZones()) {
            for (Scene scene : ((Spread) page).getScenes()) {
                if (scene.getId() != null && scene.getId().equals(zone.getSceneID()) && scene.getLayoutElementIds() != null)
                    appendTexts(text, page.getLayoutElements(), scene.getLayoutElementIds());
            }
        }
        return text.toString();
    }

    private static void appendTexts(StringBuilder text, List<LayoutElementDescription> elements, List<String> ids) {
        for (LayoutElementDescription description : elements) {
            // An element whose id appears in several matched scenes is appended once per scene.
            if (description instanceof LETextDescription && ids.contains(description.getID())) {
                String content = ((LETextDescription) description).getContentText();
                if (!TextUtils.isEmpty(content))
                    text.append(content).append("<br/><br/>");
            }
        }
    }
}
