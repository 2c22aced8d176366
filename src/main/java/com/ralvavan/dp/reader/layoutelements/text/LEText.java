/*
 * Shows a description's HTML text in a WebView, and lets "setText" generic actions replace that
 * text. The WebView exists only between onStart, which inflates and configures it and then posts
 * loadFromDescription to the handler, and onUnload, which stops, detaches and destroys it.
 * getHTMLContentWithStyleFromDescription fills the placeholders of the description's HTML template
 * with style, viewport, body size, margins and text, using the current scales. setFactorScale and
 * displayText rebuild that page and reload it. A setText action is parsed by GenActionDataParser,
 * which calls back executeGenericParserResult with the parsed rows.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewConfiguration;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class LEText extends LayoutElement<LETextDescription> implements IGenActionExecutor<Map<String, String>> {

    /** Web view */
    private WebViewTouch _webView = null;
    /**
     * Handed to the WebView in createWebView as its event-well reference; getEventWellListener
     * does not expose it.
     */
    protected LETextEventWellListener _gestureDetector;

    protected boolean _isPaused = false;

    /**
     * Used to defer loading and action parsing until after the current work finishes.
     */
    protected Handler _handler;

    /**
     * Store the current value of scale used to resize html content
     */
    private double _scaleRef = 1f;

    public LEText(final Context context) {
        super(context);

        _gestureDetector = new LETextEventWellListener(this);
        _handler = SafeHandler.getInstance().createHandler();

        buildUI();
    }

    public void buildUI() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void createWebView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout params are set explicitly just below.
        _webView = (WebViewTouch) inflater.inflate(R.layout.afdpreaderengine_webview, null);
        _webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        _webView.setLayoutElementEventWellRef(_gestureDetector);

        WebViewConfiguration.applyHTML5Configuration(_webView);
        // Zoom is turned off, so the user can't change the size that the injected viewport and
        // body width set.
        _webView.getSettings().setSupportZoom(false);
        _webView.setInitialScale(1);

        _webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                handler.cancel(); // Refuse resources with invalid SSL certificates
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
            	// The WebView is made visible once a page has finished loading.
            	_webView.setVisibility(VISIBLE);
            	super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description,
                    final String failingUrl) {
            	super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        _webView.setWebChromeClient(new WebChromeClient());
        _webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // setLayerType only exists from API level 11; below that the call is skipped.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            _webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        addView(_webView);
    }

    @Override
    public void onPreload() {
    	// Reports Loaded at once; the actual content is only loaded in onStart.
    	setLoadContentState(Status.LoadState.Loaded);
    }
    
    @Override
    public void onLoad() {
    	
    }

    @Override
    public void onStart() {

        /**
         * WebView
         */
        createWebView();
        // Configuration runs before the load is posted. The posted runnable checks for null
        // because onUnload may have destroyed the WebView before it runs.
        configureFromDescription();
        _handler.post(new Runnable() {

            @Override
            public void run() {
                if (_webView != null) {
                    loadFromDescription();
                }

            }
        });
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onUnload() {
        removeWebView();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void setFactorScale(double factor) {
        super.setFactorScale(factor);
        // Only re-renders when there is a description and some text. The style's scale follows the
        // parent scale, and displayText rebuilds the page with the new crop sizes.
        if (_layoutElementDescription != null && !TextUtils.isEmpty(_currentBodyText)) {
            if (_layoutElementDescription.getTextStyle() != null) {
                _layoutElementDescription.getTextStyle().setTextScale(_parentScale);
            }
            displayText(_currentBodyText);
        }
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }

    protected void configureFromDescription() {
        // Gestures on the WebView are enabled exactly when the description allows user
        // interaction.
        if (!_layoutElementDescription.isUserInteractionEnable()) {
            _webView.setGestureEnable(false);
        } else {
            _webView.setGestureEnable(true);
        }

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            _webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // set background color
        _webView.setBackgroundColor(_layoutElementDescription.getBackgroundColor());
    }

    protected void loadFromDescription() {
        // Nothing is loaded without an HTML template.
        if (_layoutElementDescription.getHTMLContentWithStyle() != null) {
            _currentBodyText = _layoutElementDescription.getContentText();

            String styleToInject = "";
            if (_layoutElementDescription.getTextStyle() != null) {
                styleToInject = _layoutElementDescription.getTextStyle().toHtmlStyleAttibute("");
            }
            // The text's own placeholder becomes the inline style attribute, or is removed when
            // there is no style.
            _currentBodyText = _currentBodyText.replace("--adfptextstylehtml--", styleToInject);

            String htmlContent = getHTMLContentWithStyleFromDescription(_currentBodyText);
            // When the raw content is empty, the WebView is only detached, not destroyed, and the
            // element shows the background colour itself. displayText re-attaches it.
            if (!TextUtils.isEmpty(_layoutElementDescription.getBrutContent())) {

                _webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

            } else {
                // if webView content is empty remove it and set
                // LayoutElement background to LEText backgroundColor
                removeView(_webView);
                setBackgroundColor(_layoutElementDescription.getBackgroundColor());
            }
        }
    }

    /**
     * The last body text, with style already injected, kept so setFactorScale can re-render it at
     * a new scale.
     */
    private String _currentBodyText;

    protected void removeWebView() {

        // Any exception thrown while tearing down is printed and swallowed.
        try {
            if (_webView != null) {
                _webView.stopLoading();
                removeView(_webView);
                _webView.destroy();
                // Nulling the field makes the posted load runnable and displayText skip the
                // destroyed view.
                _webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayText(final String text) {

        // Without a container parent or a live WebView, the text is dropped and _currentBodyText
        // keeps its old value.
        if (getLayoutContainerParent() != null && _webView != null) {
            _currentBodyText = text;
            String htmlContent = getHTMLContentWithStyleFromDescription(_currentBodyText);

            // Re-attaches the WebView if loadFromDescription detached it for empty content.
            if (_webView.getParent() == null) {
                addView(_webView);
            }
            _webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        }
    }

    /**
     * Method that return HTML content who contain behaviour and style used to resize the content and remove scrollbar
     * and tweak size of bottom, right, left and top border.
     * 
     * @param contentText the body text to insert
     * @return the HTML content with style, viewport and body text injected
     */
    public String getHTMLContentWithStyleFromDescription(final String contentText) {

        // Uses the container's screen-fit scale, or keeps the previous value (initially 1) when
        // there is no container.
        if (getLayoutContainerParent() != null)
            _scaleRef = getLayoutContainerParent().getScreenFitScale();

        // The page is sized in unscaled units. For example, a width of 600 with _parentScale 1.5
        // and _scaleRef 2 gives 600 / 1.5 / 2 = 200, truncated to int.
        int cropWidth = (int) (_bounds.size.width / _parentScale / _scaleRef);
        int cropHeight = (int) (_bounds.size.height / _parentScale / _scaleRef);

        String htmlContent = _layoutElementDescription.getHTMLContentWithStyle();
        String styleToInjectCSS = "";
        if (_layoutElementDescription.getTextStyle() != null) {
            styleToInjectCSS = _layoutElementDescription.getTextStyle().toCSSAttibute("");
        }
        htmlContent = htmlContent.replace("--adfptextstylecss--", styleToInjectCSS);

        htmlContent = htmlContent.replace("--afdpaddviewport--", "<meta name=\"viewport\" content=\"width=" + cropWidth
                + "\" />");
        // Margins grow with the parent scale. At _parentScale 1.5 this gives left 3.0px, right
        // 18.0px and bottom 3.0px; the top margin is always 0.
        htmlContent = htmlContent.replace("--afdpbodystyle--", "width:" + cropWidth + "px;" + "height:" + cropHeight
                + "px;" + "margin-left:" + 2.0 * _parentScale + "px;" + "margin-top:0px;"
                + "margin-right:" + 12.0 * _parentScale + "px;" + "margin-bottom:" + 2.0 * _parentScale + "px;");
        // The body text is inserted last, so any placeholder-like text inside it isn't replaced by
        // the earlier substitutions.
        htmlContent = htmlContent.replace("--afdpbodytext--", contentText);

        return htmlContent;
    }

    @Override
    protected long onComputeMemorySize() {
        return 0;
    }

    /**
     * Only "setText" is handled; other action names are ignored. Parsing is posted to the handler,
     * and the parser calls executeGenericParserResult on this element.
     */
    public void executeGenAction(final AveGenAction genericAction) {
        // SetText
        if (genericAction.getActionName().equals("setText")) {

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    GenActionDataParser genericActionParser = new GenActionDataParser(genericAction);
                    genericActionParser.setIGenActionExecutor(LEText.this);
                    genericActionParser.execute();
                }
            };
            _handler.post(runnable);
        }
    }

    @Override
    public void executeGenAction(final View Sender, final AveGenAction genericAction) {
        executeGenAction(genericAction);
    }

    @Override
    public void executeGenericParserResult(final AveGenAction genericAction, final List<Map<String, String>> actionData) {

        // SetText
        if (genericAction.getActionName().equals("setText") && (actionData != null) && (actionData.size() > 0)) {
            Map<String, String> firstElementMap = actionData.get(0);

            if ((firstElementMap != null) && (firstElementMap.size() > 0) && (firstElementMap.get("text") != null)) {
                displayText(firstElementMap.get("text"));
            }
        }
    }

}
