/*
 * Builds a debug menu shown as a sliding panel in the glasspane: a tree of text rows, where each
 * row may carry an action that runs when it is tapped. On its first call, initView rebuilds the
 * static item tree. It clears the items and factories, lets initDefaultItems add fixed entries and
 * register factories, then runs every factory with the context, issue id, document and reader view
 * so their actions can capture those values. The finished tree is wrapped in a static adapter, and
 * DebugView reads that adapter while it is being constructed. So initAdapter must run before a
 * DebugView is created. Actions cover a simulated crash, glasspane feature requests, layout
 * container reloads, memory and image-cache diagnostics, and launching debug activities and model
 * editors.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.debug.AnimatedImageViewTest;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.framework.utils.widgets.treelist.AnimatedTreeListView;
import com.ralvavan.framework.utils.widgets.treelist.BaseTreeAdapter;
import com.ralvavan.framework.utils.widgets.treelist.ITreeAdapter;
import com.ralvavan.utils.debug.MaterialColorHightlightDebugActivity;
import com.ralvavan.utils.debug.ModelEditor;
import com.ralvavan.utils.debug.PureWebViewActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapBin;
import com.github.garlatro.dwiinaar.bitmapmanager.BitmapCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Glasspane bar that owns a single DebugView and maps the bar's open, fade and state calls onto
 * that sliding panel.
 */
public class DebugBar extends Glasspane.GlasspaneBar {

    /**
     * Renders each DebugItem as a large text row; every nested level gets its own adapter instance
     * built from the children of one item.
     */
    public static class DebugTreeAdapter extends BaseTreeAdapter<DebugItem> {
        /**
         * Colour applied to newly created rows and handed to every child adapter, so all levels
         * use the same colour.
         */
        int _textColor;

        public DebugTreeAdapter(Context ctx, List<DebugItem> items, int offsetX, int textColor) {
            super(ctx, items, offsetX);
            _textColor = textColor;
        }

        /**
         * Builds the adapter for the children of the item at childRealPosition, using the offset
         * the base adapter passes in for the deeper level. An item with no children yields an
         * adapter over its empty list, which DebugItem initialises.
         */
        @Override
        public BaseTreeAdapter<DebugItem> abstractGetChildAdapter(int childRealPosition, int newOffsetX) {
            return new DebugTreeAdapter(_context, _boundItems.get(childRealPosition)._children, newOffsetX, _textColor);
        }

        @Override
        public View abstractGetView(int absolutePosition, int adapterPosition, View convertView, ViewGroup parent) {
            // Only newly created rows get their size and colour set; a recycled row keeps them, so
            // on reuse only its text is replaced.
            final DebugItem item = _boundItems.get(adapterPosition);
            if (convertView == null) {
                convertView = new TextView(_context);
                ((TextView)convertView).setTextSize(25);
                ((TextView)convertView).setTextColor(_textColor);
            }
            // Stores the bound row on the item so an action can update its own label, as the
            // toggle item does. With recycling, this is whichever row last displayed the item.
            item._view = convertView;
            ((TextView)convertView).setText(item._text);
            return convertView;
        }
    }

    /**
     * Sliding panel whose content is an animated tree list driven by the shared static adapter.
     */
    public static class DebugView extends SlidingView {
        /**
         * Shared adapter set by initAdapter. Because it is static, every DebugView built after the
         * last initAdapter call shows the same tree.
         */
        protected static ITreeAdapter sAdapter;
        protected AnimatedTreeListView _listView;

        public DebugView(Context context) {
            super(context);

            // The list is an anonymous subclass whose instance initializer installs the click
            // listener and the adapter during construction, before setContentView receives it.
            setContentView(_listView = new AnimatedTreeListView(getContext()) {
                {
                    setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Looks up the tapped item through the list's current adapter. Items
                            // with a null action, such as the FooBar or Memory group nodes, run
                            // nothing here.
                            DebugItem item = (DebugItem)DebugView.this._listView.getAdapter().getItem(position);
                            DebugAction action = item != null ? item._action : null;
                            if (action != null) {
                                action.run(item);
                            }
                        }
                    });
                    // Reads sAdapter at construction time, so it must already be set by
                    // initAdapter; otherwise the list gets whatever value sAdapter held before.
                    setTreeAdapter(DebugView.sAdapter);
                }
            });
        }

        /**
         * Rebuilds the whole menu. Both lists are cleared first because initDefaultItems adds
         * items and registers factories again on every call, so skipping the clear would duplicate
         * entries. Any factory registered before this call is dropped by the clear.
         */
        public static void initAdapter(Context context, String issueId, AVEDocument doc, ReaderView readerView, int textColor) {
            sItems.clear();
            sFactories.clear();

            initDefaultItems();
            // Factories run after the fixed items and in registration order. The top level
            // therefore reads Crash, Toggle test, FooBar, Memory, then LayoutContainer,
            // AnimatedImage, OldBitmapCache, Colors, WebViews and the model editors. Under Memory,
            // Limit tester, LE Usage and Fresco follow Heap usage and BitmapManager.
            for (DebugMenuFactory factory : sFactories) {
                factory.buildDebugItem(context, issueId, doc, readerView);
            }

            // The root adapter wraps the live sItems list with a zero offset.
            sAdapter = new DebugTreeAdapter(context, sItems, 0, textColor);
        }
    }

    /**
     * Root level of the menu tree, shared across all instances and rebuilt by initAdapter.
     */
    protected static List<DebugItem> sItems = new ArrayList<>();
    /**
     * Factories that add items needing runtime arguments; each runs once per initAdapter call.
     */
    protected static List<DebugMenuFactory> sFactories = new ArrayList<>();

    /**
     * Created lazily by initView. It is null until then, so onFadeOut, setFeatureState and
     * getBarState rely on initView having run first.
     */
    protected DebugView _view;

    /**
     * Passes 5 and 0 through to GlasspaneBar unchanged.
     */
    public DebugBar(Glasspane parent) {
        super(parent, 5, 0);
    }

    @Override
    public View initView(Context context, String issueId, AVEDocument doc, ReaderView readerView) {
        // Builds the adapter and view only on the first call. Later calls return the same view
        // even if the context, issue or document differ, so factory-built actions keep the
        // arguments from that first call.
        if (_view == null) {
            // The adapter has to exist before the DebugView constructor reads sAdapter on the next
            // line.
            DebugView.initAdapter(context, issueId, doc, readerView, getGlasspane().getContentVibrantColor());

            _view = new DebugView(context);

            // Places the panel in the glasspane's content position, filling the width and wrapping
            // its height.
            _view.setLayoutParams(new GlasspaneLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    GlasspaneLayout.LayoutParams.Position.CONTENT));
            // The background drawable and minimum panel width come from the glasspane's shared
            // settings.
            AQViewUtils.setBackgroundDrawable(_view.getContentView(), getGlasspane().getContentPanelBackground());
            _view.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
        }
        return _view;
    }

    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void onFadeOut(boolean hide) {
        // Closes the panel whatever the hide flag says.
        _view.setState(false);
    }

    @Override
    public void setFeatureState(boolean open, boolean smooth, Object data) {
        // The superclass records the feature state first, then the panel opens or closes, animated
        // when smooth is true.
        super.setFeatureState(open, smooth, data);
        _view.setState(open, smooth);
    }

    @Override
    public boolean getBarState() {
        // Reports the bar as open when the panel view is shown, which in Android also requires
        // every ancestor to be visible.
        return _view.isShown();
    }

    /**
     * Node of the menu tree. A null action marks a pure grouping node, and children are shown
     * nested beneath it.
     */
    public static class DebugItem {
        protected DebugAction _action;
        protected String _text;
        protected List<DebugItem> _children = new ArrayList<>();
        /**
         * Set by the adapter when the row is bound; it stays null until the item has been
         * displayed.
         */
        protected View _view = null;
    }

    /**
     * Appends to the end of the list, so rows appear in insertion order; repeated texts are
     * allowed.
     */
    private static DebugItem addChild(List<DebugItem> children, String text, DebugAction action) {
        DebugItem item = new DebugItem();
        item._text = text;
        item._action = action;
        children.add(item);
        return item;
    }

    /**
     * A null parent adds the item to the root list sItems; otherwise it goes under parent's
     * children. The new item is returned so callers can nest further items under it.
     */
    public static DebugItem addDebugItem(DebugItem parent, String text, DebugAction action) {
        return addChild(parent == null ? sItems : parent._children, text, action);
    }

    /**
     * Adds items to the tree through addDebugItem when initAdapter runs, so their actions can
     * capture the arguments given here.
     */
    public interface DebugMenuFactory {
        void buildDebugItem(Context context, String issueId, AVEDocument doc, ReaderView readerView);
    }

    /**
     * Appends with no duplicate check. Only factories registered after initAdapter's clear, as
     * initDefaultItems does, take part in that build.
     */
    public static void registerFactory(DebugMenuFactory factory) {
        sFactories.add(factory);
    }

    /**
     * Adds the fixed items immediately and registers factories for items that need the context or
     * reader view; those factories only run when initAdapter iterates them.
     */
    public static void initDefaultItems() {
        addDebugItem(null, "Crash", new DebugAction() {
            @Override
            public void run(DebugItem item) {
                // Thrown from the click handler and never caught here, so it propagates out of the
                // list's item click callback.
                throw new RuntimeException("Simulated crash, ignore it, thanks. UTF8 logs testing: " +
                        "(╯°□°）╯︵ ┻━┻");
            }
        });
        addDebugItem(null, "Toggle test: false", new DebugAction() {
            @Override
            public void run(DebugItem item) {
                // The label is the only state: a text ending in "false" becomes "Toggle test:
                // true", and any other text becomes "Toggle test: false". The row is updated
                // through _view, which is set because the row was displayed in order to be tapped.
                item._text = item._text.endsWith("false") ? "Toggle test: true" : "Toggle test: false";
                ((TextView)item._view).setText(item._text);
            }
        });

        // Group node with no action; its two children send requests to the glasspane.
        final DebugItem fooBar = addDebugItem(null, "FooBar", null);
        addDebugItem(fooBar, "Show google.com FooBar", new DebugAction() {
            @Override
            public void run(DebugItem item) {
                // Dispatches to every registered OnGlasspaneChangeRequest listener, asking each to
                // make feature 20 visible with both flags true and no data.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener) {
                        listener.requestFeatureVisibility(20, true, true, null);
                    }
                });
            }
        });
        addDebugItem(fooBar, "Toggle FooBar", new DebugAction() {
            @Override
            public void run(DebugItem item) {
                // Targets the same feature number 20 as the item above, but asks listeners to
                // toggle it with animation rather than force it visible.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener) {
                        listener.requestToggleFeatureWithAnimation(20, null);
                    }
                });
            }
        });

        // Built through a factory because the actions need readerView, which is only known when
        // initAdapter runs and is captured as final.
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(final Context context, String issueId, AVEDocument doc, final ReaderView readerView) {
                DebugItem layoutContainerItem = addDebugItem(null, "LayoutContainer", null);

                addDebugItem(layoutContainerItem, "Hard refresh (with destroy)", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        // The container is read at tap time, so the action always works on the
                        // page shown at that moment; with no current container nothing happens.
                        LayoutContainer currentLayoutContainer = readerView.getCurrentLayoutContainer();
                        if (currentLayoutContainer != null) {
                            // The page model is saved before destroy so updateModel can reapply
                            // it. The lifecycle then runs unload, destroy, updateModel, preload,
                            // load and start in that order.
                            Page page = currentLayoutContainer.getPageModel();
                            currentLayoutContainer.unload(SnapDirectionType.NONE);
                            currentLayoutContainer.destroy();
                            currentLayoutContainer.updateModel(page);
                            currentLayoutContainer.preload(SnapDirectionType.NONE);
                            currentLayoutContainer.load();
                            currentLayoutContainer.start();
                        }
                    }
                });

                addDebugItem(layoutContainerItem, "Soft refresh", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        LayoutContainer currentLayoutContainer = readerView.getCurrentLayoutContainer();
                        if (currentLayoutContainer != null) {
                            currentLayoutContainer.getPageModel();
                            // Lighter reload: skips destroy, updateModel and preload, and reloads
                            // and restarts the existing elements.
                            currentLayoutContainer.unload(SnapDirectionType.NONE);
                            currentLayoutContainer.load();
                            currentLayoutContainer.start();
                        }
                    }
                });
            }
        });

        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(final Context context, String issueId, AVEDocument doc, final ReaderView readerView) {
                DebugItem item = addDebugItem(null, "AnimatedImage", null);

                addDebugItem(item, "Test Activity", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        LEAnimatedImageDescription animatedImageDesc = null;

                        // Scans every layout element of the current container; when several hold
                        // animated images, the last match wins.
                        for (LayoutElement<?> le : readerView.getCurrentLayoutContainer().getLayoutElements()) {
                            if (le.getLayoutElementDescription() instanceof LEAnimatedImageDescription) {
                                animatedImageDesc = (LEAnimatedImageDescription)le.getLayoutElementDescription();
                            }
                        }

                        if (animatedImageDesc != null) {
                            // Hands the matched description to the test activity as an intent
                            // extra under the activity's own key.
                            Intent it = new Intent(context, AnimatedImageViewTest.class);
                            it.putExtra(AnimatedImageViewTest.EXTRA_DESC, animatedImageDesc);
                            context.startActivity(it);
                        } else {
                            // Shown when no element in the current container has an animated image
                            // description.
                            Toast.makeText(context, "No AnimatedImage, you dumb fool.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // memory
        DebugItem mem = addDebugItem(null, "Memory", null);
        // Logs three Runtime figures in bytes: heap currently allocated, the maximum the heap may
        // grow to, and the free part of the allocated heap.
        addDebugItem(mem, "Heap usage", new DebugAction() {
            @Override
            public void run(DebugItem item) {
                Log.d("DEBUG", "heapSize = " + Runtime.getRuntime().totalMemory());
                Log.d("DEBUG", "heapMaxSize = " + Runtime.getRuntime().maxMemory());
                Log.d("DEBUG", "heapFreeSize = " + Runtime.getRuntime().freeMemory());
            }
        });

        // Group under Memory for the bitmap manager library's bin and cache.
        DebugItem bitmapManager = addDebugItem(mem, "BitmapManager", null);
        addDebugItem(bitmapManager, "Clear bin", new DebugAction() {
            @Override
            public void run(DebugItem item) {
                // Asks the bitmap bin singleton to collect its held bitmaps.
                BitmapBin.getInstance().gc();
            }
        });
        addDebugItem(bitmapManager, "Evict all cache", new DebugAction() {
            @Override
            public void run(DebugItem item) {
                // Calls the library cache's static gc to evict all cached entries.
                BitmapCache.gc();
            }
        });
        addDebugItem(bitmapManager, "Log stats", new DebugAction() {
            @Override
            public void run(DebugItem item) {
                // Dumps the library cache's statistics through its own dumpStats.
                BitmapCache.dumpStats();
            }
        });

        // old bitmapCache
        registerFactory(new DebugMenuFactory() {
            // Uses the application's own BitmapCache by its fully qualified name, which keeps it
            // apart from the imported library class of the same simple name.
            @Override
            public void buildDebugItem(final Context context, String issueId, AVEDocument doc, final ReaderView readerView) {
                DebugItem layoutContainerItem = addDebugItem(null, "OldBitmapCache", null);

                addDebugItem(layoutContainerItem, "Clear cache", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        // The cache instance is looked up from the captured context when the item
                        // is tapped.
                        com.ralvavan.utils.cache.BitmapCache.getInstance(context).clear();
                    }
                });
            }
        });

        registerFactory(new DebugMenuFactory() {
            // Blocks held here stay reachable for as long as this factory object does, so the
            // filled memory persists between taps until Clear and GC runs.
            List<byte[]> _garbages = new ArrayList<>();

            @Override
            public void buildDebugItem(final Context context, String issueId, AVEDocument doc, final ReaderView readerView) {
                // Attaches to the Memory node captured from the enclosing initDefaultItems call.
                DebugItem item = addDebugItem(mem, "Limit tester", null);

                addDebugItem(item, "Fill with garbages", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        // 1024 × 512 = 524288 bytes, one 512 KiB block per allocation.
                        final int GARBAGE_BLOCK = 1024 * 512;
                        // Allocates until the heap throws OutOfMemoryError, then releases about 3%
                        // of the blocks so the app can keep running close to its limit.
                        try {
                            while (true) _garbages.add(new byte[GARBAGE_BLOCK]);
                        } catch (OutOfMemoryError e) {
                            Log.d("DEBUG", "Memory is filled with garbages (can't allocate another 512KiB blocks), freeing 3%.");

                            // The cast truncates before the multiply. For example, 250 blocks give
                            // 2.5, truncated to 2, times 3 = 6 blocks freed. Below 100 blocks the
                            // result is 0 and nothing is freed.
                            long toFree = (long)(((float)_garbages.size()) / 100f) * 3;
                            for (int i = 0; i < toFree; ++i) {
                                // Drops the oldest blocks first; removing the references lets the
                                // collector reclaim them.
                                _garbages.remove(0);
                            }
                        }
                    }
                });
                addDebugItem(item, "Clear and GC", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        // Releases every block, then requests a collection, which the VM treats
                        // only as a hint.
                        _garbages.clear();
                        System.gc();
                        Log.d("DEBUG", "Garbages should have been cleared :).");
                    }
                });
            }
        });

        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(final Context context, String issueId, AVEDocument doc, final ReaderView readerView) {
                // Leaf item under Memory that logs each element's reported memory size and their
                // total.
                addDebugItem(mem, "LE Usage", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        long sum = 0;
                        for (LayoutElement<?> le : readerView.getCurrentLayoutContainer().getLayoutElements()) {
                            // Each size comes from the element's description status. A zero size
                            // is logged as such and adds nothing to the sum.
                            long size = le.getLayoutElementDescription().getStatus().getMemorySize();
                            sum += size;
                            if (size == 0) {
                                Log.d("DEBUG", le + "\t\t\treported as 0 size, you liar.");
                            } else {
                                Log.d("DEBUG", le + "\t\t\t" + size);
                            }

                        }
                        // Total over every layout element in the current container.
                        Log.d("DEBUG", "Memory sum: " + sum);
                    }
                });
            }
        });

        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(Context context, String issueId, AVEDocument doc, ReaderView readerView) {
                // Group under Memory for Fresco's in-memory caches.
                DebugItem fresco = addDebugItem(mem, "Fresco", null);

                addDebugItem(fresco, "Stats", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        // Logs the entry count and byte size of Fresco's decoded bitmap memory
                        // cache, taken from the image pipeline factory.
                        Log.d("FRESCO", "Counting mem bitmap " +
                                Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().getCount() +
                                " elems, " +
                                Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().getSizeInBytes() +
                                " bytes, ");
                        // Same figures for the cache of encoded, still-compressed images.
                        Log.d("FRESCO", "Encoded counting mem cache " +
                                Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().getCount() +
                                " elems, " +
                                Fresco.getImagePipelineFactory().getEncodedCountingMemoryCache().getSizeInBytes() +
                                " bytes");
                    }
                });

                addDebugItem(fresco, "Clear and GC", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        // Clears Fresco's memory caches, leaving its disk caches in place, then
                        // hints a collection.
                        Fresco.getImagePipeline().clearMemoryCaches();
                        System.gc();
                        Log.d("DEBUG", "Fresco caches cleared.");
                    }
                });
            }
        });

        // colors debug
        registerFactory(new DebugMenuFactory() {
            // Top-level leaf that starts the colour highlight debug activity with the captured
            // context.
            @Override
            public void buildDebugItem(final Context context, String issueId, AVEDocument doc, final ReaderView readerView) {
                addDebugItem(null, "Colors", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        context.startActivity(new Intent(context, MaterialColorHightlightDebugActivity.class));
                    }
                });
            }
        });

        // webview debug
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(final Context context, String issueId, AVEDocument doc, final ReaderView readerView) {
                addDebugItem(null, "WebViews", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        // Works from the page model's descriptions rather than the live elements,
                        // and keeps only the web view ones.
                        final LayoutContainer lc = readerView.getCurrentLayoutContainer();
                        List<LayoutElementDescription> les = lc.getPageModel().getLayoutElements();
                        final List<LEWebViewDescription> webViews = new ArrayList<>();
                        for (LayoutElementDescription le : les) {
                            if (le instanceof LEWebViewDescription) {
                                webViews.add((LEWebViewDescription) le);
                            }
                        }
                        // A Spinner subclass whose instance initializer installs an inline adapter
                        // backed by the filtered list.
                        final Spinner selector = new Spinner(context) {
                            {
                                setAdapter(new BaseAdapter() {
                                    @Override
                                    public int getCount() {
                                        return webViews.size();
                                    }

                                    @Override
                                    public Object getItem(int position) {
                                        return webViews.get(position);
                                    }

                                    @Override
                                    public long getItemId(int position) {
                                        // Ids are the descriptions' hash codes, so two entries
                                        // could share an id.
                                        return getItem(position).hashCode();
                                    }

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        // Each row is a plain TextView showing the description's
                                        // toString; a recycled row is reused as is.
                                        TextView tv = (TextView)convertView;
                                        if (tv == null) {
                                            tv = new TextView(context);
                                        }
                                        tv.setText(getItem(position).toString());
                                        return tv;
                                    }
                                });
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Select webview");
                        builder.setView(selector);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With an empty list nothing is selected, so OK then does nothing.
                                LEWebViewDescription desc = (LEWebViewDescription)selector.getSelectedItem();
                                if (desc == null) {
                                    return;
                                }

                                Intent intent = new Intent(context, PureWebViewActivity.class);
                                String url = desc.getFileSource().getAbsoluteFilePath();
                                if (desc.getFileSource().getType() == Constants.FileSourceType.File ||
                                        desc.getFileSource().getType() == Constants.FileSourceType.Folder) {
                                    url = "file://" + url;
                                }
                                // The URL travels to PureWebViewActivity under the extra_url key.
                                intent.putExtra("extra_url", url);
                                context.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling dismisses the dialog without opening anything.
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                });
            }
        });

        // model editors
        registerFactory(new DebugMenuFactory() {
            @Override
            public void buildDebugItem(final Context context, String issueId, AVEDocument doc, final ReaderView readerView) {
                // Group of items that point the ModelEditor activity at a live model object and
                // tell it how to refresh the UI after edits.
                DebugItem editors = addDebugItem(null, "GUI model editors (glasspane only)", null);

                addDebugItem(editors, "Menu bar", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        // ModelEditor takes its target and refresh callback from static fields, so
                        // both are set before the activity starts. The context must be a
                        // ReaderActivity for the casts to succeed.
                        ModelEditor.sRef = ((ReaderActivity)context).getGlasspane()._menuBarDescription;
                        // After an edit the editor can invalidate the glasspane, so changes to the
                        // menu bar description are redrawn.
                        ModelEditor.sRefresher = new Runnable() {
                            @Override
                            public void run() {
                                ((ReaderActivity)context).invalidateGlasspane();
                            }
                        };
                        context.startActivity(new Intent(context, ModelEditor.class));
                    }
                });
                addDebugItem(editors, "Browse bar", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        // Same flow as the menu bar item, targeting the browse bar description
                        // instead.
                        ModelEditor.sRef = ((ReaderActivity)context).getGlasspane()._browseBarDescription;
                        ModelEditor.sRefresher = new Runnable() {
                            @Override
                            public void run() {
                                ((ReaderActivity)context).invalidateGlasspane();
                            }
                        };
                        context.startActivity(new Intent(context, ModelEditor.class));
                    }
                });
                addDebugItem(editors, "LE in current layout container", new DebugAction() {
                    @Override
                    public void run(DebugItem item) {
                        // Offers every layout element description of the current page, without
                        // filtering by type.
                        final LayoutContainer lc = readerView.getCurrentLayoutContainer();
                        final List<LayoutElementDescription> LEs = lc.getPageModel().getLayoutElements();
                        final Spinner selector = new Spinner(context) {
                            {
                                setAdapter(new BaseAdapter() {
                                    @Override
                                    public int getCount() {
                                        return LEs.size();
                                    }

                                    @Override
                                    public Object getItem(int position) {
                                        return LEs.get(position);
                                    }

                                    @Override
                                    public long getItemId(int position) {
                                        return getItem(position).hashCode();
                                    }

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        TextView tv = (TextView)convertView;
                                        if (tv == null) {
                                            tv = new TextView(context);
                                        }
                                        tv.setText(getItem(position).toString());
                                        return tv;
                                    }
                                });
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Select layout element");
                        builder.setView(selector);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Whatever the spinner currently holds becomes the editor's target
                                // object.
                                ModelEditor.sRef = selector.getSelectedItem();
                                // The refresher repeats the hard reload sequence on the captured
                                // container, so an edited description is rebuilt into fresh
                                // elements.
                                ModelEditor.sRefresher = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (lc != null) {
                                            // The page model is saved before destroy and reapplied
                                            // with updateModel before preload, load and start.
                                            Page page = lc.getPageModel();
                                            lc.unload(SnapDirectionType.NONE);
                                            lc.destroy();
                                            lc.updateModel(page);
                                            lc.preload(SnapDirectionType.NONE);
                                            lc.load();
                                            lc.start();
                                        }
                                    }
                                };
                                context.startActivity(new Intent(context, ModelEditor.class));
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling closes the dialog and leaves ModelEditor's static
                                // fields untouched.
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                });
            }
        });
    }

    // interfaces
    public static interface DebugAction {
        /**
         * Called with the tapped item itself, so an action can read or change that item's text and
         * row view.
         */
        void run(DebugItem item);
    }
}
