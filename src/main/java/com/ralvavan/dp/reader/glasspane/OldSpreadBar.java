/*
 * Builds and manages the spread bar, a browse bar docked at the bottom of the glasspane. initView
 * creates it once from the document's best layout, with its height taken from the layout's browse
 * bar description or 44 dp. The reader activity is made its browse listener. Position changes pass
 * the article index to the bar. The first fade-in forces one extra layout pass.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.framework.utils.view.Pixels;

/**
 * Role : Manages the SpreadBar Component
 */
@Deprecated
public class OldSpreadBar extends Glasspane.GlasspaneBar {

  protected SpreadBar _spreadBar;

  protected boolean _firstBoot;

  public OldSpreadBar(Glasspane glassPane) {
    // Passes 2 and 0 to the GlasspaneBar constructor, as the other bars pass their own numbers.
    super(glassPane, 2, 0);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View initView(Context context, String sourcePath, final AVEDocument doc, ReaderView readerView) {
    if (_spreadBar == null) {
      // The browse bar of the best layout is cast to SpreadBarDescription, so another description
      // type throws ClassCastException; a null description is allowed.
      SpreadBarDescription desc = (SpreadBarDescription) doc.getBestLayout(context).getBrowseBar();

      // Construct the browsebar
      _spreadBar = new SpreadBar(context, doc, desc, doc.isRightToLeftMode()) {
        @Override protected void onAttachedToWindow() {
          // Skips SpreadBar's own onAttachedToWindow in favour of superclassOnAttachedToWindow.
          super.superclassOnAttachedToWindow();
        }
      };

      //create the layout
      int barHeight = 44;
      // With no description the height stays at 44 dp.
      if (desc != null) {
        barHeight = desc.getHeight();
      }
      int height = Pixels.convertDipsToPixels(barHeight);
      _spreadBar.setLayoutParams(new GlasspaneLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
          GlasspaneLayout.LayoutParams.Position.BOTTOM));

      //enable the navigation
      _spreadBar.setBrowseBarListener((ReaderActivity) context);
    }

    return _spreadBar;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public View getView() {
    return _spreadBar;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onNewDocumentPosition(int articleIdx, int pageIdx) {
    // Only the article index reaches the bar; pageIdx is not passed on.
    _spreadBar.isAtArticle(articleIdx);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onFadeIn(boolean isAnim) {
    super.onFadeIn(isAnim);

    // _firstBoot starts false, so only the first fade-in requests a layout of the spread bar and
    // then sets the flag, and later fade-ins skip it.
    if (!_firstBoot) {
      _spreadBar.requestLayout();
      _firstBoot = true;
    }
  }

}
