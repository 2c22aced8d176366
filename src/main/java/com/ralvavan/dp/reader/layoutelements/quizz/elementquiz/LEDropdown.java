/*
 * Implements a quiz answer element as a single text field placed inside the container element,
 * filled either by picking from a popup list ("multichoice" or "choices") or by typing
 * ("textChoice"). buildUI creates the field and a preview image, and onPreload then builds the
 * choice adapter and the popup and styles the field, so buildUI must run first. While the
 * container is being scaled, a bitmap snapshot is shown over the field, and a delayed runnable
 * brings the live field back. The field's text is the only answer state, and it is read by
 * checking, scoring, submitting, saving and restoring.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;
import java.util.Map;

public class LEDropdown extends LEParentElementQuiz
{

    /**
     * Popup that lists the choices; it stays null until onPreload calls buildPopupFolder, so
     * onItemClick and onLayoutElementClick need onPreload to have run.
     */
    private PopupWindow _answersPopup;
    /**
     * Smallest popup list width, 150 dp converted to pixels in buildUI.
     */
    private int _popupDefaultWidth;
    private EditText _editText;
    private ListView _popupListView;
    private ArrayAdapter<String> _spinnerAdapter;
    /**
     * Field text size in pixels at scale 1, recorded after styling in onPreload; setFactorScale
     * multiplies it by the parent scale.
     */
    private float _finalTextSize = 12;
    /**
     * Snapshot image laid over the container while it scales, added to the container lazily by
     * makePreviewVisible.
     */
    private LEImage _preview;
    /**
     * True from makePreviewToFront until the resizer runnable runs; it makes the field's onMeasure
     * accept the given sizes without measuring text, and it lets only one snapshot be taken per
     * scaling burst.
     */
    private boolean _layoutElementIsScaling;
    /**
     * Passed back into getSelfBitmap on each snapshot so the previous bitmap can be given to it
     * again.
     */
    protected Bitmap _previewBitmap;


    public LEDropdown(Context context, LEElementQuizz LEElementQuiz)
    {
        super(context, LEElementQuiz);
    }

    @Override
    public void buildUI()
    {

        _popupDefaultWidth = Pixels.convertDipsToPixels(150);

        _preview = new LEImage(_context);
        _preview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _preview.setBackgroundColor(Color.TRANSPARENT);
        _preview.setVisibility(View.VISIBLE);
        _preview.setLayoutElementDescription(new LEImageDescription());

        _editText = new AppCompatEditText(_context)
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                // Returning false leaves touches unconsumed until the field has focus; focus is
                // only enabled for "textChoice" in onLayoutElementClick, so in other cases taps
                // reach the container.
                return _editText.isFocused() ? super.onTouchEvent(event) : false;
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                // While scaling, the measured size is just the size carried by each spec, so a
                // width spec of 300 px gives 300 px whatever the mode or the text.
                if (!_layoutElementIsScaling)
                {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
                else
                {
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    setMeasuredDimension(width, height);
                }
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh)
            {
                super.onSizeChanged(w, h, oldw, oldh);
            }
        };

        // The field starts non-interactive; onLayoutElementClick enables it for typing and the
        // focus listener below disables it again.
        _editText.setFocusable(false);
        _editText.setFocusableInTouchMode(false);
        _editText.setClickable(false);
        _editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        _editText.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Only the Done action hides the keyboard and is reported as handled; any other
                // action returns false so default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        _editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Once focus is lost, the field becomes non-focusable again, so onTouchEvent
                // ignores the next tap until onLayoutElementClick re-enables it.
                if (v == _editText && !hasFocus)
                {
                    _editText.setFocusable(false);
                    _editText.setFocusableInTouchMode(false);
                    _editText.setClickable(false);
                }
                else if (v == _editText)
                {

                }
            }
        });

        // Only the field is attached here; the preview is attached later by makePreviewVisible.
        _LEElementQuiz.addView(_editText);
    }

    /**
     * Ends a scaling burst: it sizes the field to the container bounds, shows it, fades the
     * preview out over 200 ms and clears the scaling flag.
     */
    private Runnable _editTextResizerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (_editText != null)
            {
                _editText.setLayoutParams(new FrameLayout.LayoutParams((int) _LEElementQuiz.getBounds().size.width, (int) _LEElementQuiz.getBounds().size.height));
                _editText.setVisibility(View.VISIBLE);
                _editText.invalidate();
            }
            _preview.setVisibilityWithAnimation(View.INVISIBLE, 200);
            _LEElementQuiz.requestLayout();
            _LEElementQuiz.invalidate();
            _layoutElementIsScaling = false;
        }
    };

    @Override
    public void setFactorScale(Handler handler, double factorScale)
    {
        // Removing the pending runnable before posting again debounces a burst: calls at 0 ms and
        // 600 ms restore the field once, at 1600 ms.
        handler.removeCallbacks(_editTextResizerRunnable);
        makePreviewToFront();
        handler.postDelayed(_editTextResizerRunnable, 1000);
        // For example, a base size of 24 px with a parent scale of 0.5 gives 12 px text.
        _editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (_finalTextSize * _LEElementQuiz.getParentScale()));
    }

    public void makePreviewToFront()
    {
        // The snapshot is taken only on the first call of a burst; later calls while the flag is
        // set do nothing.
        if (!_layoutElementIsScaling)
        {
            _layoutElementIsScaling = true;
            try
            {
                _previewBitmap = _LEElementQuiz.getSelfBitmap(_previewBitmap);
                _preview.setImageBitmap(_previewBitmap);
                makePreviewVisible();
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The popup starts non-focusable and non-touchable until onLayoutElementClick opens it; list
     * item clicks go to the container element, and _spinnerAdapter must already exist because the
     * list is bound to it here.
     */
    private void buildPopupFolder()
    {

        _answersPopup = new PopupWindow(_context);
        _answersPopup.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.afdpreaderengine_popup_background));
        _answersPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        _answersPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        _answersPopup.setOutsideTouchable(true);
        _answersPopup.setFocusable(false);
        _answersPopup.setTouchable(false);

        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        _popupListView = new ListView(_context)
        {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                // The list width is forced to the widest item plus padding, capped at 400 dp; for
                // example, a widest item of 180 px with 20 px of padding gives exactly 200 px.
                super.onMeasure(MeasureSpec.makeMeasureSpec(Math.min(meathureWidthByChilds() + getPaddingLeft() + getPaddingRight(), Pixels.convertDipsToPixels(400)),
                        MeasureSpec.EXACTLY), heightMeasureSpec);
            }

            // Measures every adapter item with no size limit, reusing the previous view as the
            // convert view, and starts from _popupDefaultWidth, so an empty adapter or narrow
            // items still give the 150 dp minimum.
            public int meathureWidthByChilds()
            {
                int width = _popupDefaultWidth;
                View view = null;
                for (int i = 0; i < getAdapter().getCount(); i++)
                {
                    view = getAdapter().getView(i, view, this);
                    view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    if (view.getMeasuredWidth() > width)
                    {
                        width = view.getMeasuredWidth();
                    }
                }
                return width;
            }
        };
        _popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _popupListView.setOnItemClickListener(_LEElementQuiz);
        _popupListView.setAdapter(_spinnerAdapter);
        _popupListView.setBackgroundColor(Color.DKGRAY);

        LinearLayout rootPopupLayout = new LinearLayout(_context);
        rootPopupLayout.setOrientation(LinearLayout.VERTICAL);
        rootPopupLayout.addView(_popupListView, listViewParams);

        _answersPopup.setContentView(rootPopupLayout);
    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onPreload()
    {
        // Items come from the description's choices; both the closed view and the drop-down view
        // get the container's "dropdown" text style when one exists.
        _spinnerAdapter = new ArrayAdapter<String>(_context, R.layout.afdpreaderengine_quizzelement_popup_item, ((LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription()).getChoices())
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView view = (TextView) super.getView(position, convertView, parent);
                if (_LEElementQuiz.isTextStyleExists())
                {
                    _LEElementQuiz.setTextViewStyle(view, Color.BLACK, view.getGravity(), view.getTextSize(), "dropdown");
                }
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                TextView view = (TextView) super.getDropDownView(position, convertView, parent);
                if (_LEElementQuiz.isTextStyleExists())
                {
                    _LEElementQuiz.setTextViewStyle(view, Color.BLACK, view.getGravity(), view.getTextSize(), "dropdown");
                }
                return view;
            }
        };

        // The popup must be built after the adapter because buildPopupFolder binds the list to it.
        buildPopupFolder();

        // The description's default text appears as a hint while the field is empty.
        _editText.setHint(_LEElementQuiz.getLayoutElementDescription().getDefaultText());

        _preview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _preview.preload();
        _editText.setPadding(10, 0, 10, 0);

        // The field is styled at 12 and its resulting pixel size is then read back as the scaling
        // base, cast to int, so 18.5 px becomes 18.
        _LEElementQuiz.setTextViewStyle(_editText, Color.BLACK, Gravity.CENTER, 12.0F, "dropdown");
        _finalTextSize = (int) _editText.getTextSize();
    }

    /**
     * Puts the preview over the field and hides the field: it attaches a detached preview, shows
     * an attached but invisible one immediately, rebuilds through buildUI when the preview is
     * null, or restarts the fade when both are visible.
     */
    public void makePreviewVisible()
    {
        if (_preview != null && _preview.getParent() == null)
        {
            _preview.setVisibility(View.VISIBLE);
            _editText.setVisibility(View.INVISIBLE);
            _LEElementQuiz.addView(_preview);
        }
        else if (_preview != null && _preview.getParent() != null && _preview.getVisibility() == View.INVISIBLE)
        {
            _preview.setVisibilityWithAnimation(View.VISIBLE, 0);
            _editText.setVisibility(View.INVISIBLE);
        }
        else if (_preview == null)
        {
            // buildUI creates a new preview and a new field and adds that field to the container
            // before the preview is added on top.
            buildUI();
            _LEElementQuiz.addView(_preview);
            _editText.setVisibility(View.INVISIBLE);
        }
        else if (_preview != null && _preview.getParent() != null && _preview.getVisibility() == View.VISIBLE && _editText.getVisibility() == View.VISIBLE)
        {
            _preview.stopVisibilityAnimation();
            _preview.setVisibility(View.INVISIBLE);
            _preview.setVisibilityWithAnimation(View.VISIBLE, 0);
            _editText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemClick(int position)
    {
        // The chosen choice text becomes the answer; the popup is closed only for the choice
        // types.
        _editText.setText(_spinnerAdapter.getItem(position));
        _editText.setTextColor(Color.BLACK);

        String type = _LEElementQuiz.getLayoutElementDescription().getElementType();
        if (type.equalsIgnoreCase("multichoice") || type.equalsIgnoreCase("choices"))
        {
            _answersPopup.setFocusable(false);
            _answersPopup.setTouchable(false);
            _answersPopup.dismiss();
        }
    }

    @Override
    public void onLayoutElementClick()
    {
        // _stopEdition, inherited, blocks both opening the popup and typing.
        if (!_stopEdition)
        {
            String type = _LEElementQuiz.getLayoutElementDescription().getElementType();
            if (type.equalsIgnoreCase("multichoice") || type.equalsIgnoreCase("choices"))
            {
                _answersPopup.setFocusable(true);
                _answersPopup.setTouchable(true);
                _answersPopup.showAsDropDown(_editText);
            }
            else if (type.equalsIgnoreCase("textChoice"))
            {
                //set focus
                _editText.setFocusable(true);
                _editText.setFocusableInTouchMode(true);
                _editText.setClickable(true);
                _editText.requestFocus();

                InputMethodManager mgr = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(_editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void showAnswer()
    {
        // Shows the first listed correct answer, or clears the field when the list is null or
        // empty.
        List<String> correctAnswers = ((LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription()).getCorrectAnswer();
        _editText.setTextColor(Color.BLACK);
        if (correctAnswers != null && correctAnswers.size() > 0)
        {
            _editText.setText(correctAnswers.get(0));
        }
        else
        {
            _editText.setText("");
        }
    }

    @Override
    public void checkAnswer()
    {
        // An empty answer keeps its current color; otherwise it turns green when correct and red
        // when wrong.
        if (!TextUtils.isEmpty(_editText.getText().toString()))
        {
            if (_LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_editText.getText().toString()))
            {
                _editText.setTextColor(Color.GREEN);
            }
            else
            {
                _editText.setTextColor(Color.RED);
            }
        }
    }

    @Override
    public void sendCheckResult(LEQuizz sender)
    {
        // Reports 1 correct out of 1 possible, or 0, and an empty answer is still passed to
        // isCorrectAnswer.
        boolean value = _LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_editText.getText().toString());
        sender.setCheckResult(value ? 1 : 0, 1);
    }

    @Override
    public void executeGenAction()
    {
        // Do nothing
    }

    @Override
    public void resetState()
    {
        _editText.setText("");
        _editText.setTextColor(Color.BLACK);
        _popupListView.setItemChecked(-1, true);
    }

    @Override
    public void restoreState()
    {
        // Without a user key nothing is restored; the load-touch flag picks the committed key over
        // the temporary one and is cleared after use, and a null entry gives empty text.
        String userKey = LEQuizz.getUserPersistanceKey();
        if (!TextUtils.isEmpty(userKey))
        {
            String r = "";

            if (_LEElementQuiz.isLoadTouch())
            {
                r = LEPersistance.getInstance(_context).getLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_" + userKey, "");
                _LEElementQuiz.setLoadTouch(false);
            }
            else
            {
                r = LEPersistance.getInstance(_context).getLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_tmp_" + userKey, "");
            }

            _editText.setText(r == null ? "" : r);
        }
    }

    @Override
    public void saveState()
    {
        // Mirrors restoreState: the save-touch flag writes the committed key and is cleared, and
        // otherwise the temporary key is written.
        String userKey = LEQuizz.getUserPersistanceKey();
        if (!TextUtils.isEmpty(userKey))
        {
            if (_LEElementQuiz.isSaveTouch())
            {
                LEPersistance.getInstance(_context).addLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_" + userKey, _editText.getText().toString());
                _LEElementQuiz.setSaveTouch(false);
            }
            else
            {
                LEPersistance.getInstance(_context).addLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_tmp_" + userKey, _editText.getText().toString());
            }
        }
    }

    @Override
    public void sendScoreToSubmit(LEQuizz sender)
    {
        // All values come from the current field text; the answer counts as completed when that
        // text is not empty.
        LEQuizz.SubmitResult result = new LEQuizz.SubmitResult();
        result.setIsCorrect(_LEElementQuiz.getLayoutElementDescription().isCorrectAnswer(_editText.getText().toString()));
        result.setScore(getTotalScore());
        result.setRequireScore(true);
        result.setMinScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMinScore());
        result.setMaxScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMaxScore());
        result.setQuestion(_LEElementQuiz.getLayoutElementDescription().getQuestion());
        result.setDisplayName(_LEElementQuiz.getLayoutElementDescription().getDisplayName());
        result.setResultsNames(_editText.getText().toString());
        result.setIsCompleted(!TextUtils.isEmpty(_editText.getText().toString()));
        result.setObjectId(_LEElementQuiz.createElementIdentifier());
        result.setInteractionPattern(buildInteractionPattern(_LEElementQuiz.getLayoutElementDescription().getElementType()));

        sender.addScoreToSubmit(result);
    }

    /**
     * Give the score value, which depend on the checked answer
     *
     * @return The score value
     */
    public double getTotalScore()
    {
        double result = 0;
        Map<String, Double> scores = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getScores();
        List<String> correctAnswers = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getCorrectAnswer();
        String answer = _editText.getText().toString();

        // The lookup matches the exact answer text, and a text with no entry scores 0.
        Double scoreFound = scores.get(answer);

        if (scoreFound != null)
        {
            // A score counts only when its sign agrees with correctness; with scores {"A": 2, "B":
            // -1} and correct answers ["A"], "A" gives 2 and "B" gives -1, but a correct answer
            // with a negative score gives 0.
            if ((correctAnswers.contains(answer) && scoreFound > 0) || (!correctAnswers.contains(answer) && scoreFound < 0))
            {
                result = scoreFound;
            }
        }

        return result;
    }
}
