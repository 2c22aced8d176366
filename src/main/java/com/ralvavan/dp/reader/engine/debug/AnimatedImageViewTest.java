/*
 * Builds a single layout element from the serialized description in the launching intent and shows
 * it alone in a bare frame. If there is no description, or the factory returns no element, a text
 * placeholder is shown instead. The element is attached, sized and loaded at once, and it is
 * destroyed with the activity.
 */
package com.ralvavan.dp.reader.engine.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Debug screen: plays the animated image element given in {@link #EXTRA_DESC} on its own.
 */
public class AnimatedImageViewTest extends Activity {

    public static final String EXTRA_DESC = "AnimatedImageViewTest.EXTRA_DESC";

    private LayoutElement<?> _layoutElement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        LayoutElementDescription description = (LayoutElementDescription) getIntent().getSerializableExtra(EXTRA_DESC);
        // A missing extra and a null factory result both leave the field null, which selects the
        // placeholder branch below.
        _layoutElement = description != null ? LayoutElementFactory.getLayoutElement(description, this) : null;
        if (_layoutElement != null) {
            root.addView(_layoutElement);
            // Bounds are updated only after the element is attached to root, and loading comes
            // after that.
            _layoutElement.updateBounds();
            _layoutElement.loadManually();
        } else {
            TextView text = new TextView(this);
            text.setText("No animated image");
            root.addView(text);
        }
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        // The field is null when the placeholder was shown, so there is nothing to destroy then.
        if (_layoutElement != null)
            _layoutElement.destroy();
        super.onDestroy();
    }
}
