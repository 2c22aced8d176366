package com.ralvavan.framework.utils.widgets.treelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreeListViewTest {

    static class Entry {
        final String _name;
        final List<Entry> _children;

        Entry(String name, Entry... children) {
            _name = name;
            _children = new ArrayList<Entry>(Arrays.asList(children));
        }
    }

    static class EntryAdapter extends BaseTreeAdapter<Entry> {
        EntryAdapter(Context context, List<Entry> items, int depth) {
            super(context, items, depth);
        }

        @Override
        public BaseTreeAdapter<Entry> abstractGetChildAdapter(int childPosition, int childDepth) {
            return new EntryAdapter(_context, _boundItems.get(childPosition)._children, childDepth);
        }

        @Override
        public View abstractGetView(int normalizedPosition, int absolutePosition, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView : new TextView(_context);
            view.setText(_boundItems.get(absolutePosition)._name + "/" + _depth);
            return view;
        }
    }

    @Test
    public void clicksExpandAndCollapseNestedLevels() {
        Context context = RuntimeEnvironment.getApplication();
        TreeListView list = new TreeListView(context);
        list.setTreeAdapter(new EntryAdapter(context, Arrays.asList(new Entry("a", new Entry("a1"), new Entry("a2", new Entry("a21"))), new Entry("b")), 0));
        TreeGlueAdapter glue = (TreeGlueAdapter) list.getAdapter();
        assertEquals(2, glue.getCount());

        list.performItemClick(null, 0, 0);
        assertTrue(glue.isExpanded(0));
        assertEquals(4, glue.getCount());
        list.performItemClick(null, 2, 0);
        assertEquals("a21", ((Entry) glue.getItem(3))._name);
        assertEquals("a21/2", ((TextView) glue.getView(3, null, list)).getText().toString());

        // Collapsing a level hides its expanded descendants too.
        list.performItemClick(null, 0, 0);
        assertFalse(glue.isExpanded(0));
        assertEquals(2, glue.getCount());
        assertEquals("b", ((Entry) glue.getItem(1))._name);

        // A leaf does not expand.
        list.performItemClick(null, 1, 0);
        assertFalse(glue.isExpanded(1));
        assertEquals(2, glue.getCount());
    }
}
