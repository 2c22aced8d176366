package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.widgets.ClearableEditText;

public class SearchView extends SlidingView {

  protected LinearLayout _rootLayout;
  protected SearchBar.SearchBarImplementation _impl;
  protected ListView _listView;

  private EditText _searchEditText;
  private int _textLengthForAutomaticSearch;
  private boolean _indexationInProgress = false;
  private boolean _stopSearchTimer = false;

  public SearchView(Context context) {
    super(context);
    buildUI();
  }

  /**
   * The implementation gets this view before the UI is built, so search calls made during building
   * reach a view whose fields are not all set yet.
   */
  public SearchView(Context context, SearchBar.SearchBarImplementation impl) {
    super(context);
    _impl = impl;
    _impl.setSearchView(this);
    buildUI();
  }

  protected void buildUI() {
    // This is the minimum text length that triggers a search while typing.
    _textLengthForAutomaticSearch = getContext().getResources().getInteger(R.integer.min_text_length_auto_search);

    // Root Layout
    _rootLayout = new LinearLayout(getContext()) {
      {
        setOrientation(LinearLayout.VERTICAL);

        // Search text box
        _searchEditText = new ClearableEditText(this.getContext()) {
          {

            setHint(this.getContext().getString(R.string.abc_searchview_description_search));
            setHintTextColor(Color.LTGRAY);
            setTextColor(Color.WHITE);
            setInputType(InputType.TYPE_CLASS_TEXT);

            addTextChangedListener(new TextWatcher() {
              @Override
              public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
              }

              @Override
              public void onTextChanged(CharSequence text, int start, int before, int count) {

                // Shorter text sends an empty query instead of the partial text. For example, with
                // a threshold of 3, typing "ab" searches for "".
                if (text.length() >= _textLengthForAutomaticSearch) {
                  _impl.search(text.toString());
                } else {
                  _impl.search("");
                }
              }

              @Override
              public void afterTextChanged(Editable editable) {
              }
            });

            // Search when an editor action (e.g. the enter key) is triggered
            setOnEditorActionListener(new TextView.OnEditorActionListener() {
              @Override
              public boolean onEditorAction(TextView textView, int i, KeyEvent e) {

                // An editor action searches the full text whatever its length. Returning false
                // leaves the default handling of the action in place.
                _impl.search(textView.getText().toString());
                return false;
              }
            });
          }
        };

        // add text box with new layout
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(_searchEditText, linearParams);
        requestFocus();


        // Search results
        _listView = new ListView(getContext());
        addView(_listView);

        // The listener is given the text field so that a click can hide its keyboard.
        _listView.setOnItemClickListener(new OnItemClickListenerImplementation(_searchEditText));
      }

    };

    // Finish View with root view
    setContentView(_rootLayout);
  }

  /**
   * Unlike the constructor, this does not call setSearchView on the new implementation.
   */
  public void setSearchImpl(SearchBar.SearchBarImpl impl) {
    _impl = impl;
  }

  @Override
  public void setState(boolean isVisible, boolean useAnimation, boolean first) {
    super.setState(isVisible, useAnimation, first);

    // Hiding always closes the keyboard. Showing opens it only when the field is empty.
    if (!isVisible) {
      InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(_searchEditText.getApplicationWindowToken(), 0);
    } else {
      if (TextUtils.isEmpty(_searchEditText.getText())) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(_searchEditText, InputMethodManager.SHOW_IMPLICIT);
      }
    }
  }

  public void alertIndexationInProgress(int inProgress) {
    // Code 1 ends indexing only if it was in progress, and sets the stop flag read by SearchTask.
    // Codes 2 and 3 both mark indexing in progress, and other codes are ignored. The stop flag is
    // never reset.
    if (inProgress == 1 && _indexationInProgress) {
      _indexationInProgress = false;
      _stopSearchTimer = true;
    } else if (inProgress == 2){
      if (!_indexationInProgress) {
        _indexationInProgress = true;
      }
    } else if (inProgress == 3) {
      if (!_indexationInProgress) {
        _indexationInProgress = true;
      }
    }
  }

  public boolean getStopSearchTimer() {
    return _stopSearchTimer;
  }

  /**
   * Sets the text, hint and highlight colors of the search field.
   * 
   * @param contentCol
   *          The text color; the hint uses it with reduced alpha when it is opaque.
   * @param accentCol
   *          The highlight color.
   */
  public void setColors(@ColorInt int contentCol, @ColorInt int accentCol) {
    // An opaque content color gets alpha 0x90 (144 of 255, about 56%) for the hint. Translucent
    // colors are used as they are.
    int backgroundHintColor = (Color.alpha(contentCol) == 255) ? AQColorUtils.setColorAlpha(contentCol, (byte) 0x90) : contentCol;
    _searchEditText.setTextColor(contentCol);
    _searchEditText.setHintTextColor(backgroundHintColor);
    _searchEditText.setHighlightColor(accentCol);
  }

  /**
   * A utility class for handling behavior of the search item list.
   */
  final private class OnItemClickListenerImplementation implements AdapterView.OnItemClickListener {
    private final EditText _text;

    /**
     * Creates a class used to define behavior for item clicks from the search item view.
     * 
     * @param text
     *    The search field whose soft keyboard is hidden on click.
     */
    private OnItemClickListenerImplementation(final EditText text) {
      super();
      _text = text;
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has been clicked.
     * 
     * @param adapterView
     *          The AdapterView where the click happened
     * @param view
     *          The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param index
     *          The position of the view in the adapter
     * @param idx
     *          The row id of the item that was clicked
     */
    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int index, final long idx) {
      // The adapter item must be a SearchResult. Null items are ignored.
      final SearchResult res = (SearchResult) adapterView.getAdapter().getItem(index);

      if (res != null) {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_text.getApplicationWindowToken(), 0);

        _impl.processSearch(res);
      }
    }
  }
}
