/*
 * Table-of-contents panel: lists the document's TOC tree in a TocView, with one TocContentAdapter
 * per tree level. Choosing an entry calls TocBarImplementation, which moves the reader view to
 * that location and toggles the glasspane. The list's adapter is detached on fade-out and
 * reattached on fade-in from the glue adapter captured when the view was first built.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.treelist.BaseTreeAdapter;
import com.ralvavan.framework.utils.widgets.treelist.TreeGlueAdapter;

import java.util.List;

public class TocBar extends Glasspane.GlasspaneBar
{
	protected TreeGlueAdapter _adapter;
	protected TocView _view;

	/**
	 * The returned implementation captures rview. A null location does nothing: the reader does
	 * not move and the glasspane is not toggled.
	 */
	private TocBarImplementation buildImpl(Context ctx, String issueId, AVEDocument doc, ReaderView rview)
	{
		return new TocBarImplementation() {
			@Override
			public void goToLocation(ReaderLocation loc)
			{
				if ( loc != null )
				{
					rview.goToLocation(loc, true);
					_associatedGlasspane.toggleVisibilityWithAnimation();
				}
			}
		};
	}

	public static class TocContentAdapter extends BaseTreeAdapter<TocContent>
	{
		protected Context _ctx;
		protected TocView _parent;

		/**
		 * depth is the tree level this adapter serves; the public constructor starts the root at
		 * 0.
		 */
		TocContentAdapter(Context ctx, TocView parent, List<TocContent> items, int depth)
		{
			super(ctx, items, depth);
			_ctx = ctx;
			_parent = parent;
		}

		public TocContentAdapter(Context ctx, TocView parent, List<TocContent> items)
		{
			this(ctx, parent, items, 0);
		}

		@Override
		public BaseTreeAdapter<TocContent> abstractGetChildAdapter(int childPosition, int childDepth)
		{
			// Builds the adapter for the next level from the children of the item at
			// childPosition, passing the same parent view and the given depth.
			return new TocContentAdapter(_ctx, _parent, _boundItems.get(childPosition).getChildren(), childDepth);
		}

		@Override
		public View abstractGetView(int normalizedPosition, int absolutePosition, View tempViewReuse, ViewGroup container)
		{
			// When there is nothing to reuse, a new entry view is created as an inner instance of
			// the parent TocView. Every returned view is rebound to the item at absolutePosition,
			// using normalizedPosition.
			if ( tempViewReuse == null )
			{
				tempViewReuse = _parent.new TocEntryView(_ctx);
			}
			((TocView.TocEntryView)tempViewReuse).reuse(_boundItems.get(absolutePosition), normalizedPosition);
			return tempViewReuse;
		}
	}

	public static interface TocBarImplementation
	{
		public void goToLocation(ReaderLocation loc);
	}

	public TocBar(Glasspane glasspane)
	{
		super(glasspane, 3, 0);
	}
	
	@Override
	public View initView(Context ctx, String issueId, AVEDocument doc, ReaderView rview)
	{
		if ( _view == null )
		{
			_view = new TocView(ctx, buildImpl(ctx, issueId, doc, rview));
			// Only the top-level children of the TOC root are bound. The list's adapter after
			// setTreeAdapter is cast to TreeGlueAdapter and kept so that onFadeIn can restore it
			// after onFadeOut clears it.
			_view._listView.setTreeAdapter(new TocContentAdapter(ctx, _view, doc.getTocContent().getChildren()));
			_adapter = (TreeGlueAdapter) _view._listView.getAdapter();

			_view.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
			AQViewUtils.setBackgroundDrawable(_view.getContentView(), getGlasspane().getContentPanelBackground());
			// The minimum width comes from the static Glasspane.MIN_SLIDING_PANEL_SIZE in dips,
			// not from getMinSlidingPanelSize as in the other bars.
			_view.setContentViewMinimumWidth(Pixels.convertDipsToPixels(Glasspane.MIN_SLIDING_PANEL_SIZE));
		}

		return _view;
	}

	@Override
	public View getView()
	{
		return _view;
	}


	@Override
	public void onFadeOut(boolean start)
	{
		if ( _view != null )
		{
			_view.setState(false);
			// The adapter is detached while the panel is hidden and restored from _adapter in
			// onFadeIn.
			_view._listView.setAdapter(null);
		}
	}

	@Override
	public void onFadeIn(boolean start)
	{
		if ( _view != null )
		{
			_view._listView.setAdapter(_adapter);
		}
	}

	@Override
	public void setFeatureState(boolean featureenabled, boolean animated, Object arg)
	{
		super.setFeatureState(featureenabled, animated, arg);

		// Reads _view without a null check, so it requires initView to have run first.
		_view.setState(featureenabled, animated);
	}
	
	@Override
	public boolean getBarState()
	{
		return _view.isShown();
	}
}
