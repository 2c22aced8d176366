/*
 * Wraps the reading-motion navigation bar as a glasspane bar docked at the bottom. initView
 * creates the RMNavigationBar only once, takes the guided navigation controller from the
 * ReaderActivity context, registers it as the bar's listener, and sizes the bar from the
 * document's menu bar or 44 dp. The controller then calls the NavigationBarListener methods to
 * swap the listener, to enable or disable the previous, next, zoom and reflow buttons, and to show
 * or hide the bar. Hiding and showing work by asking the glasspane to switch its desired group to
 * 11 or to -1. All of these methods need initView to have run first.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.GuidedNavigationController;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.framework.utils.view.Pixels;

/**
 * Navigation bar of the reading motion.
 */
public class OldReadingMotionNavBar extends Glasspane.GlasspaneBar implements GuidedNavigationController.NavigationBarListener {

  protected RMNavigationBar _navBar;

  protected boolean _RTL = false;

  protected GuidedNavigationController _controller;

  protected AVEDocument _document;

  public OldReadingMotionNavBar(Glasspane glassPane) {
    // The value 11 here matches the group number requested in showGuidedNavBar.
    super(glassPane, 11, 11);
  }

  @Override
  public View initView(final Context context, String itemId, AVEDocument doc, ReaderView readerView) {
    if (_navBar == null) {
      _RTL = doc.isRightToLeftMode();
      _document = doc;
      // The cast requires the context to be the ReaderActivity; any other context throws
      // ClassCastException.
      _controller = ((ReaderActivity) context).getReaderGuidedNavigation();
      _navBar = new RMNavigationBar(context, doc.isRightToLeftMode()) {

        {
          // Runs in the anonymous subclass's constructor, after _controller is assigned, so the
          // controller receives bar events from the start.
          setOnRMNavigationBarListener(OldReadingMotionNavBar.this._controller);
        }

        @Override protected void onAttachedToWindow() {
          // Bypasses RMNavigationBar's own onAttachedToWindow by calling
          // superclassOnAttachedToWindow.
          super.superclassOnAttachedToWindow();
        }
      };

      //create the layout
      int barHeight = 44;
      // Falls back to 44 dp unless the document provides a menu bar, whose height is then used.
      if (doc.getMenuBar() != null) {
        barHeight = doc.getMenuBar().getHeight();
      }
      int height = Pixels.convertDipsToPixels(barHeight);
      // The pixel height is passed as an EXACTLY measure spec, so the layout gives the bar exactly
      // that height at the bottom.
      _navBar.setLayoutParams(new GlasspaneLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
        GlasspaneLayout.LayoutParams.Position.BOTTOM));
    }

    return _navBar;
  }

  @Override
  public View getView() {
    return _navBar;
  }

  /**********
   * Events *
   */

  @Override
  public void onNewDocumentPosition(int articleIdx, int pageIdx) {
  }

  @Override
  public void setNavigationBarListener(RMNavigationBar.OnRMNavigationBarListener rmNavigationBarListener) {
    // Replaces the controller set at construction; _navBar must already exist.
    _navBar.setOnRMNavigationBarListener(rmNavigationBarListener);
  }

  @Override
  public View getRMNavigationBar() {
    return _navBar;
  }

  @Override
  public void showGuidedNavBar(boolean show) {
    // true requests group 11, this bar's group; false passes -1.
    getGlasspane().setDesiredGroup(show ? 11 : -1);
  }

  @Override
  public void setPreviousRMButtonEnabled(boolean availablePrevious) {
    // Each of these setters forwards one flag to the matching button of _navBar, so each one
    // throws if initView has not yet built the bar.
    _navBar.enableGoToPreviousRMButton(availablePrevious);
  }

  @Override
  public void setNextRMButtonEnabled(boolean availableNext) {
    _navBar.enableGoToNextRMButton(availableNext);
  }

  @Override
  public void setDecreaseZoomRMButtonEnabled(boolean availableDecreaseZoom) {
    _navBar.enableDecreaseZoomRMButton(availableDecreaseZoom);
  }

  @Override
  public void setIncreaseZoomRMButtonEnabled(boolean availableIncreaseZoom) {
    _navBar.enableIncreaseZoomRMButton(availableIncreaseZoom);
  }

  @Override
  public void setReflowButtonEnabled(boolean enabled) {
    _navBar.enableGoToReflowButton(enabled);
  }
}
