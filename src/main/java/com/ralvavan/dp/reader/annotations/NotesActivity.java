/*
 * Hosts the notes screen as a dimmed, dialog-sized window that switches between the notes list and
 * a single note's details. Its inputs come from a five-element array stored in
 * ActivityExtraReference for this class: manager, page reference, mode, annotation and metadata.
 * LISTING_NOTES starts on AnnotationsFragment and opens AnnotationDetailsFragment through the back
 * stack on a tap or the create action; any other mode opens the details directly. The activity
 * keeps the current details fragment so that the cancel action can stop its save on destruction.
 */
package com.ralvavan.dp.reader.annotations;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;

public class NotesActivity extends AppCompatActivity implements AnnotationsFragment.OnFragmentInteractionListener {
    /**
     * Mode values are read from the third extra, and any value other than LISTING_NOTES behaves
     * like CREATE_NOTE.
     */
    public static final int LISTING_NOTES = 1;
    public static final int CREATE_NOTE = 0;

    protected AnnotationsManager _manager;
    protected String _currentPageReference;
    protected int _mode;
    protected AnnotationDetailsFragment _detailsFragment;
    private String _metadata;




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Dims the content behind at half strength, set below, so that this window reads as a
        // dialog.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams params = getWindow().getAttributes();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x - Pixels.convertDipsToPixels(20);
        int height = size.y - Pixels.convertDipsToPixels(20);

        int pxw = Pixels.convertDipsToPixels(480);
        int pxh = Pixels.convertDipsToPixels(550);

        // Each side uses 480 by 550 dp unless that size reaches the display minus a 20 dp margin
        // or the device is a phone, in which case it fills the screen. For example, on a 1080 px
        // tall display where the margin converts to 40 px, the limit is 1040 px; if 550 dp
        // converts to 1100 px, then 1100 >= 1040 and the height becomes MATCH_PARENT.
        pxh = (pxh >= height || DeviceUtils.isPhone(this)) ? ActionBar.LayoutParams.MATCH_PARENT : pxh;
        params.height = pxh;

        pxw = (pxw >= width || DeviceUtils.isPhone(this)) ? ActionBar.LayoutParams.MATCH_PARENT : pxw;
        params.width = pxw;

        params.alpha = 1.0f;
        params.dimAmount = 0.5f;

        IAnnotation annotation = null;
        Object[] params2 = ActivityExtraReference.getInstance().getExtras(NotesActivity.class);
        // Extras are taken only when exactly five are present; otherwise the fields stay null and
        // _mode stays 0, which is CREATE_NOTE.
        if (params2 != null && params2.length == 5) {
            _manager = (AnnotationsManager) params2[0];
            _currentPageReference = (String) params2[1];
            _mode = (Integer) params2[2];
            annotation = (IAnnotation) params2[3];
            _metadata = (String) params2[4];
        }


        super.onCreate(savedInstanceState);


        setContentView(R.layout.afdpreader_activity_notes);

        // A fragment is added only on a fresh start; after recreation the fragment manager
        // restores the shown fragment itself.
        if (savedInstanceState == null) {

            AnnotationsFragment listingFragment = AnnotationsFragment.newInstance();
            listingFragment.setAnnotationsManager(_manager);
            listingFragment.setCurrentPage(_currentPageReference);

            if (_mode == LISTING_NOTES) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.annotations_fragment_container, listingFragment)
                        .commit();
            } else {
                showDetailsView(annotation);

            }
        } else if (getFragmentManager().findFragmentById(R.id.annotations_fragment_container) instanceof AnnotationDetailsFragment) {
            // Recovers the restored details fragment so that the cancel action can still reach it.
            _detailsFragment = (AnnotationDetailsFragment) getFragmentManager().findFragmentById(R.id.annotations_fragment_container);
        }

        getSupportActionBar().setIcon(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A transparent icon keeps the action bar from showing an icon next to the up arrow.
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_reader));
    }

    @Override
    public void onFragmentInteraction(IAnnotation annotation) {
        showDetailsView(annotation);
    }

    /**
     * Configures a new details fragment through its setters before committing, so it has its
     * annotation when its view is created; a null annotation makes it create a note when it is
     * saved.
     */
    private void showDetailsView(IAnnotation annotation) {
        _detailsFragment = AnnotationDetailsFragment.newInstance();
        _detailsFragment.setCurrentPage(_currentPageReference);
        _detailsFragment.setMetadata(_metadata);
        _detailsFragment.setAnnotationsManager(_manager);
        _detailsFragment.setAnnotation(annotation);

        getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_list_of_notes));

        // Added to the back stack so that back returns to the previous fragment with the reverse
        // slide animations.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.fragment_slide_left_enter,
                        R.animator.fragment_slide_left_exit,
                        R.animator.fragment_slide_right_enter,
                        R.animator.fragment_slide_right_exit)
                .addToBackStack(null)
                .replace(R.id.annotations_fragment_container,
                        _detailsFragment)
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_create) {
            // Opens an empty details view; the note is created when that fragment is destroyed.
            showDetailsView(null);
        } else if (item.getItemId() == R.id.action_cancel) {

            // Flags the details fragment before finishing, so that its onDestroy skips saving.
            _detailsFragment.onCancelRequested();

            finish();
        }
        else
            return super.onOptionsItemSelected(item);
        return true;
    }


    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Nothing is hidden when no view holds focus.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }


    @Override
    public void onBackPressed() {
        hideKeyboard();
        getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_reader));

        // In listing mode with a stacked entry, back pops the details fragment, whose destruction
        // saves the note, and returns to the list. Otherwise the activity finishes, which destroys
        // any details fragment and so saves it unless it was cancelled.
        if (getFragmentManager().getBackStackEntryCount() > 0 && _mode == LISTING_NOTES) {
            getFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }

}
