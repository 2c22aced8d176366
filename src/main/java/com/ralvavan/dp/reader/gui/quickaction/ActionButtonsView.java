/*
 * Holds the bookmark toggle, the show-notes and create-note buttons, and a note counter badge, and
 * forwards taps and configuration changes to every registered InteractionListener. The presenter
 * pushes back the note count and bookmark state, which also set how opaque the view becomes. show
 * fades the layout up to _maxAlpha over 800 ms, waits 1500 ms, then fades it to 0 over 1000 ms.
 * Child views are looked up in onFinishInflate, so the view must be inflated from a layout holding
 * these ids before any setter is called.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.ButtonUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The UI componement that contains all the quick action buttons
 * 
 */
public class ActionButtonsView extends LinearLayout implements IActionButtonsView {

	protected ToggleButton _bookmarkToggleButton;
	protected ImageView _notesButton;
	protected ImageView _createNoteButton;
	protected TextView _notesCounter;
	protected View _notesCounterContainer;
	/**
	 * Peak opacity used by show. computeMaxAlpha resets it on every count or bookmark update.
	 */
	public float _maxAlpha = 1.0f;
	protected int _numberOfNotes;
	/**
	 * A copy-on-write list lets listeners be added or removed while a notification loop is
	 * iterating.
	 */
	protected CopyOnWriteArrayList<InteractionListener> _listeners = new CopyOnWriteArrayList<IActionButtonsView.InteractionListener>();

	public ActionButtonsView(Context context) {
		super(context);
	}

	public ActionButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionButtonsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this._createNoteButton = (ImageView) findViewById(R.id.button_create_note);
		this._notesButton = (ImageView) findViewById(R.id.button_show_notes);
		_notesCounterContainer = findViewById(R.id.button_show_notes_container);
		this._bookmarkToggleButton = (ToggleButton) findViewById(R.id.button_bookmark);

		this._notesButton.setOnTouchListener(ButtonUtils
				.getFilterTouchListener());
		this._createNoteButton.setOnTouchListener(ButtonUtils
				.getFilterTouchListener());
		this._bookmarkToggleButton.setOnTouchListener(ButtonUtils
				.getFilterTouchListener());
		// Each tap briefly raises _maxAlpha to 1 so the tapped view fades in fully, then restores
		// it. show reads the value when called, so restoring it does not change the running fade.
		this._bookmarkToggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				float lastMaxAlpha = _maxAlpha;
				ActionButtonsView.this._maxAlpha = 1.0f;
				ActionButtonsView.this.show();
				ActionButtonsView.this._maxAlpha = lastMaxAlpha;
				ActionButtonsView.this.performToggleBookmark();
			}
		});

		_notesCounter = (TextView) findViewById(R.id.notes_counter);

		this._notesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float lastMaxAlpha = _maxAlpha;
				ActionButtonsView.this._maxAlpha = 1.0f;
				ActionButtonsView.this.show();
				ActionButtonsView.this._maxAlpha = lastMaxAlpha;
				ActionButtonsView.this.performShowNotes();
			}
		});
		this._createNoteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float lastMaxAlpha = _maxAlpha;
				ActionButtonsView.this._maxAlpha = 1.0f;
				ActionButtonsView.this.show();
				ActionButtonsView.this._maxAlpha = lastMaxAlpha;
				ActionButtonsView.this.performCreateNote();
			}
		});
	}

	/**
	 * Notify all listeners that the user requested to create a note
	 */
	void performCreateNote() {
		for (InteractionListener listener : _listeners) {
			listener.onCreateNote();
		}
	}

	/**
	 * Notify all listeners that the user requested the list of the notes
	 */
	void performShowNotes() {
		for (InteractionListener listener : _listeners) {
			listener.onShowNotes();
		}
	}

	/**
	 * Notify all listeners that the device configuration has changed
	 */
	void performOnConfigurationChanged() {
		for (InteractionListener listener : _listeners) {
			listener.onConfigurationChanged();
		}
	}

	/**
	 * Notify all listeners that the user tries to switch the bookmark status of
	 * this page.
	 */
	void performToggleBookmark() {
		for (InteractionListener listener : _listeners) {
			listener.onToggleBookmark();
		}
	}

	/**
	 * Dimmed only when nothing is on the page: 0 notes with the toggle unchecked gives 0.5, while
	 * 1 note or a checked toggle gives 1.
	 */
	private void computeMaxAlpha() {
		this._maxAlpha = 1;
		if (_numberOfNotes == 0 && !_bookmarkToggleButton.isChecked()) {
			this._maxAlpha = 0.5f;
		}
	}

	@Override
	public void setNumberOfNotes(int numberOfNotes) {
		this._numberOfNotes = numberOfNotes;

		// A zero count hides the whole badge instead of showing "0".
		if (numberOfNotes == 0) {
			_notesCounterContainer.setVisibility(View.GONE);
		} else {
			_notesCounterContainer.setVisibility(View.VISIBLE);
			_notesCounter.setText(Integer.toString(numberOfNotes));
		}
		computeMaxAlpha();
	}

	@Override
	public void isBookmarked(boolean isBookmarked) {
		_bookmarkToggleButton.setChecked(isBookmarked);
		computeMaxAlpha();
	}

	@Override
	public void addInteractionListener(InteractionListener listener) {
		// Null and duplicate listeners are ignored, so each listener is notified once per event.
		if (listener != null && !_listeners.contains(listener)) {
			_listeners.add(listener);
		}
	}

	@Override
	public void removeInteractionListener(InteractionListener listener) {
		if (listener != null) {
			_listeners.remove(listener);
		}
	}

	/**
	 * Any touch on the layout itself fades it back in before normal touch handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show();
		return super.onTouchEvent(event);
	}

	@Override
	public void show() {
		// Cancel the running fade so that each call restarts from the current alpha.
		animate().cancel();
		animate().alpha(this._maxAlpha).setStartDelay(0).setDuration(800)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Once the peak is reached, fade out after a delay. Clearing the listener
						// stops the end of this fade-out from scheduling another one.
						animate().alpha(0).setStartDelay(1500)
								.setDuration(1000);
						animate().setListener(null);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}
				});
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the presenter recompute notes and bookmark for the new orientation.
		performOnConfigurationChanged();
	}

	@Override
	public void disable() {
		// GONE takes the view out of the layout; enable restores it but not its alpha, which is
		// why the presenter calls show afterwards.
		setVisibility(View.GONE);
	}

	@Override
	public void enable() {
		setVisibility(View.VISIBLE);
	}
}
