/*
 * Shows the annotations and notes of an AnnotationsManager in a small dimmed window of 300 by 300
 * dips with an action bar. The manager is not passed by intent: onCreate fetches it from
 * ActivityExtraReference under this class, so a caller must store it there before starting the
 * activity. A multi-choice listener counts checked rows and shows the count as the action mode
 * title, and the delete action closes the mode.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.adapter.AFGenAdapter;

public class NotesActivity extends Activity
{
    private ListView _listView;
    private AnnotationsManager _annotationsManager;

    /**
     * The options menu reuses the same contextual menu resource as the action mode.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.multi_selection_contextual_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        _annotationsManager = (AnnotationsManager) ActivityExtraReference.getInstance().getExtra(NotesActivity.class);


        // Both sides are 300 dips converted to pixels, and dimAmount 0.5 darkens what lies behind
        // the window by half.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = Pixels.convertDipsToPixels(300);
        params.width = Pixels.convertDipsToPixels(300);
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;

        getActionBar().show();

        getWindow().setAttributes(params);

        this.setTitle("Notes");

        View view = getLayoutInflater().inflate(R.layout.afdpreader_gen_list_view, null);
        setContentView(view);
        _listView = (ListView) view.findViewById(R.id.gen_recycler_view);

        // Rows come from getAnnotationsAndNotes, each rendered by AnnotationItemView.
        AFGenAdapter<IAnnotation> annotAdpater = new AFGenAdapter<>(this, _annotationsManager.getAnnotationsAndNotes(), AnnotationItemView.class);

        _listView.setAdapter(annotAdpater);

        _listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener(){

            // number of currently checked items
            private int nr = 0;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Each new action mode starts counting from zero.
                nr = 0;

                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.multi_selection_contextual_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {}

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if(item.getItemId() == R.id.item_delete)
                {
                    // The counter resets before the mode finishes; the method returns false for
                    // every item, delete included.
                    nr = 0;
                    mode.finish();
                }
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if(checked){
                    nr++;
                } else {
                    nr--;
                }

                mode.setTitle("" +nr+" selected");
            }
        });

    }
}
