/*
 * Sliding side toolbar whose content is a single layout element built from the document's
 * side-toolbar description. SideToolbarView applies the description's side, width and background,
 * places the element inside an event well that forwards events to it, and waits for a layout pass
 * with non-zero size. On each such pass it copies the element's position and size into its bounds,
 * and on the first it starts the element's load. Any failure while building the element is logged,
 * leaving the panel without content. The outer bar creates the view lazily in initView, closes it
 * on fade-out, forwards feature state to it, and in cleanUp destroys it and drops it so the next
 * initView builds a fresh one.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.DecoratedSlidingView;

/**
 * Sliding side toolbar that hosts a single layout element
 */
public class SideToolbarBar extends Glasspane.GlasspaneBar
{
	public static final String LOG_TAG = "FooBar";

	public static class SideToolbarView extends DecoratedSlidingView
	{
		protected EventWellLayout _eventWell;
		protected LayoutElement _layoutElement;
		protected SideToolbarDescription _desc;

		/**
		 * Runs on every global layout of the element and skips passes where its width or height is
		 * still zero. On a sized pass it always refreshes the bounds from the element's left, top,
		 * width and height. loadManually is posted rather than called inside the layout callback,
		 * and only once, on the first sized pass.
		 */
		protected ViewTreeObserver.OnGlobalLayoutListener _resizer = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				if ( _layoutElement.getWidth() != 0 && _layoutElement.getHeight() != 0 )
				{
					Constants.Rect bounds = _layoutElement.getBounds();
					bounds.origin.x = _layoutElement.getLeft();
					bounds.origin.y = _layoutElement.getTop();
					bounds.size.width = _layoutElement.getWidth();
					bounds.size.height = _layoutElement.getHeight();

					if ( !_leStarted )
					{
						_layoutElement.post(new Runnable() {
							@Override
							public void run()
							{
								_layoutElement.loadManually();
							}
						});
						_leStarted = true;
					}
				}
			}
		};
		/**
		 * Set once the load has been posted; it keeps later layouts from loading the element
		 * again.
		 */
		protected boolean _leStarted = false;

		@TargetApi(19)
		public SideToolbarView(Context ctx, SideToolbarDescription desc, AveActionListener aveActionListener)
		{
			super(ctx);
			_desc = desc;

			// With a null description the sliding view keeps its default side and width, and the
			// try block below throws and logs.
			if ( desc != null )
			{
				setSlidingSide(desc._side.getGravityEquivalent());
				setContentViewMinimumWidth(Pixels.convertDipsToPixels(desc._dpSize));
			}

			setContentView(_eventWell = new EventWellLayout(getContext()));
			if ( desc != null ) _eventWell.setBackgroundColor(desc._backgroundColor);
			LinearLayout.LayoutParams ewLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			ewLParams.weight = 1;
			_eventWell.setLayoutParams(ewLParams);

			// The description must be non-null and list exactly one layout element, and the
			// factory must return an element. Each failed check throws before _layoutElement is
			// assigned, so the catch leaves it null. onConfigurationChanged and cleanUp then skip
			// the element.
			try
			{
				if ( _desc == null ) throw new RuntimeException("SideToolbarDescription was null!");
				if ( _desc._layoutElements.size() == 0 ) throw new RuntimeException("No LE in side toolbar contents");
				if ( _desc._layoutElements.size() > 1 ) throw new RuntimeException("More than one LE in side toolbar contents");
				_layoutElement = LayoutElementFactory.getLayoutElement(_desc._layoutElements.get(0), getContext());
				if ( _layoutElement == null ) throw new RuntimeException("LayoutElementFactory.getLayoutElement for SideToolbarBar returned false");

				_layoutElement.setInFullscreen(true);
				_layoutElement.setOnActionListener(aveActionListener);
				_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				// The resizer is registered before the element is attached, so it sees the
				// element's first layout.
				_layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(_resizer);

				_eventWell.addViewToReceiveEvents(_layoutElement.getEventWellListener());
				_eventWell.addView(_layoutElement);
			}
			catch ( Exception e )
			{
				Log.d(LOG_TAG, "Couldn't launch the specified LE in fullscreen, aborting fullscreen. Caused by:");
				e.printStackTrace();
			}
		}

		/**
		 * Reapplies match-parent parameters and forces a new layout so the element is measured
		 * again after a configuration change, such as a rotation.
		 */
		@Override
		protected void onConfigurationChanged(Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);
			if ( _layoutElement == null ) return;

			_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			_layoutElement.forceLayout();
		}

		/**
		 * The global-layout listener is removed only on API 16 and later, because
		 * removeOnGlobalLayoutListener first appears there. The element is unhooked from the event
		 * well before it is destroyed, and then all children are removed.
		 */
		public void cleanUp()
		{
			if ( _layoutElement != null )
			{
				_eventWell.removeViewToReceiveEvents(_layoutElement.getEventWellListener());
				if ( Build.VERSION.SDK_INT >= 16 )
					_layoutElement.getViewTreeObserver().removeOnGlobalLayoutListener(_resizer);

				_layoutElement.destroy();
			}
			removeAllViews();
		}
	}

	protected SideToolbarView _view;

	public SideToolbarBar(Glasspane glasspane, int featureId, int groupId)
	{
		super(glasspane, featureId, groupId);
	}

	/**
	 * Uses feature id 20 and group id 20.
	 */
	public SideToolbarBar(Glasspane glasspane)
	{
		this(glasspane, 20, 20);
	}

	@Override
	public View initView(Context ctx, String issueId, AVEDocument doc, ReaderView rview)
	{
		if ( _view == null )
		{
			// The description and the action controller are read only on the first call; later
			// calls reuse this view.
			_view = new SideToolbarView(ctx, doc.getSideToolbarDescription(), rview.getAveActionController())
			{{
				setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
			}};
		}
		// Runs on every call, replacing the minimum width taken from the description's dp size in
		// the constructor.
		_view.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());

		return _view;
	}

	@Override
	public View getView()
	{
		return _view;
	}

	@Override
	public void onFadeOut(boolean start) {
		// Closes the panel both when the fade-out starts and when it ends, because start is
		// ignored.
		if ( _view != null ) _view.setState(false);
	}

	@Override
	public void setFeatureState(boolean featureenabled, boolean animated, Object arg)
	{
		super.setFeatureState(featureenabled, animated, arg);

		_view.setState(featureenabled, animated);
	}

	@Override
	public boolean getBarState()
	{
		return _view.isShown();
	}

	@Override
	public void cleanUp()
	{
		// Requires a built view. After this, getView returns null until initView builds a new one.
		_view.cleanUp();
		_view = null;
	}
}
