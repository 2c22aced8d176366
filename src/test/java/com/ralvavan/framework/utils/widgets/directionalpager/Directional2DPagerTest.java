package com.ralvavan.framework.utils.widgets.directionalpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Directional2DPagerTest {

    private Directional2DPager _pager;
    private int _lastPosition = -1;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        _pager = new Directional2DPager(activity);
        // 1000 x 400: columns of 250 px with 10 px between them, rows of 200 px.
        _pager.setCellRatio(0.25f);
        _pager.setCellSpacing(10);
        _pager.enableSnap(true);
        _pager.enableCentering(true);
        _pager.setOrientation(DirectionalPager.Orientation.HORIZONTAL, false, false);
        _pager.setChildrenCellRatio(0.5f);
        _pager.setAdapter(new Directional2DPager.BaseAdapter2D() {
            @Override
            public View getView(int column, int row, View convertView, ViewGroup parent) {
                TextView view = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
                view.setText(column + "," + row);
                return view;
            }

            @Override
            public int getColumnCount() {
                return 40;
            }

            @Override
            public int getRowCount(int column) {
                return 3;
            }
        });
        _pager.setOnScrollChangeListener(new DirectionalPager.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int currentPosition, int offset, DirectionalPager pager) {
                _lastPosition = currentPosition;
            }
        });
        activity.setContentView(_pager, new ViewGroup.LayoutParams(1000, 400));
        ShadowLooper.idleMainLooper();
    }

    private DirectionalPager centredColumn() {
        int centre = _pager.getScrollX() + _pager.getWidth() / 2;
        for (int i = 0; i < _pager.getChildCount(); i++) {
            View column = _pager.getChildAt(i);
            if (column.getLeft() <= centre && column.getRight() >= centre)
                return (DirectionalPager) column;
        }
        return null;
    }

    @Test
    public void scrollTo2DPositionCentresTheColumnAndScrollsItsRows() {
        assertEquals(-375, _pager.getMeasuredMinimumScroll());
        _pager.scrollTo2DPosition(20, 2);
        assertEquals(20, _lastPosition);
        assertEquals(20 * 260 - 375, _pager.getScrollX());
        // Only the columns in sight are children.
        assertEquals(5, _pager.getChildCount());
        DirectionalPager column = centredColumn();
        assertNotNull(column);
        assertEquals("20,1", ((TextView) column.getChildAt(0)).getText().toString());

        // Recycled column pagers take the new column and keep the requested row after layout.
        _pager.scrollTo2DPosition(5, 1);
        _pager.requestLayout();
        ShadowLooper.idleMainLooper();
        column = centredColumn();
        assertEquals(200, column.getScrollY());
        assertEquals(5, _lastPosition);
        assertEquals(5 * 260, _pager.getScrollOffsetFromPosition(5));
    }

    @Test
    public void aDragSnapsOnAColumn() {
        long time = SystemClock.uptimeMillis();
        _pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 500, 200, 0));
        for (int i = 1; i <= 10; i++)
            _pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, MotionEvent.ACTION_MOVE, 500 - i * 30, 200, 0));
        _pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 550, MotionEvent.ACTION_UP, 200, 200, 0));
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            _pager.computeScroll();
        }
        assertEquals(0, (_pager.getScrollX() - _pager.getMeasuredMinimumScroll()) % 260);
        assertEquals(_lastPosition, (_pager.getScrollX() - _pager.getMeasuredMinimumScroll()) / 260);
    }
}
