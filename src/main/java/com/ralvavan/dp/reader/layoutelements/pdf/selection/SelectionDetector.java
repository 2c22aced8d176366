/*
 * Drives a selection from the touch events of a page view and from a context loader, and reports
 * every state change, growth and end to the listener. Every state change goes through changeState,
 * which records the state being left. Moves grow the selection through the selector only in
 * LONGPRESSED or EXPANDING, and the current direction decides which end moves. When a context
 * finishes loading, the event that waited for it is replayed.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * State machine of a text selection on a page: a long press selects the word under the finger,
 * moving grows the selection, lifting the finger ends it (SELECTED); a handle grabbed later grows
 * it again (EXPANDING). Positions are in the page view's pixels.
 */
public class SelectionDetector {

	public enum SelectingState {
		IDLE, WAITING, LONGPRESSED, LOADING_CONTEXT, SELECTED, EXPANDING, EDITING
	}

	private final PDFTextSelector _selector;
	private final OnPDFTextSelectionListener _listener;
	/**
	 * States that were left, oldest first. onContextLoaded reads the last one to return to the
	 * state held before loading.
	 */
	private final List<SelectingState> _history = new ArrayList<SelectingState>();
	private SelectingState _state = SelectingState.IDLE;
	private TextExcerpt _currentSelection;
	private PDFTextSelector.SelectionDirection _direction = PDFTextSelector.SelectionDirection.FORWARD;

	public SelectionDetector(Context context, PDFTextSelector selector, OnPDFTextSelectionListener listener) {
		_selector = selector;
		_listener = listener;
	}

	public SelectingState getState() {
		return _state;
	}

	public void changeState(SelectingState state) {
		// Setting the same state again is ignored, so the listener is not told twice and the
		// history gets no repeated entry.
		if (state == _state) {
			return;
		}
		_history.add(_state);
		_state = state;
		if (_listener != null) {
			_listener.onStateChanged(_history, state);
		}
	}

	public TextExcerpt getCurrentSelection() {
		return _currentSelection;
	}

	public void setCurrentSelection(TextExcerpt selection) {
		_currentSelection = selection;
	}

	public void setDirection(PDFTextSelector.SelectionDirection direction) {
		_direction = direction;
	}

	public void resetSelection() {
		// The history is cleared before changeState, so afterwards it holds only the state just
		// left. If the state was already IDLE, it stays empty.
		_currentSelection = null;
		_history.clear();
		changeState(SelectingState.IDLE);
	}

	/** Selects the word at the event. */
	public void onLongPress(MotionEvent event) {
		changeState(SelectingState.LONGPRESSED);
		// A new word always grows from its end, whatever direction a handle set before.
		_direction = PDFTextSelector.SelectionDirection.FORWARD;
		TextExcerpt word = _selector.selectWord(new PointF(event.getX(), event.getY()));
		if (word != null) {
			_currentSelection = word;
			if (_listener != null) {
				_listener.onSelection(word);
			}
		}
	}

	/**
	 * The page's text is ready: replays the event that waited for it.
	 */
	public void onContextLoaded(DisplayContext context, MotionEvent savedEvent) {
		_selector.setContext(context);
		// With an empty history there is nothing to go back to, so WAITING is assumed.
		SelectingState previous = _history.isEmpty() ? SelectingState.WAITING : _history.get(_history.size() - 1);
		if (savedEvent == null) {
			if (_state == SelectingState.LOADING_CONTEXT) {
				changeState(previous);
			}
		} else if (savedEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
			onLongPress(savedEvent);
		} else {
			changeState(previous);
			onTouch(null, savedEvent);
		}
	}

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// DOWN is consumed only while a selection is being made or grown.
			return _state == SelectingState.LONGPRESSED || _state == SelectingState.EXPANDING;
		case MotionEvent.ACTION_MOVE:
			if (_state == SelectingState.LONGPRESSED || _state == SelectingState.EXPANDING) {
				TextExcerpt grown = _selector.expand(_currentSelection, new PointF(event.getX(), event.getY()),
						_direction);
				// The selector returns the same object when nothing changes, so the identity check
				// avoids calling the listener for a no-op.
				if (grown != null && grown != _currentSelection) {
					_currentSelection = grown;
					if (_listener != null) {
						_listener.onSelection(grown);
					}
				}
				// MOVE is consumed even when the selection did not change, so the view does not
				// scroll under the finger.
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
			// EDITING also ends here, but only when there is a selection to report.
			if ((_state == SelectingState.LONGPRESSED || _state == SelectingState.EXPANDING || _state == SelectingState.EDITING)
					&& _currentSelection != null) {
				changeState(SelectingState.SELECTED);
				if (_listener != null) {
					_listener.onSelected(_currentSelection);
				}
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
