/*
 * Builds a right-side sliding settings panel with two rows: a spinner that picks the page display
 * mode and a seek bar that sets the maximum zoom. Both controls write directly into the document's
 * reader settings, which are held through a weak reference and read by the listeners on every
 * change. initView creates the panel only once; setFeatureState opens or closes it, and
 * getBarState reports whether it is on screen. Both of those read _view without a null check, so
 * they expect initView to have run first.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

import java.lang.ref.WeakReference;

public class SettingsBar extends Glasspane.GlasspaneBar
{
	/**
	 * modeLabels and modeValues are parallel arrays indexed by spinner position: label i is shown
	 * for value i. They must keep the same length and order, because getView indexes modeLabels
	 * and the listener indexes modeValues with the same position.
	 */
	public static final int[] modeLabels = {
			R.string.afdpreader_glasspane_settings_mode_fit,
			R.string.afdpreader_glasspane_settings_mode_fit_spread,
			R.string.afdpreader_glasspane_settings_mode_fill,
	};
	public static final Constants.PageDisplay[] modeValues = {
			Constants.PageDisplay.PageDisplayDefault,
			Constants.PageDisplay.PageDisplayFit,
			Constants.PageDisplay.PageDisplayFill,
	};
	
	SlidingView _view;
	/**
	 * Settings of the document passed to the first initView. The initial selection, the initial
	 * progress and both change listeners dereference this reference.
	 */
	WeakReference<ReaderSettings> _settings;
	
	SeekBar _maxZoom;
	Spinner _pageMode;

	public SettingsBar(Glasspane glasspane)
	{
		super(glasspane, 101, 0);
	}
	
	@Override
	public View initView(Context ctx, String issueId, final AVEDocument doc, ReaderView rview)
	{
		// The panel is built only on the first call. Later calls return the same panel whatever
		// context or document they pass, so the controls stay bound to the first document's
		// settings.
		if ( _view == null )
		{
			// 8dp in pixels, used as padding on every side of the row labels and the spinner
			// entries.
			final int dp8px = Pixels.convertDipsToPixels(8);
			_settings = new WeakReference<>(doc.getReaderSettings());
			_view = new SlidingView(ctx)
			{{
				setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
				setSlidingSide(Gravity.RIGHT);
				setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());

				setContentView(new TableLayout(getContext())
				{{
					setGravity(Gravity.CENTER_VERTICAL);
					AQViewUtils.setBackgroundDrawable(this, getGlasspane().getContentPanelBackground());

					// display mode selector
					addView(new TableRow(getContext())
					{{
						addView(new TextView(getContext())
						{{
							setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
							setText(getContext().getString(R.string.afdpreader_glasspane_settings_mode) + ':');
							setPadding(dp8px, dp8px, dp8px, dp8px);
							setGravity(Gravity.CENTER);
							setTextColor(getGlasspane().getContentVibrantColor());
						}});
						addView(_pageMode = new Spinner(getContext())
						{{
							setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
							setAdapter(new BaseAdapter()
							{
								@Override
								public int getCount()
								{
									return modeValues.length;
								}

								@Override
								public Object getItem(int position)
								{
									return modeValues[position];
								}

								@Override
								public long getItemId(int position)
								{
									return position;
								}

								// Reuses the recycled TextView when one is given; otherwise it
								// creates one with the shared padding and vibrant colour. It then
								// sets the label for this position. BaseAdapter's default
								// drop-down view also comes from here, so the open list looks the
								// same.
								@Override
								public View getView(int position, View recycle, ViewGroup parent)
								{
									TextView v = (TextView) recycle;
									if ( v == null )
									{
										v = new TextView(getContext())
										{{
												setPadding(dp8px, dp8px, dp8px, dp8px);
												setTextColor(getGlasspane().getContentVibrantColor());
										}};
									}
									v.setText(modeLabels[position]);

									return v;
								}
							});
							// Selects the entry whose value is the same enum constant as the
							// stored page display. If none matches, the first entry is selected
							// and modeValues[0] is written back so the control and the settings
							// agree. For example, with three values and no match, the loop ends
							// after i = 2 and the fallback runs.
							boolean found = false;
							for ( int i = 0; i < getAdapter().getCount(); i++ )
							{
								if ( getAdapter().getItem(i) == _settings.get().getPageDisplay() )
								{
									setSelection(i);
									found = true;
									break;
								}
							}
							if ( !found )
							{
								setSelection(0);
								_settings.get().setPageDisplay(modeValues[0]);
							}

							// Each selection stores modeValues[position]; the position comes
							// straight from the adapter, which has the same length as modeValues.
							setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
							{
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
								{
									_settings.get().setPageDisplay(modeValues[position]);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {}
							});
						}});
					}});

					// zoom setter
					addView(new TableRow(getContext())
					{{
						addView(new TextView(getContext())
						{{
							setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
							setText(getContext().getString(R.string.afdpreader_glasspane_settings_zoom) + ':');
							setPadding(dp8px, dp8px, dp8px, dp8px);
							setGravity(Gravity.CENTER_VERTICAL);
							setTextColor(getGlasspane().getContentVibrantColor());
						}});
						addView(_maxZoom = new SeekBar(getContext())
						{{
							setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
							// Progress is the maximum zoom in hundredths, so the range 0 to 800
							// covers zoom 0.0 to 8.0. For example, a zoom of 2.5 gives progress
							// 250. The float is truncated by the cast, and ProgressBar clamps
							// values above the max to 800. The initial progress is set before the
							// listener is attached, so it does not write back to the settings.
							setMax(800);
							setProgress((int) (_settings.get().getZoomMax()*100f));
							setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
							{
								@Override
								public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
								{
									// fromUser is ignored, so any progress change, user or
									// programmatic, stores progress/100. For example, 250 becomes
									// 2.5.
									_settings.get().setZoomMax(((float)progress)/100f);
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {}

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {}
							});
							// The drawables are wrapped with DrawableCompat so the accent tint
							// also applies below API 21. The thumb is tinted only above API 15
							// because SeekBar.getThumb first appears in API 16.
							Drawable pDrawable = DrawableCompat.wrap(getProgressDrawable());
							DrawableCompat.setTint(pDrawable, getGlasspane().getContentAccentColor());
							setProgressDrawable(pDrawable);
							if (Build.VERSION.SDK_INT > 15)
							{
								Drawable tDrawable = DrawableCompat.wrap(getThumb());
								DrawableCompat.setTint(tDrawable, getGlasspane().getContentAccentColor());
								setThumb(tDrawable);
							}
						}});
					}});
				}});
			}};
		}

		return _view;
	}

	@Override
	public View getView()
	{
		return _view;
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
		// isShown is true only while this view and all its ancestors are visible and attached to a
		// window.
		return _view.isShown();
	}
}
