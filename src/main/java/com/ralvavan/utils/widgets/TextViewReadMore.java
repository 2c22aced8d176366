package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text cut to a few lines, with a "read more" link under it that shows the whole text; the link
 * then reads "back" and cuts the text again. The link only shows when the text is longer than the
 * cut, and never after disableReadMore.
 */
public class TextViewReadMore extends LinearLayout implements View.OnClickListener {

	private static final int COLLAPSED_LINES = 4;

	private final TextView _textView;
	private final TextView _linkView;
	private String _text = "";
	private String _readMoreString = "";
	private String _backString = "";
	private boolean _expanded = false;
	private boolean _readMoreEnabled = true;

	public TextViewReadMore(Context context) {
		super(context);
		setOrientation(VERTICAL);

		_textView = new TextView(context);
		_textView.setMaxLines(COLLAPSED_LINES);
		addView(_textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		_linkView = new TextView(context);
		_linkView.setGravity(Gravity.RIGHT);
		_linkView.setPaintFlags(_linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		_linkView.setOnClickListener(this);
		_linkView.setVisibility(GONE);
		addView(_linkView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		_text = text == null ? "" : text;
		_textView.setText(_text);
		setExpanded(!_readMoreEnabled);
	}

	public String getText() {
		return _text;
	}

	public void setTextSize(float size) {
		_textView.setTextSize(size);
		_linkView.setTextSize(size);
	}

	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
		if (_textView != null) {
			_textView.setGravity(gravity);
		}
	}

	public void setReadMoreString(String readMoreString) {
		_readMoreString = readMoreString;
		setExpanded(_expanded);
	}

	public void setBackString(String backString) {
		_backString = backString;
		setExpanded(_expanded);
	}

	/**
	 * Shows the whole text for good, with no link.
	 */
	public void disableReadMore() {
		_readMoreEnabled = false;
		setExpanded(true);
	}

	private void setExpanded(boolean expanded) {
		_expanded = expanded;
		_textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
		_linkView.setText(expanded ? _backString : _readMoreString);
		requestLayout();
	}

	@Override
	public void onClick(View v) {
		setExpanded(!_expanded);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The text lays out all its lines, so the line count tells whether the cut hides some
		boolean showLink = _readMoreEnabled && (_expanded || _textView.getLineCount() > COLLAPSED_LINES);
		int visibility = showLink ? VISIBLE : GONE;
		if (_linkView.getVisibility() != visibility) {
			_linkView.setVisibility(visibility);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
