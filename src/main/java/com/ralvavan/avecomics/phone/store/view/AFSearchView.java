/*
 * Builds a horizontal search bar made of a text field and a magnifier button, and hands the typed
 * query to a registered OnSearchListener. Pressing Enter in the field and tapping the button take
 * the same path: getContentSearch reads the text and clears the field, then performOnSearch
 * forwards it if a listener is set. bindAllResources and unbindAllResources drop and later restore
 * the drawables that buildUI sets.
 */
package com.ralvavan.avecomics.phone.store.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.glLibrary.R;
import com.ralvavan.utils.ButtonUtils;

/**
 * View used to search in the store.
 *
 */
public class AFSearchView extends LinearLayout {

    /**
     * Receiver of submitted queries; it may stay null, in which case searches are simply dropped.
     */
    private OnSearchListener _onSearchListener;
    private EditText _searchEditText;
    private ImageView _validSearchImageView;

    public AFSearchView(Context context) {
        super(context);
        buildUI();
    }

    protected void buildUI() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(Pixels.convertDipsToPixels(8), 0, Pixels.convertDipsToPixels(8), 0);

        _searchEditText = new EditText(getContext());
        _searchEditText.setTextSize(16);
        _searchEditText.setPadding(Pixels.convertDipsToPixels(10), 0, 0, 0);
        _searchEditText.setTextColor(Color.BLACK);
        _searchEditText.setGravity(Gravity.CENTER_VERTICAL);
        _searchEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);


        _searchEditText.setBackgroundResource(R.drawable.avecomics_phone_search_field_rounded);
        _searchEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View arg0, int keyCode, KeyEvent event) {
                boolean request = false;
                // Only the ACTION_DOWN of Enter triggers a search, so one key press fires once.
                // Returning true there consumes the event. Every other key, and the ACTION_UP of
                // Enter, returns false, so the field still handles normal typing.
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER: {
                            request = true;
                            performOnSearch(getContentSearch());
                        }
                            break;
                        default:
                            break;
                    }
                }

                return request;
            }
        });

        LinearLayout.LayoutParams paramsSearchEditText = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT width and weight 1 in a horizontal row, the field ends up as wide as
        // the row minus the button's wrapped width.
        paramsSearchEditText.weight = 1;
        _searchEditText.setLayoutParams(paramsSearchEditText);

        _validSearchImageView = new ImageView(getContext());
        _validSearchImageView.setImageResource(R.drawable.avecomics_phone_icon_loupe);
        _validSearchImageView.setBackgroundResource(R.drawable.avecomics_phone_search_button_rounded);
        _validSearchImageView.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        int padding = Pixels.convertDipsToPixels(3);
        _validSearchImageView.setPadding(padding, padding, padding, padding);
        _validSearchImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        _validSearchImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                performOnSearch(getContentSearch());
            }
        });

        addView(_searchEditText);
        addView(_validSearchImageView);

    }

    /**
     * Reapplies the same three drawables that buildUI sets; keep both lists in step when changing
     * a resource.
     */
    public void bindAllResources() {
        _searchEditText.setBackgroundResource(R.drawable.avecomics_phone_search_field_rounded);
        _validSearchImageView.setImageResource(R.drawable.avecomics_phone_icon_loupe);
        _validSearchImageView.setBackgroundResource(R.drawable.avecomics_phone_search_button_rounded);
    }

    /**
     * Drops the references to the field background, icon and button background. The view shows
     * none of them until bindAllResources runs again.
     */
    public void unbindAllResources() {
        _searchEditText.setBackgroundDrawable(null);
        _validSearchImageView.setImageDrawable(null);
        _validSearchImageView.setBackgroundDrawable(null);
    }

    /**
     * This getter has a side effect: the field is emptied after its text is read, so a second call
     * right after returns an empty string. Both search triggers rely on this to clear the field
     * once a query is submitted.
     */
    public String getContentSearch() {
        String contentSearch = _searchEditText.getText().toString();
        _searchEditText.setText("");
        return contentSearch;
    }

    /**
     * Does nothing when no listener is set. Otherwise it passes the string unchanged, even when it
     * is empty.
     */
    public void performOnSearch(String search) {
        if (_onSearchListener != null) {
            _onSearchListener.onSearch(search);
        }
    }

    public OnSearchListener getOnSearchListener() {
        return _onSearchListener;
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        _onSearchListener = onSearchListener;
    }

    public interface OnSearchListener {

        public void onSearch(String search);
    }

}
