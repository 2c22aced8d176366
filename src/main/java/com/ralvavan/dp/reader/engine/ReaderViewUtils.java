/*
 * Static helpers that the reader calls to carry out document actions, keeping no state between
 * calls. applyOrientation derives the requested screen orientation from the first article's
 * layouts. goToWeb sends mail links to a mail intent and other links to a view intent, logging a
 * missing handler instead of throwing. showPopup builds the action's layout elements into a popup
 * sized to their scaled bounding box. executeGoToMarker either navigates to an anchor on another
 * page or forwards the action to a sub-layout child on the current one.
 */
package com.ralvavan.dp.reader.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.MailTo;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.popup.LEPopupContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.List;

/**
 * Helpers of the reader view.
 */
public class ReaderViewUtils {

    /**
     * Holds the orientation the document is laid out for: portrait or landscape when all its
     * layouts are of one orientation, else the sensor decides.
     */
    public static void applyOrientation(Activity activity, AVEDocument document) {
        // Only the first article's layouts are examined; with no articles both flags stay false
        // and the orientation is left unspecified.
        boolean vertical = false;
        boolean horizontal = false;
        if (!document.getArticles().isEmpty()) {
            Article first = document.getArticles().get(0);
            for (Layout layout : first.getLayouts()) {
                int orientation = layout.getLayoutDescription().getOrientation();
                vertical |= orientation == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
                horizontal |= orientation == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
                // A layout declared for both orientations sets both flags, which forces the
                // unspecified branch below.
                if (orientation == LayoutDescription.LAYOUT_ORIENTATION_BOTH)
                    vertical = horizontal = true;
            }
        }
        // Example: two vertical layouts give portrait-sensor, while one vertical and one
        // horizontal layout give unspecified.
        if (vertical && !horizontal)
            activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationPortraitSensor());
        else if (horizontal && !vertical)
            activity.setRequestedOrientation(AFMultiOSWrapper.getScreenOrientationLandscapeSensor());
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void attachLayoutElement(LayoutElement<?> layoutElement, AveActionController controller) {
        layoutElement.setOnActionListener(controller);
    }

    /**
     * Opens the link: mail links in the mail application, the others in the browser.
     */
    public static void goToWeb(Activity activity, AveActionGoToWeb action) {
        String url = action.getUrl();
        if (url == null)
            return;
        // Mail links go out as ACTION_SENDTO so a mail application handles them; any other URL
        // becomes an ACTION_VIEW intent.
        if (MailTo.isMailTo(url)) {
            startSafely(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        } else {
            goToWebExternal(activity, action);
        }
    }

    public static void goToWebExternal(Activity activity, AveActionGoToWeb action) {
        if (action.getUrl() != null)
            startSafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(action.getUrl())));
    }

    private static void startSafely(Activity activity, Intent intent) {
        // Only ActivityNotFoundException is caught: with no application for the link it is logged,
        // and the caller sees no exception.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ReaderViewUtils", "No application for " + intent.getData());
        }
    }

    /**
     * Shows the layout elements of the action in a popup over the anchor, at the scale that fits
     * the page in the screen.
     */
    public static LEPopupContainer showPopup(Activity activity, View anchor, AveActionShowPopup action, AVEDocument document, AveActionController controller, Constants.Size pageSize) {
        View root = activity.getWindow().getDecorView();
        double scale = 1;
        // Fit scale is the smaller of the width and height ratios. Example: a 2048x1536 root over
        // a 1024x768 page gives min(2, 2) = 2; a missing or non-positive page size keeps scale 1.
        if (pageSize != null && pageSize.width > 0 && pageSize.height > 0)
            scale = Math.min(root.getWidth() / pageSize.width, root.getHeight() / pageSize.height);

        FrameLayout content = new FrameLayout(activity);
        // Bounding box of all element rects in page units; maxX and maxY start at 0, so they are
        // never negative.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
        for (LayoutElementDescription description : action.getLayoutElements()) {
            Constants.Rect r = description.getRect();
            if (r != null) {
                minX = Math.min(minX, r.origin.x);
                minY = Math.min(minY, r.origin.y);
                maxX = Math.max(maxX, r.origin.x + r.size.width);
                maxY = Math.max(maxY, r.origin.y + r.size.height);
            }
        }
        // No element had a rect, so the offset is dropped and, since maxX and maxY are still 0,
        // both popup sizes fall back to WRAP_CONTENT.
        if (minX == Float.MAX_VALUE) {
            minX = minY = 0;
        }
        for (LayoutElementDescription description : action.getLayoutElements()) {
            LayoutElement<?> le = LayoutElementFactory.getLayoutElement(description, activity);
            if (le == null)
                continue;
            le.setFactorScale(scale);
            // Subtracts the scaled box origin so the box's top-left corner lands at the popup's
            // origin. Example: minX 100 at scale 2 moves each element 200 pixels left.
            le.getBounds().origin.x -= minX * scale;
            le.getBounds().origin.y -= minY * scale;
            content.addView(le);
            // Runs after addView, so the element is already inside the container when its bounds
            // are applied and its content is loaded.
            le.updateBounds();
            attachLayoutElement(le, controller);
            le.loadManually();
        }
        LEPopupContainer popup = new LEPopupContainer(activity);
        popup.setContentView(content);
        // Example: rects spanning x 100 to 400 at scale 1.5 give ceil(300 * 1.5) = 450 pixels of
        // width.
        popup.setWidth(maxX > minX ? (int) Math.ceil((maxX - minX) * scale) : ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(maxY > minY ? (int) Math.ceil((maxY - minY) * scale) : ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Showing needs an attached window. The anchor is used when it has a window token, else
        // the popup is centred on the decor view; with neither, the popup is returned unshown.
        if (anchor != null && anchor.getWindowToken() != null)
            popup.showAsDropDown(anchor);
        else if (root.getWindowToken() != null)
            popup.showAtLocation(root, Gravity.CENTER, 0, 0);
        return popup;
    }

    /**
     * Runs a marker action on the sub-layout that holds the marker, when it is on the current page.
     *
     * @return false when the marker is not a sub-layout marker of the current page, so the caller
     *         shows its scene instead
     */
    public static boolean executeGoToMarker(AveActionController controller, View sender, AVEDocument document, AveActionGoToMarker action) {
        // An unknown marker counts as handled, so the caller does nothing further.
        Anchor anchor = document.getAnchor(action.getMarkerId());
        if (anchor == null)
            return true;
        ReaderView readerView = controller.getReaderView();
        // A marker on another article or page triggers navigation to its anchor, which also counts
        // as handled.
        if (anchor.getArticleIndex() != readerView.getCurrentArticleIndex() || anchor.getPageIndexInArticle() != readerView.getCurrentPageIndex()) {
            readerView.goToAnchor(anchor.getName(), true);
            return true;
        }
        if (anchor.getAnchorType() == Anchor.AnchorType.SublayoutMarker && readerView.getCurrentLayoutContainer() != null) {
            // The child is looked up by the action's content id, not by the marker id.
            LayoutElement<?> target = readerView.getCurrentLayoutContainer().getChildrenCollection().get(action.getContentId());
            if (target instanceof com.ralvavan.dp.reader.layoutelements.AveActionListener) {
                ((com.ralvavan.dp.reader.layoutelements.AveActionListener) target).onAveActionHappened(sender, action);
                return true;
            }
        }
        // Reached when the anchor is on the current page but is not a sub-layout marker, when
        // there is no current container, or when the child is not an action listener.
        return false;
    }

    /**
     * Linear search by description ID that returns the first match, or null when the id or the
     * list is null or nothing matches.
     */
    public static LayoutElement<?> findLayoutElementByID(String id, List<LayoutElement<? extends LayoutElementDescription>> layoutElements) {
        if (id != null && layoutElements != null)
            for (LayoutElement<?> le : layoutElements)
                if (le.getLayoutElementDescription() != null && id.equals(le.getLayoutElementDescription().getID()))
                    return le;
        return null;
    }
}
