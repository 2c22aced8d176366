package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit text showing a clear button at its end while it holds text; a tap on the button empties it.
 */
public class ClearableEditText extends EditText {

	private final Drawable _clearDrawable;

	public ClearableEditText(Context context) {
		super(context);
		_clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		_clearDrawable.setBounds(0, 0, _clearDrawable.getIntrinsicWidth(), _clearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearButton();
			}
		});
		updateClearButton();
	}

	private void updateClearButton() {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? _clearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that ends on the button clears the text instead of moving the cursor.
		if (getCompoundDrawables()[2] != null && event.getX() >= getWidth() - getPaddingRight() - _clearDrawable.getBounds().width()) {
			if (event.getAction() == MotionEvent.ACTION_UP)
				setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
