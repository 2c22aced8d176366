/*
 * Wraps a reading-motion detector bar view as a glasspane bar docked at the bottom of the screen.
 * initView builds the view only once, makes the reader activity's guided navigation controller its
 * listener, and sizes it from the document's menu bar; later calls return the same view. The
 * controller then drives the bar through the DetectorBarListener methods. Showing or hiding it
 * asks the glasspane to switch its desired group to 10 or to -1.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.GuidedNavigationController;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.framework.utils.view.Pixels;

/**
 * Detector bar showing what is detected by the reading motion.
 */
public class OldReadingMotionDetectorBar extends Glasspane.GlasspaneBar implements GuidedNavigationController.DetectorBarListener {

  protected RMDetectorBar _detectorBar;

  protected boolean _RTL = false;

  protected GuidedNavigationController _controller;

  protected AVEDocument _document;

  public OldReadingMotionDetectorBar(Glasspane glassPane) {
    // The value 10 here is the same group number that showDetectorGuidedNavBar requests from the
    // glasspane.
    super(glassPane, 10, 10);
  }

  @Override
  public View initView(final Context context, String itemId, AVEDocument doc, ReaderView readerView) {
    if (_detectorBar == null) {
      _RTL = doc.isRightToLeftMode();
      _document = doc;
      // The context is cast to ReaderActivity, so initView works only when called with that
      // activity; any other context throws ClassCastException.
      _controller = ((ReaderActivity) context).getReaderGuidedNavigation();
      _detectorBar = new RMDetectorBar(context, doc.isRightToLeftMode()) {

        {
          // This instance initializer runs inside the anonymous subclass's constructor, after
          // _controller was set above, so the controller is the listener from creation on.
          setOnRMDetectorBarListener(OldReadingMotionDetectorBar.this._controller);
        }

        @Override protected void onAttachedToWindow() {
          // The override calls superclassOnAttachedToWindow instead of super.onAttachedToWindow,
          // so RMDetectorBar's own attach logic is not run.
          super.superclassOnAttachedToWindow();
        }
      };

      //create the layout
      int barHeight = 44;
      // The height defaults to 44 dp and is replaced by the menu bar's height only when the
      // document has a menu bar.
      if (doc.getMenuBar() != null) {
        barHeight = doc.getMenuBar().getHeight();
      }
      int height = Pixels.convertDipsToPixels(barHeight);
      // The height is handed over as an EXACTLY measure spec, and Position.BOTTOM docks the bar at
      // the bottom.
      _detectorBar.setLayoutParams(new GlasspaneLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
        GlasspaneLayout.LayoutParams.Position.BOTTOM));
    }

    return _detectorBar;
  }

  @Override
  public View getView() {
    return _detectorBar;
  }

  /**********
   * Events *
   */

  @Override
  public void onNewDocumentPosition(int articleIdx, int pageIdx) {
  }

  @Override
  public void setDetectorBarListener(RMDetectorBar.OnRMDetectorBarListener rmNavigationBarListener) {
    // This dereferences _detectorBar, so initView must have run first or a NullPointerException
    // follows.
    _detectorBar.setOnRMDetectorBarListener(rmNavigationBarListener);
  }

  @Override
  public View getRMDetectorBar() {
    return _detectorBar;
  }

  @Override
  public void showDetectorGuidedNavBar(boolean show) {
    // true selects group 10, which is this bar's group; false passes -1.
    getGlasspane().setDesiredGroup(show ? 10 : -1);
  }
}
