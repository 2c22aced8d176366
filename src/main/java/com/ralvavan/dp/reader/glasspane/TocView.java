/*
 * Shows a book's table of contents as a sliding panel that holds an animated tree list, and builds
 * the row views for its entries. buildUI makes the list the panel content and sends taps on leaf
 * entries to the TocBar implementation's goToLocation; this listener does nothing for entries that
 * have children. TocEntryView rows are recycled: reuse binds one TocContent to a row and reads the
 * expansion state for its position from the list's TreeGlueAdapter, so rows depend on the list
 * created in buildUI. Every row reads the outer color fields.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.framework.utils.widgets.treelist.AnimatedTreeListView;
import com.ralvavan.framework.utils.widgets.treelist.TreeGlueAdapter;
import com.ralvavan.framework.utils.widgets.treelist.TreeListView;
import com.ralvavan.utils.DeviceUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class TocView extends SlidingView {

    protected TreeListView _listView;
    /**
     * Text and handle tint for plain rows; _activeTextColor is computed from it once, when the
     * object is built, by scaling its luminosity by 0.8, so later changes to this field do not
     * reach the active color.
     */
    protected int _itemTextColor = Color.LTGRAY;
    protected int _activeTextColor = AQColorUtils.scaleLuminosity(_itemTextColor, 0.8f);
    /**
     * Used directly as an ARGB color, Integer.MIN_VALUE is 0x80000000; _activeBackground is
     * derived from it once, in the same way as the active text color.
     */
    protected int _itemBackground = Integer.MIN_VALUE;
    protected int _activeBackground = AQColorUtils.scaleLuminosity(_itemBackground, 0.8f);
    protected TocBar.TocBarImplementation _impl;

    /**
     * impl receives the goToLocation calls for tapped leaf entries.
     */
    public TocView(Context ctx, TocBar.TocBarImplementation impl) {
        super(ctx);
        this._impl = impl;
        buildUI();
    }

    private void buildUI() {
        this.setContentView(_listView = new AnimatedTreeListView(getContext()) {
            {
                setPadding(Pixels.convertDipsToPixels(15), 0, 0, 0);
                setDividerHeight(0);
                setFadingEdgeLength(Pixels.convertDipsToPixels(16));
                setVerticalFadingEdgeEnabled(true);
                // A transparent selector leaves the pressed look to each row's own
                // StateListDrawable.
                setSelector(android.R.color.transparent);
                setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The adapter item at the tapped position is cast to TocContent; only
                        // entries with no children navigate, so tapping a parent causes no
                        // location jump here.
                        TocContent tocEntry = ((TocContent) (_listView.getAdapter().getItem(position)));
                        if (tocEntry != null && tocEntry.getChildren().size() == 0) {
                            _impl.goToLocation(tocEntry.getLocation());
                        }
                    }
                });
            }
        });
    }

    public class TocEntryView extends LinearLayout {

        protected Drawable _backgroundDrawable;
        protected LinearLayout _contents;
        protected ImageView _handle;
        protected TextView _title;
        protected TextView _subtitle;
        protected SimpleDraweeView _preview;

        public TocEntryView(final Context context) {
            super(context);
            final int paddingPx = Pixels.convertDipsToPixels(8);
            // Preview column width: 48dp on phones and 64dp otherwise; it is also the row's
            // minimum height, so a row is at least as tall as its preview is wide.
            final int previewWidthPx = Pixels.convertDipsToPixels(DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE ? 48 : 64);
            // Pressed rows show _activeBackground and every other state falls to the wild card;
            // both colors are captured when the row is built, so later changes to the outer fields
            // only affect the flat color that reuse sets for expanded parents.
            _backgroundDrawable = new StateListDrawable() {
                {
                    addState(new int[] {
                        android.R.attr.state_pressed
                    }, new ColorDrawable(_activeBackground));
                    addState(StateSet.WILD_CARD, new ColorDrawable(_itemBackground));
                }
            };
            addView(_contents = new LinearLayout(context) {
                {
                    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    setPadding(0, paddingPx / 2, 0, paddingPx / 2);
                    setMinimumHeight(previewWidthPx);
                    addView(_handle = new ImageView(context) {
                        {
                            setImageResource(R.drawable.afau_popup_arrow_right);
                            // The handle slot is four paddings wide (32dp) with 8dp padding on
                            // each side, which leaves 16dp centered for the arrow.
                            setLayoutParams(new LinearLayout.LayoutParams(4 * paddingPx, LayoutParams.MATCH_PARENT));
                            setScaleType(ScaleType.CENTER);
                            setPadding(paddingPx, 0, paddingPx, 0);
                            setColorFilter(_itemTextColor);
                        }
                    });
                    addView(_preview = new SimpleDraweeView(context) {
                        {
                            setAdjustViewBounds(true);
                            setMaxWidth(previewWidthPx);
                            setLayoutParams(new LinearLayout.LayoutParams(previewWidthPx, LayoutParams.MATCH_PARENT));
                        }
                    });
                    addView(new LinearLayout(getContext()) {
                        {
                            setOrientation(VERTICAL);
                            setGravity(Gravity.CENTER_VERTICAL);
                            setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                            setPadding(paddingPx, 0, paddingPx, 0);
                            addView(_title = new TextView(context) {
                                {
                                    setSingleLine();
                                    setEllipsize(TextUtils.TruncateAt.END);
                                }
                            });
                            addView(_subtitle = new TextView(context) {
                                {
                                    setSingleLine();
                                    setEllipsize(TextUtils.TruncateAt.END);
                                    setPadding(paddingPx, paddingPx, 0, 0);
                                }
                            });
                        }
                    });
                }
            });
        }

        /**
         * Rebinds a recycled row to model, and expects the list's adapter to be a TreeGlueAdapter
         * indexed by position. Each branch sets the handle, background and colors again, so
         * nothing from the previous entry survives. An expanded parent gets a down arrow, the flat
         * active background and active colors; a collapsed parent gets a right arrow and the
         * pressable background. Leaves hide the handle with INVISIBLE, which keeps its width so
         * their titles line up with those of parents.
         */
        public void reuse(TocContent model, int position) {
            if (model.getChildren().size() > 0) {
                _handle.setVisibility(View.VISIBLE);
                if (((TreeGlueAdapter) _listView.getAdapter()).isExpanded(position)) {
                    _handle.setImageResource(R.drawable.afau_popup_arrow_down);
                    _contents.setBackgroundColor(_activeBackground);
                    _title.setTextColor(_activeTextColor);
                    _subtitle.setTextColor(_activeTextColor);
                    _handle.setColorFilter(_activeTextColor);
                } else {
                    _handle.setImageResource(R.drawable.afau_popup_arrow_right);
                    AQViewUtils.setBackgroundDrawable(_contents, _backgroundDrawable);
                    _title.setTextColor(_itemTextColor);
                    _subtitle.setTextColor(_itemTextColor);
                    _handle.setColorFilter(_itemTextColor);
                }
            } else {
                _handle.setVisibility(View.INVISIBLE);
                AQViewUtils.setBackgroundDrawable(_contents, _backgroundDrawable);
                _title.setTextColor(_itemTextColor);
                _subtitle.setTextColor(_itemTextColor);
                _handle.setColorFilter(_itemTextColor);
            }
            // The preview string is treated as a local file path; when it is null or empty the
            // preview column is removed with GONE and takes no space, unlike the handle.
            if (!TextUtils.isEmpty(model.getPreview())) {
                _preview.setVisibility(View.VISIBLE);
                _preview.setImageURI(Uri.fromFile(new File(model.getPreview())));
            } else {
                _preview.setVisibility(View.GONE);
            }
            _title.setText(model.getTitle());

            // A missing or empty subtitle is collapsed so that the title sits alone, centered in
            // the vertical text column.
            if (TextUtils.isEmpty(model.getSubTitle())) {
                _subtitle.setVisibility(View.GONE);
            } else {
                _subtitle.setVisibility(View.VISIBLE);
                _subtitle.setText(model.getSubTitle());
            }
        }

        @Override
        public String toString() {
            return (_title.getText().toString());
        }
    }
}
