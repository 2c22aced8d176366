/*
 * Stand-in for GreenDroid's greendroid.widget.PagedAdapter (the project uses a modified fork that
 * no registry serves). Written from its caller (AFCellsHorizontalPager.CellsPageAdapter): an
 * adapter giving one view per page of a PagedView.
 */
package greendroid.widget;

import android.widget.BaseAdapter;

public abstract class PagedAdapter extends BaseAdapter {
}
