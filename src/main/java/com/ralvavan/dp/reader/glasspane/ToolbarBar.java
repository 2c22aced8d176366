/*
 * Provides the glasspane's toolbar. It builds an AppCompat Toolbar styled from the document's menu
 * bar description, keeps the toolbar subtitle set to the current article's title, and fills the
 * activity's options menu from the description's items. initView must run first, because it stores
 * the document, context and reader view as weak references and creates the view that every later
 * callback dereferences; later calls return that same view. Menu items are added with their index
 * in the description as item ID, and onActivityOptionsItemSelected uses that index to find the
 * description again and pass its type and action to ReaderActivity.onMenuAction.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderConstants;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.graphics.drawable.RotateDrawableCompat;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;

import java.lang.ref.WeakReference;

public class ToolbarBar extends Glasspane.ToolbarController {

    class ToolbarView extends LinearLayout {

        Toolbar _toolbar;

        /**
         * Stacks the toolbar and, in one layout case, a thin shadow strip below it. The toolbar is
         * registered as the activity's support action bar, so the context must be an
         * AppCompatActivity or construction fails with a RuntimeException.
         */
        public ToolbarView(Context context, final String title, final MenuBarDescription desc, final boolean browseBarBottom) {
            super(context);
            setOrientation(VERTICAL);
            addView(_toolbar = new Toolbar(context) {
                {
                    if (context instanceof AppCompatActivity) {
                        ((AppCompatActivity) context).setSupportActionBar(this);
                    } else {
                        throw new RuntimeException("Glasspane weren't initialized for a AppCompatActivity, you need some new mechanics to setSupportActionBar somewhere else.");
                    }
                    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    setTitle(title);
                }
            });
            // True when the description's position is 0 with the browse bar at the bottom, or 1
            // with it not at the bottom; in that case a translucent bar gets one flat color
            // instead of a gradient.
            boolean userBrowseBar = ((desc.getPosition() == 0) && browseBarBottom) || ((desc.getPosition() == 1) && !browseBarBottom);
            if (desc.isTranslucent() && !userBrowseBar) {
                // Keeps the RGB of getColor and forces the alpha byte to 0x6C at one end and 0xB4
                // at the other. With position 1 the gradient runs bottom to top, which puts the
                // denser end at the top; otherwise the denser end is at the bottom.
                int r = 0x00FFFFFF & desc.getColor();
                r |= 0x6C000000;
                int r2 = 0x00FFFFFF & desc.getColor();
                r2 |= 0xB4000000;
                boolean gradientUp = desc.getPosition() == 1;
                AQViewUtils.setBackgroundDrawable(_toolbar, new GradientDrawable(gradientUp ? GradientDrawable.Orientation.BOTTOM_TOP : GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                    r, r2
                }));
            } else if (desc.isTranslucent()) {
                // A translucent bar in the userBrowseBar case is one color at the denser 0xB4
                // alpha, while a non-translucent bar uses getBackgroundColor instead of getColor.
                int r = 0x00FFFFFF & desc.getColor();
                r |= 0xB4000000;
                _toolbar.setBackgroundColor(r);
            } else {
                _toolbar.setBackgroundColor(desc.getBackgroundColor());
            }
            // Adds a 5dp strip under the toolbar that fades from dark to transparent: lighter
            // (0x44 alpha) for translucent bars and darker (0xAA) otherwise. initView sets the
            // same 5dp as _shadowSize for a top toolbar with the browse bar at the bottom.
            if ((desc.getPosition() == 1) && browseBarBottom) {
                final int dp5 = Pixels.convertDipsToPixels(5);
                addView(new ImageView(context) {
                    {
                        setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                            desc.isTranslucent() ? 0x44000000 : 0xAA000000, 0
                        }));
                        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp5));
                    }
                });
            }
            // The title color is derived from getBackgroundColor, even when a translucent bar is
            // painted from getColor.
            final int title_color = AQColorUtils.getVibrantColorFromBackground(desc.getBackgroundColor());
            _toolbar.setTitleTextColor(title_color);
            // mute subtitle color
            _toolbar.setSubtitleTextColor(AQColorUtils.scaleLuminosity(title_color, 0.6f));
        }
    }

    /**
     * Weak references keep the controller from holding the reader view, document and context
     * alive; isCurrentPageBookmarked and onFadeIn treat a cleared reference as absent.
     */
    WeakReference<ReaderView> _readerView;
    WeakReference<AVEDocument> _doc;
    WeakReference<Context> _ctx;
    ToolbarView _view = null;

    public ToolbarBar(Glasspane parent) {
        super(parent);
    }

    @Override
    public void onNewDocumentPosition(int articleIndex, int pageIndex) {
        super.onNewDocumentPosition(articleIndex, pageIndex);
        final String title = ((Article) _doc.get().getArticles().get(articleIndex)).getTitle();
        _view._toolbar.setSubtitle(TextUtils.isEmpty(title) ? null : title);
    }

    @Override
    public View initView(Context context, String issueID, AVEDocument doc, ReaderView readerView) {
        if (_view == null) {
            // The toolbar goes to the top when there is no menu bar description or its position is
            // 1, and the browse bar counts as bottom when there is none or its position is 0; for
            // example, a menu position of 0 puts the toolbar at the bottom.
            final boolean setAtUpperPosition = (getGlasspane().getMenuBarDescription() != null && getGlasspane().getMenuBarDescription().getPosition() != 1) ? false : true;
            final boolean browse_bar_bottom = (getGlasspane().getBrowseBarDescription() != null && getGlasspane().getBrowseBarDescription().getPosition() != 0) ? false : true;
            _doc = new WeakReference<>(doc);
            _ctx = new WeakReference<>(context);
            _readerView = new WeakReference<>(readerView);
            // Styled from doc.getMenuBar(), while the placement above reads the glasspane's own
            // descriptions.
            _view = new ToolbarView(context, doc.getDocTitle(), doc.getMenuBar(), browse_bar_bottom);
            GlasspaneLayout.LayoutParams params = new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, setAtUpperPosition ? GlasspaneLayout.LayoutParams.Position.TOP : GlasspaneLayout.LayoutParams.Position.BOTTOM);
            final int dp5 = Pixels.convertDipsToPixels(5);
            // Only a top toolbar with the browse bar at the bottom is given a shadow size.
            if (setAtUpperPosition && browse_bar_bottom) {
                params._shadowSize = dp5;
            }
            _view.setLayoutParams(params);
        }
        return _view;
    }

    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void onFadeIn(boolean appear) {
        super.onFadeIn(appear);
        AVEDocument avedoc = _doc.get();
        // Each time the glasspane fades in, the toolbar is hidden after the parent's fade handling
        // if the document's menu bar is disabled.
        if (avedoc != null && !avedoc.getMenuBar().isEnable() && _view != null) {
            _view.setVisibility(View.GONE);
        }
    }

    private boolean isCurrentPageBookmarked() {
        ReaderView view = _readerView.get();
        AVEDocument doc = _doc.get();
        // The page counts as bookmarked when the annotations manager holds a bookmark for spread
        // reference 0 of the reader view; the result is false if either weak reference has been
        // cleared.
        return ((doc != null) && (view != null) && (doc.getAnnotationsManager().getBookmark(view.getSpreadReference(0)) != null));
    }

    @Override
    public boolean onActivityPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare, so the bookmark icon and the filtered item set
        // follow the current page and document.
        menu.clear();
        MenuBarDescription actions = getGlasspane()._menuBarDescription;
        ReaderActivity pThis = (ReaderActivity) _ctx.get();
        Resources res = pThis.getResources();
        int icon_tint = AQColorUtils.getVibrantColorFromBackground(actions.getBackgroundColor());
        // The loop index i becomes the item ID, so skipped items leave gaps but each ID still
        // equals that item's index in getItems().
        for (int i = 0; i < actions.getItems().size(); i++) {
            MenuBarItemDescription itemDesc = (MenuBarItemDescription) actions.getItems().get(i);
            // Types 0, 1, 8 and 9 are never added. Type 16 needs search support and a non-empty
            // table of contents, and type 20 needs only the table of contents. All other types
            // leave the switch and are added.
            switch (itemDesc.getType()) {
                case 0:
                case 1:
                case 8:
                case 9:
                    continue;
                case 16:
                    if (!_doc.get().canSearch()) {
                        continue;
                    }
                    // falls through: also requires a table of contents
                case 20:
                    if (_doc.get().getTocContent() == null || _doc.get().getTocContent().getChildren().isEmpty()) {
                        continue;
                    }
            }
            String itemText = itemDesc.getTitleOrDefault(pThis);
            if (ReaderEngineConstants.DEBUG_MODE && TextUtils.isEmpty(itemText)) {
                Log.e("ReaderActivity", "Menu item description for item of type "+itemDesc.getType()+" don't have a text defined");
            }
            MenuItem item = menu.add(itemDesc.getGroupID(), i, itemDesc.getOrder(), itemText);
            final int materialResID = itemDesc.getMaterialResID();
            // A material resource ID other than -1 takes priority over an image file path; the
            // tint uses DrawableCompat before API 21 and setTint from API 21 on.
            if (materialResID != -1) {
                Drawable icon;
                if (itemDesc.getType() == 11) {
                    // bookmark item reflects the current page's bookmark state
                    int bookmarkResId;
                    if (isCurrentPageBookmarked()) {
                        bookmarkResId = R.drawable.ic_bookmark_white_24dp;
                    } else {
                        bookmarkResId = R.drawable.ic_bookmark_border_white_24dp;
                    }
                    if (Build.VERSION.SDK_INT < 21) {
                        icon = res.getDrawable(bookmarkResId);
                    } else {
                        icon = res.getDrawable(bookmarkResId, pThis.getTheme());
                    }
                } else if ((itemDesc.getType() == 7) && _doc.get().isRightToLeftMode()) {
                    // icon is flipped for right-to-left documents
                    if (Build.VERSION.SDK_INT < 21) {
                        icon = new RotateDrawableCompat(res.getDrawable(materialResID), 180);
                    } else {
                        icon = new RotateDrawableCompat(res.getDrawable(materialResID, pThis.getTheme()), 180);
                    }
                } else {
                    if (Build.VERSION.SDK_INT < 21) {
                        icon = res.getDrawable(materialResID);
                    } else {
                        icon = res.getDrawable(materialResID, pThis.getTheme());
                    }
                }
                if (Build.VERSION.SDK_INT < 21) {
                    icon = DrawableCompat.wrap(icon);
                    DrawableCompat.setTint(icon, icon_tint);
                } else {
                    icon.setTint(icon_tint);
                }
                item.setIcon(icon);
            } else if (!TextUtils.isEmpty(itemDesc.getImageFilePath())) {
                try {
                    item.setIcon(new BitmapDrawable(res, BitmapFactory.decodeFile(itemDesc.getImageFilePath())));
                } catch (Exception e) {
                    // keep the item without its icon
                    e.printStackTrace();
                }
            }
            item.setShowAsAction(itemDesc.getShowAsActionPolicy());
        }

        // With DEBUG_BAR set, an extra always-shown item with ID -1 and type -1337 is appended; -1
        // cannot clash with description items, whose IDs start at 0.
        if (ReaderConstants.DEBUG_BAR) {
            MenuBarItemDescription itemDesc = new MenuBarItemDescription();
            itemDesc.setType(-1337);
            MenuItem item = menu.add(itemDesc.getGroupID(), -1, itemDesc.getOrder(), itemDesc.getTitleOrDefault(pThis));
            Drawable icon;
            if (Build.VERSION.SDK_INT < 21) {
                icon = res.getDrawable(R.drawable.ic_bug_report_white_24dp);
            } else {
                icon = res.getDrawable(R.drawable.ic_bug_report_white_24dp, pThis.getTheme());
            }
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(icon, icon_tint);
            item.setIcon(icon);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onActivityOptionsItemSelected(MenuItem item) {
        ReaderActivity activity = (ReaderActivity) _ctx.get();
        // ID -1 marks the debug item and dispatches type -1337 with no action. Any other ID is an
        // index into the glasspane's menu bar description, the same list that
        // onActivityPrepareOptionsMenu read.
        if (item.getItemId() != -1) {
            MenuBarItemDescription itemDesc = (MenuBarItemDescription) getGlasspane()._menuBarDescription.getItems().get(item.getItemId());
            activity.onMenuAction(_view._toolbar, itemDesc.getType(), itemDesc.getAveAction());
        } else {
            activity.onMenuAction(_view._toolbar, -1337, null);
        }
        return true;
    }
}
