/*
 * Shows a description's cells as a vertical list of titles with optional descriptions, and runs a
 * tapped cell's actions. onPreload wraps each description cell in a view model that also carries a
 * scale, then binds the models to the list through a generic adapter, using ScaledSynopsisItem or
 * SynopsisItem rows depending on the description's scale-text flag. setFactorScale pushes the
 * parent scale both to the rows now on screen and to every view model. setFactorScale needs
 * onPreload to have run, because scaleItems walks _cellsViewModel, which is null until then.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESynopsisDescription;
import com.ralvavan.framework.utils.widgets.nointeracts.ListViewNoInteraction;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.adapter.AFItem;

import java.util.ArrayList;
import java.util.List;

public class LESynopsis extends LayoutElement<LESynopsisDescription> {

	/**
	 * Extension of the Cell class to keep a scaleFactor, of another type than
	 * the Cell's elements
	 * 
	 */
	class SynopsisCellViewModel extends LESynopsisDescription.Cell {

		/** the scale of this cell */
		private double _scale;

		SynopsisCellViewModel(LESynopsisDescription description, LESynopsisDescription.Cell cell) {
			// Cell is a non-static inner class of LESynopsisDescription, so its constructor needs
			// an enclosing description instance, which this qualified call supplies.
			description.super();

			// Starts unscaled; scaleItems later overwrites it with the parent scale.
			_scale = 1;
			setTitle(cell.getTitle());
			setDescription(cell.getDescription());
			setActions(cell.getActions());
		}

		public double getScale() {
			return _scale;
		}

		public void setScale(double scale) {
			_scale = scale;
		}
	}

	private ListViewNoInteraction _titlesListView;
	/**
	 * Built in the same order as the description's cells, so an adapter position is also an index
	 * into getCells(), which the click handler relies on.
	 */
	private List<SynopsisCellViewModel> _cellsViewModel;
	private ListAdapter _adapter;
	private LESynopsisEventWellListener _eventWell;

	public LESynopsis(Context context) {
		super(context);
		_eventWell = new LESynopsisEventWellListener(this);

		buildUI();
	}

	private void buildUI() {

		_titlesListView = new ListViewNoInteraction(getContext());

		// Remove most of the visual features coming with a ListView
		_titlesListView.setFadingEdgeLength(5);
		_titlesListView.setVerticalFadingEdgeEnabled(true);
		_titlesListView.setBackgroundColor(Color.TRANSPARENT);
		_titlesListView.setCacheColorHint(Color.TRANSPARENT);

		// setOverScrollMode only exists from API level 9, so older platforms skip it.
		if (Build.VERSION.SDK_INT >= 9) {
			_titlesListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}

		// Don't forget the click event
		_titlesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the description's cells directly, and every action of the
				// clicked cell is performed in list order.
				if (_layoutElementDescription.getCells().get(position) != null) {
					List<AveActionDescription> actions = _layoutElementDescription.getCells().get(position)
							.getActions();

					for (AveActionDescription aveAction : actions) {
						performOnAveAction(aveAction);
					}
				}
			}
		});

		addView(_titlesListView);
	}

	@Override
	public void onPreload() {
		setBackgroundColor(_layoutElementDescription.getBackgroundColor());

		_cellsViewModel = new ArrayList<SynopsisCellViewModel>();

		for (LESynopsisDescription.Cell cell : _layoutElementDescription.getCells()) {
			_cellsViewModel.add(new SynopsisCellViewModel(_layoutElementDescription, cell));
		}

		Class<? extends AFItem<SynopsisCellViewModel>> classSynopsis = null;
		// The scale-text flag only chooses which row class the adapter instantiates for each view
		// model.
		if (_layoutElementDescription.getScaleText()) {
			classSynopsis = ScaledSynopsisItem.class;
		} else {
			classSynopsis = SynopsisItem.class;
		}
		
		_adapter = new AFGenAdapter<SynopsisCellViewModel>(getContext(), _cellsViewModel, classSynopsis);
		_titlesListView.setAdapter(_adapter);
	}

	@Override
	public void onLoad() {
		
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onUnload() {
		// Scrolls back to the first row and resets the scale to 1, so the next showing starts from
		// the top at base size.
		_titlesListView.setSelection(0);
		setFactorScale(1);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventWell;
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		scaleItems();
	}

	private void scaleItems() {
		SynopsisItem synopsisItem;
		int count = _titlesListView.getChildCount();

		// Visible rows are resized in place, and the models are updated too, so rows the adapter
		// binds later get the same scale through updateModel.
		double newScale = getParentScale();

		for (int i = 0; i < count; i++) {
			synopsisItem = (SynopsisItem) _titlesListView.getChildAt(i);
			synopsisItem.parentScaleChanged(newScale);
		}

		for (SynopsisCellViewModel cell : _cellsViewModel) {
			cell.setScale(newScale);
		}
	}

	/**
	 * The event-well listener feeds synthesized touch events here, because the list itself takes
	 * no direct interaction; the list's result is returned.
	 */
	public boolean simulateTouchEvent(MotionEvent event) {
		return _titlesListView.simulateTouchEvent(event);
	}

}
