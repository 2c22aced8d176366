/*
 * Shows a multi-line answer field inside a scroll view that is added to the quiz container, and
 * gates editing behind a tap. The scroll view's touch handler counts move events between down and
 * up; a tap with fewer than three moves makes the field focusable, places the cursor under the
 * finger and shows the soft keyboard. The field handles touches only while canEdit is set. Touches
 * near a clipped edge of a partly visible container are refused by stopHandlingFreetext. The text
 * is saved and restored through LEPersistance under the element ID and the per-user key.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.model.Constants;

public class LEFreeText extends LEParentElementQuiz {

    /**
     * Starts non-focusable and non-clickable so that touches reach the scroll view until a tap
     * enables editing.
     */
    private EditText _editText;
    private ScrollView scrollView;
    /**
     * Set by a tap in the scroll view and cleared by onLayoutElementClick; the field ignores
     * touches while it is false.
     */
    private boolean canEdit = false;
    /**
     * Set on ACTION_DOWN and cleared after ACTION_UP, so an up without a down in this view never
     * enables editing.
     */
    private boolean _scrollDown = false;
    /**
     * Number of ACTION_MOVE events since the last down; below 3 the gesture counts as a tap rather
     * than a scroll.
     */
    private int _scrollMove = 0;

    public LEFreeText(Context context, LEElementQuizz LEElementQuiz) {
        super(context, LEElementQuiz);
    }

    @Override
    public void buildUI() {
        scrollView = new ScrollView(_context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Once stopEdition has been called, the scroll view consumes no touches, so it
                // neither scrolls nor starts editing.
                if (_stopEdition) {
                    return false;
                } else {
                    Constants.Point touchPoint = new Constants.Point(event.getX(), event.getY());
                    boolean haveToHandle = stopHandlingFreetext(touchPoint);
                    if (haveToHandle) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            _scrollDown = true;
                            _scrollMove = 0;
                            haveToHandle = super.onTouchEvent(event);
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            _scrollMove++;
                            haveToHandle = super.onTouchEvent(event);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // A tap without noticeable scrolling starts the edition at the touched position
                            if (_scrollDown && _scrollMove < 3) {
                                canEdit = true;
                                _editText.setFocusable(true);
                                _editText.setFocusableInTouchMode(true);
                                _editText.setClickable(true);
                                _editText.requestFocus();

                                // Event coordinates are relative to the visible window, while the
                                // field lies in scrolled content, so the scroll offset is added: a
                                // touch at y 40 with the view scrolled by 200 looks up the offset
                                // at y 240 in the field.
                                _editText.setSelection(_editText.getOffsetForPosition(event.getX(), getScrollY() + event.getY()));

                                InputMethodManager mgr = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                mgr.showSoftInput(_editText, InputMethodManager.SHOW_IMPLICIT);
                            }
                            // The up event still goes to the ScrollView so that a scroll or fling
                            // in progress ends normally.
                            haveToHandle = super.onTouchEvent(event);
                            _scrollDown = false;
                            _scrollMove = 0;
                        }
                    } else {
                        // A touch in the refused edge band removes focusability and returns false,
                        // so neither view reacts to it.
                        _editText.setFocusable(false);
                        _editText.setFocusableInTouchMode(false);
                        _editText.setClickable(false);
                    }

                    return haveToHandle;
                }
            }
        };
        ViewGroup.LayoutParams scrollLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollLayoutParams);

        _editText = new AppCompatEditText(_context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                Constants.Point touchPoint = new Constants.Point(event.getX(), event.getY());

                boolean haveToHandle = stopHandlingFreetext(touchPoint);

                // Short-circuit order keeps the default edit handling (cursor moves, selection)
                // from running until the zone check passes and a tap has set canEdit.
                return haveToHandle && canEdit && super.onTouchEvent(event);
            }
        };
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _editText.setLayoutParams(layoutParams);

        _editText.setFocusable(false);
        _editText.setFocusableInTouchMode(false);
        _editText.setClickable(false);

        _editText.setSingleLine(false);
        _editText.setScrollContainer(true);

        // Losing focus restores the non-focusable state; canEdit is left unchanged here.
        _editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == _editText) {
                    if (!hasFocus) {
                        _editText.setFocusable(false);
                        _editText.setFocusableInTouchMode(false);
                        _editText.setClickable(false);
                    }
                }
            }

        });

        _editText.setHint(_LEElementQuiz.getLayoutElementDescription().getDefaultText());

        // Black text at the top of the field with a base size of 14, styled as "freetext" by the
        // container.
        _LEElementQuiz.setTextViewStyle(_editText, _context.getResources().getColor(android.R.color.black), Gravity.TOP, 14.0f, "freetext");
        scrollView.addView(_editText);

        _LEElementQuiz.addView(scrollView);
    }

    @Override
    public void setFactorScale(Handler handler, double scale) {
        // The size is the container's text size for the base of 14 times the parent scale; the
        // handler and scale arguments play no part in it.
        _editText.setTextSize((float) (_LEElementQuiz.getTextSize(14.0f) * _LEElementQuiz.getParentScale()));
    }

    @Override
    public void onPreload() {
    }

    @Override
    public void onStart() {
        _editText.setTextSize((float) (_LEElementQuiz.getTextSize(14.0f) * _LEElementQuiz.getParentScale()));
    }

    @Override
    public void onLayoutElementClick() {
        // Undoes what a tap set up: editing is disabled and focus is dropped, which also fires the
        // focus listener.
        canEdit = false;
        _editText.setFocusable(false);
        _editText.setFocusableInTouchMode(false);
        _editText.setClickable(false);
        _editText.clearFocus();
    }

    @Override
    public void sendCheckResult(LEQuizz Sender) {
        // Do nothing
    }

    @Override
    public void sendScoreToSubmit(LEQuizz Sender) {
        // The answer is always reported as correct and as not needing a score; it counts as
        // completed only when the text is non-empty.
        LEQuizz.SubmitResult result = new LEQuizz.SubmitResult();
        result.setIsCorrect(true);
        result.setRequireScore(false);
        result.setMaxScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMaxScore());
        result.setQuestion(_LEElementQuiz.getLayoutElementDescription().getQuestion());
        result.setDisplayName(_LEElementQuiz.getLayoutElementDescription().getDisplayName());
        // The typed text itself is sent as the result names.
        result.setResultsNames(_editText.getText().toString());
        result.setIsCompleted(!TextUtils.isEmpty(_editText.getText().toString()));
        result.setObjectId(_LEElementQuiz.createElementIdentifier());
        result.setInteractionPattern(buildInteractionPattern(_LEElementQuiz.getLayoutElementDescription().getElementType()));
        Sender.addScoreToSubmit(result);
    }

    @Override
    public void executeGenAction() {
        // Do Nothing
    }

    @Override
    public void showAnswer() {
        // Do nothing
    }

    @Override
    public void checkAnswer() {
        // Do nothing
    }

    @Override
    public void resetState() {
        // Clears only the field; stored entries stay until the next saveState.
        _editText.setText("");
    }

    @Override
    public void restoreState() {
        // With an empty user key nothing is read and the field keeps its current text.
        String key = LEQuizz.getUserPersistanceKey();

        if (!TextUtils.isEmpty(key)) {
            String entry;
            // A pending load request reads the permanent slot once and then clears the flag, so
            // later restores read the temporary slot.
            if (_LEElementQuiz.isLoadTouch()) {
                entry = LEPersistance.getInstance(_context).getLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(),
                        "quizz_element_value_" + key, "");

                _LEElementQuiz.setLoadTouch(false);
            } else {
                entry = LEPersistance.getInstance(_context).getLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(),
                        "quizz_element_value_tmp_" + key, "");
            }
            // A missing entry comes back as the "" default and clears the field.
            _editText.setText(TextUtils.isEmpty(entry) ? "" : entry);
        }
    }

    @Override
    public void saveState() {
        // With an empty user key nothing is written.
        String key = LEQuizz.getUserPersistanceKey();
        if (!TextUtils.isEmpty(key)) {
            // Mirrors restoreState: a pending save request writes the permanent slot once, and
            // other saves go to the temporary slot.
            if (_LEElementQuiz.isSaveTouch()) {
                LEPersistance.getInstance(_context).addLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_" + key, _editText.getText().toString());

                _LEElementQuiz.setSaveTouch(false);
            } else {
                LEPersistance.getInstance(_context).addLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_tmp_" + key, _editText.getText().toString());
            }
        }
    }

    /**
     * Returns false when the point lies within 150 px of a clipped edge. Example: width 800,
     * visible left 300 right 800 gives w 500, and a touch at x 350 is 50 from the left edge, so
     * false. Visible left 0 right 500 with a touch at x 400 is 100 from the right edge, so false.
     */
    public boolean stopHandlingFreetext(Constants.Point point) {
        boolean result = true;

        int widthfreeText_ = (int) (_LEElementQuiz.getBounds().toRectF().right - _LEElementQuiz.getBounds().toRectF().left);
        int wVisibleMargin_ = 150;

        Rect r = new Rect();
        _LEElementQuiz.getLocalVisibleRect(r);
        int xLeft = r.left;
        int xRight = r.right;
        int w = xRight - xLeft;

        // Touches close to a clipped edge of the partially visible element are not handled
        if (w < widthfreeText_ - 5 && xLeft > 0 && point.x - xLeft < wVisibleMargin_) {
            result = false;
        } else if (w < widthfreeText_ - 5 && (xLeft == 0 || xLeft > 0) && xRight < widthfreeText_
                && xRight - point.x < wVisibleMargin_) {
            result = false;
        }
        return result;
    }
}
