/*
 * Shows a help panel that lists five gestures, each a tinted icon beside a centred caption, inside
 * a sliding panel that fills the glasspane's content area. initView builds this view tree once and
 * returns the same instance on later calls. setFeatureState forwards visibility to the sliding
 * panel, and getBarState reports whether it is shown, so initView must run before either of them.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

public class HelpBar extends Glasspane.GlasspaneBar {

	SlidingView	_view;

	public HelpBar(Glasspane parent) {
		super(parent, 100, 0);
	}
	
	/**
	 * Builds one table row. The icon keeps its natural width (weight 0), and the caption takes all
	 * remaining width (weight 1) and fills the row height, so captions line up in one column.
	 */
	private View createItemView(Context ctx, final int drawableRes, final int textRes) {
		return new TableRow(ctx) {{
			addView(new ImageView(ctx) {{
				setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 0f));
				// Icon and caption share the glasspane's vibrant content colour, so icons are
				// tinted to match the text.
				setColorFilter(getGlasspane().getContentVibrantColor());
				setImageResource(drawableRes);
			}});

			addView(new TextView(ctx) {{
				setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1f));
				setTextColor(getGlasspane().getContentVibrantColor());
				setGravity(Gravity.CENTER);
				setText(textRes);
			}});
		}};
	}
	

	@Override
	public View initView(Context context, String issueID, AVEDocument doc, ReaderView readerView) {
		// The view is built only on the first call; later calls ignore their arguments and return
		// the cached panel.
		if (_view == null) {
			_view = new SlidingView(context) {{
				setLayoutParams(new GlasspaneLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));

				setSlidingSide(5);
				setContentView(new ScrollView(getContext()){{
					setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
					// Stretches the table to the scroll view's height even when the five rows are
					// shorter than the panel.
					setFillViewport(true);
					setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));					
					AQViewUtils.setBackgroundDrawable(this, getGlasspane().getContentPanelBackground());
					addView(new TableLayout(getContext()){{
						setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						addView(createItemView(getContext(), R.drawable.af_gesture_click, R.string.afdpreader_glasspane_help_click));
						addView(createItemView(getContext(), R.drawable.af_gesture_scrollv, R.string.afdpreader_glasspane_help_scrollv));
						addView(createItemView(getContext(), R.drawable.af_gesture_pinch, R.string.afdpreader_glasspane_help_pinch));
						addView(createItemView(getContext(), R.drawable.af_gesture_dclick, R.string.afdpreader_glasspane_help_dclick));
						addView(createItemView(getContext(), R.drawable.af_gesture_drag, R.string.afdpreader_glasspane_help_drag));
					}});
				}});
			}};
		}
        return _view;
	}
	
	@Override
	public View getView() {
		return _view;
	}
	
	@Override
	public void setFeatureState(boolean visible, boolean withAnimation, Object data){
		super.setFeatureState(visible, withAnimation, data);
		// Passes visibility and animation on to the sliding panel after the base class records the
		// state; _view must already exist.
		_view.setState(visible, withAnimation);
	}
	
	@Override
	public boolean getBarState() {
		// isShown is true only when this view and all of its ancestors are visible, so a hidden
		// glasspane reports false.
		return _view.isShown();
	}
}
