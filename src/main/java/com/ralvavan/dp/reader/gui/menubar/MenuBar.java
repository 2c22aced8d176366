/*
 * Builds a horizontal menu bar from a MenuBarDescription: for each item the CreateMenuItemListener
 * gets the first chance to supply a view, otherwise createItemView makes an icon or a text button.
 * A page label is appended after the items and stretched to fill the remaining width. Taps on
 * built buttons call the MenuBarListener with the item's type and action, then the label is
 * refreshed from getPageLabelDisplay. The label is also refreshed when the bar is attached, with a
 * fade-in unless the host uses superclassOnAttachedToWindow.
 */
package com.ralvavan.dp.reader.gui.menubar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Menu bar built from the document's menu bar description: one button per item (its icon, else
 * its title), or the view that the {@link CreateMenuItemListener} makes for the item's type, and
 * the page label. A tap on a button is handed to the {@link MenuBarListener}.
 */
public class MenuBar extends LinearLayout {

    public enum LayoutType {
        DEFAULT_LAYOUT
    }

    /**
     * Makes the view of an item type the bar does not draw itself; null lets the bar draw it.
     */
    public interface CreateMenuItemListener {
        /**
         * Receives item.getType(); a returned view is added as is, without the padding or click
         * listener that createItemView adds.
         */
        View createView(int actionType);
    }

    public interface MenuBarListener {
        void onMenuAction(View sender, int actionType, AveActionDescription actionDescription);

        String getPageLabelDisplay();
    }

    /**
     * May be null: the bar then holds only the page label, with white text and no background
     * colour set.
     */
    protected MenuBarDescription _description;
    protected CreateMenuItemListener _createMenuItemListener;
    protected MenuBarListener _menuBarListener;
    protected boolean _RTL;
    protected TextView _pageLabel;

    /**
     * Fields are assigned before buildUI because it reads the description, both listeners and the
     * direction.
     */
    public MenuBar(Context context, LayoutType layoutType, MenuBarDescription description, CreateMenuItemListener createMenuItemListener, MenuBarListener menuBarListener, boolean RTL) {
        super(context);
        _description = description;
        _createMenuItemListener = createMenuItemListener;
        _menuBarListener = menuBarListener;
        _RTL = RTL;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        buildUI();
    }

    protected void buildUI() {
        // Default used when there is no description; otherwise the description's colour applies to
        // both items and label.
        int textColor = Color.WHITE;
        List<View> views = new ArrayList<View>();
        if (_description != null) {
            setBackgroundColor(_description.getBackgroundColor());
            textColor = _description.getColor();
            for (MenuBarItemDescription item : _description.getItems()) {
                View view = _createMenuItemListener != null ? _createMenuItemListener.createView(item.getType()) : null;
                if (view == null) {
                    view = createItemView(item, textColor);
                }
                views.add(view);
            }
        }

        // Created even with no description, so updatePageLabel always has a label to write to.
        _pageLabel = new TextView(getContext());
        _pageLabel.setTextColor(textColor);
        _pageLabel.setGravity(Gravity.CENTER);
        views.add(_pageLabel);

        // Right-to-left documents read the bar from the right.
        if (_RTL) {
            // The page label, added last, ends up first (leftmost) in right-to-left bars.
            Collections.reverse(views);
        }
        for (View view : views) {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (view == _pageLabel) {
                // Items wrap their content; the label alone has width 0 and weight 1, taking
                // whatever width the items leave.
                params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            }
            addView(view, params);
        }
    }

    protected View createItemView(final MenuBarItemDescription item, int textColor) {
        View view;
        // 8 dp converted to pixels, used as left and right padding of each built item.
        int padding = Pixels.convertDipsToPixels(8);
        int materialResID = item.getMaterialResID();
        // A resource id of -1 means none; an image view is used if there is a resource id or a
        // non-empty file path, with the resource winning when both exist.
        if (materialResID != -1 || !TextUtils.isEmpty(item.getImageFilePath())) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (materialResID != -1) {
                image.setImageResource(materialResID);
            } else {
                // Decodes the file on the calling thread; BitmapFactory returns null when decoding
                // fails, and the image then shows nothing.
                image.setImageBitmap(BitmapFactory.decodeFile(item.getImageFilePath()));
            }
            // The title gives the icon an accessible description since no text is shown.
            image.setContentDescription(item.getTitleOrDefault(getContext()));
            view = image;
        } else {
            TextView text = new TextView(getContext());
            text.setText(item.getTitleOrDefault(getContext()));
            text.setTextColor(textColor);
            text.setGravity(Gravity.CENTER);
            view = text;
        }
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_menuBarListener != null) {
                    // The sender is the tapped item view; the action is taken from the description
                    // item captured when the view was built.
                    _menuBarListener.onMenuAction(v, item.getType(), item.getAveAction());
                }
                // Refreshes the label after the action so a page change made by the listener shows
                // at once.
                updatePageLabel();
            }
        });
        return view;
    }

    /**
     * Without a listener the label is never filled and stays empty.
     */
    protected void updatePageLabel() {
        if (_menuBarListener != null) {
            _pageLabel.setText(_menuBarListener.getPageLabelDisplay());
        }
    }

    /**
     * Shown on its own, the bar fades in with the current page label.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fills the label on attach so it is current before the first tap.
        updatePageLabel();
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(250);
        startAnimation(fadeIn);
    }

    /**
     * For hosts that animate the bar themselves: attaches it without the fade-in.
     */
    public void superclassOnAttachedToWindow() {
        super.onAttachedToWindow();
        updatePageLabel();
    }
}
