/*
 * Drives one comic's product screen. updateForItem starts LoadProductThread, whose result fills
 * the layout in updateUIFromComic; that method then starts the related-products load and a web
 * refresh of the summary. Clicks on the layout's views are sent by their string tag to the
 * preview, read and download flows, to artist or publisher overlays, rating, sharing, archiving
 * and a payment-mode dialog. The loading spinner is hidden only when three flags agree:
 * application ready, related data ready, and the first forced pause over. Download and account
 * callbacks call checkProduct on the UI thread to redraw the button states.
 */
package com.ralvavan.avecomics.phone.store.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.AFConvertTool;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBArtist;
import com.ralvavan.avecomics.dal.database.model.AFDBComic;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.dal.database.model.AFItemTagged;
import com.ralvavan.avecomics.dal.facebook.AFFacebookController;
import com.ralvavan.avecomics.dal.inapp.InAppValidatorFactory;
import com.ralvavan.avecomics.dal.web.AFDownloadingRunnable;
import com.ralvavan.avecomics.dal.web.AFDownloadingService;
import com.ralvavan.avecomics.dal.web.AFPHPAdapter;
import com.ralvavan.avecomics.dal.web.AFPurchaseManager;
import com.ralvavan.avecomics.dal.webservices.AFWSResponseRalvavan;
import com.ralvavan.avecomics.dal.webservices.AFXMLProductDetailsHandler;
import com.ralvavan.avecomics.phone.AFBaseActivity;
import com.ralvavan.avecomics.phone.AFDialogManager;
import com.ralvavan.avecomics.phone.activities.AFAvePointsActivity;
import com.ralvavan.avecomics.phone.notifications.DownloadNotificationManager;
import com.ralvavan.avecomics.phone.store.categories.AFCategoriesActivity;
import com.ralvavan.avecomics.phone.store.products.AFProductsController;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.glLibrary.R;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playerscreen.PlayerScreenActivity;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.StringUtils;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.List;

/**
 * Controller for AFProductActivity.
 */
public class AFProductController implements View.OnClickListener, AdapterView.OnItemClickListener,
        AFAccountManager.AFAccountListener, AFDownloadingRunnable.AFDownloadRunnableListener,
        AFDialogManager.AFRatingDialogListener, AFProductsShortcutView.OnRemoveViewListener,
        AFProductsController.OnProductClick {

    /**
     * Cast to Activity and AFBaseActivity throughout to start activities, post to the UI thread
     * and build dialogs, so it must be an activity of that type.
     */
    private Context _context;

    /**
     * Handle kept so sendDBRequest can skip starting a second load while one is still RUNNING.
     */
    private LoadProductThread _loadProductThread;
    /**
     * Guarded the same way in sendRelatedProductsDBRequest.
     */
    private LoadRelatedProductsThread _loadRelatedProductsThread;
    /**
     * Unlike the two load tasks, a new instance is started on every updateUIFromComic call without
     * checking the previous one.
     */
    private UpdateProductThread _updateProductThread;

    private AFProductLayout _productLayout;
    /**
     * Created anew on each startProductsActivity call, so it stays null until the first artist or
     * publisher link is clicked.
     */
    private AFProductsShortcutView _productsShortcutView;

    /**
     * Null until LoadProductThread returns a comic; onClick does nothing but log while it is null.
     */
    private AFDBComic _comic;

    /**
     * Indexed by onItemClick as list position minus one; replaced by an empty list in
     * updateForItem and by the task result in updateRelatedProducts.
     */
    private List<AFDBComicLight> _relatedProducts;

    /**
     * Its tag value is the comic ID loaded by sendDBRequest; its section and criterion are copied
     * into next and previous tome navigation.
     */
    private AFItemTagged _itemtTagged;

    private AFStoreDataManager _dataManager;

    private FrameLayout _rootView;

    /**
     * Set by notifyApplicationReady; with _isDataReady and _isForcedPause it decides when the
     * spinner may be hidden.
     */
    private boolean _isApplicationReady;
    /**
     * Set only by updateRelatedProducts, after the related list has been drawn.
     */
    private boolean _isDataReady;
    /**
     * True while an artist or publisher overlay is attached to the root view.
     */
    private boolean _isActivatedProductsShortcut;

    /**
     * True from construction until unlockDisableWaiting runs one second after updateForItem; while
     * true, neither updateRelatedProducts nor notifyApplicationReady hides the spinner.
     */
    private boolean _isForcedPause;
    private Handler _handler;
    /**
     * Clears the forced pause once. If both other flags were already set during the pause, nothing
     * else would hide the spinner, so this runnable hides it here.
     */
    private Runnable unlockDisableWaiting = new Runnable() {

        @Override
        public void run() {
            if (_isForcedPause) {
                _isForcedPause = false;
                if (_isApplicationReady && _isDataReady && _productLayout != null) {
                    _productLayout.disableWaiting();
                }
            }
        }
    };

    /**
     * Default constructor
     *
     * @param context
     * @param dataManager
     */
    public AFProductController(Context context, AFStoreDataManager dataManager) {
        // Both readiness flags start false and the forced pause starts true, so the spinner stays
        // up until data, app and the one-second delay have all completed.
        _context = context;
        _dataManager = dataManager;

        _isApplicationReady = false;
        _isDataReady = false;
        _isActivatedProductsShortcut = false;

        // Just display loading when running the first time
        _isForcedPause = true;
        // A Handler built with no looper argument binds to the calling thread's looper, so the
        // delayed runnable runs on the thread that built this controller.
        _handler = new Handler();
    }

    public void updateForItem(AFItemTagged item) {
        // setView must already have been called, since the layout is used right below.
        _itemtTagged = item;

        // since we change the item, the related products are reset
        this._relatedProducts = new ArrayList<AFDBComicLight>();

        /* Display a purpose data initialization */
        _productLayout.initializeData();

        // Disable the loading only if we are still in the first loading (just after the app is started)
        _handler.removeCallbacks(unlockDisableWaiting);
        // Removing before posting restarts the delay rather than queuing a second run. Calls at 0
        // ms and 400 ms give one run at about 1400 ms.
        _handler.postDelayed(unlockDisableWaiting, 1000);

        // Launch the thread that load data
        sendDBRequest();
    }

    public boolean isActivatedProductsShortcut() {
        return _isActivatedProductsShortcut;
    }

    /**
     * Detach Products Shortcut
     */
    public void detachProductsShortcut() {
        // The flag is cleared before removal, so a second call does nothing.
        if (this.isActivatedProductsShortcut()) {
            this._isActivatedProductsShortcut = false;
            _productsShortcutView.removeMe();
        }
    }

    /**
     * Set the product layout object.
     *
     * @param productLayout
     */
    public void setView(AFProductLayout productLayout) {
        // Must precede updateForItem, which calls initializeData on this layout straight away.
        _productLayout = productLayout;
    }

    /**
     * Set root view
     *
     * @param rootView
     */
    public void setRootView(FrameLayout rootView) {
        // Must precede startProductsActivity, which adds the overlay to this view.
        _rootView = rootView;
    }

    /**
     * We ask to the data manager to handle a DB request on a separate thread. Called by updateForItem.
     */
    public void sendDBRequest() {
        // A request made while a load is running is dropped, not queued; the running task keeps
        // the tag value it was started with.
        if (_loadProductThread == null || _loadProductThread.getStatus() != AsyncTask.Status.RUNNING) {
            _loadProductThread = new LoadProductThread(_context, _dataManager);
            // The tag value is passed as the single parameter and read as a comic ID in
            // doInBackground.
            _loadProductThread.execute(_itemtTagged.getTagValue());
        }
    }

    /**
     * Ask to the data manager to get related products to the current comic.
     *
     */
    public void sendRelatedProductsDBRequest() {
        // Same drop-while-running rule as sendDBRequest.
        if (_loadRelatedProductsThread == null || _loadRelatedProductsThread.getStatus() != AsyncTask.Status.RUNNING) {
            // Thread that get related products to the current comic
            _loadRelatedProductsThread = new LoadRelatedProductsThread(_dataManager);
            // Needs _comic to be set; it is called only from updateUIFromComic after its null
            // check.
            _loadRelatedProductsThread.execute(_comic.getComicID());
        }
    }

    /**
     * Update the user interface from a AFDBComic
     *
     * @param comic
     */
    public void updateUIFromComic(AFDBComic comic) {

        // A null comic finishes the activity. Otherwise the sheet, retail block, personal rating,
        // navigation and button states are filled in that order, and then the related-products
        // task and the web update task start.
        _comic = comic;
        if (_comic != null) {
            // The cover path is resolved through the context; the artists line is joined with ",
            // ".
            String coverUrl = _comic.getCoverDefaultPath(_context);
            String title = _comic.getTitle();
            String authors = _comic.getAllArtists(", ");
            String editors = _comic.getPublisherName();
            // The language record is looked up by the comic's language ID and read without a null
            // check.
            String language = AFAppUtils.getStoreDataManager(_context).getLanguageForID(_comic.getLanguageID()).getName();
            float rating = _comic.getRating();
            String nbrPages = String.valueOf(_comic.getNbrPages());
            // The free label is the default price; any nonzero localized price replaces it below.
            String price = _context.getResources().getString(R.string.avecomics_phone_free);
            if (_comic.getLocalizedPrice() != 0) {
                // The price is formatted by StringUtils.format2digit and followed by the store's
                // currency symbol.
                price = StringUtils.format2digit(_comic.getLocalizedPrice()) + AFAppUtils.getStoreDataManager(_context).getCurrencySymbol();
            }

            String ptsAveComics = _comic.getPointsAveComics();
            String summary = _comic.getSummary();
            // Counts as downloaded only for a logged-in user who has either the anime or the
            // screen version stored under their login.
            boolean isDownloaded = false;
            if (AFAccountManager.isLogged()) {
                String login = AFAccountManager.getInstance().getUserAccount().getEmail();
                if (_comic.isDownloadedAVEAnime(login) || _comic.isDownloadedAVEScreen(login)){
                    isDownloaded = true;
                }
            }

            // The free-price flag is passed separately from the price text, so the layout can
            // treat free comics on its own terms.
            _productLayout.updateSheetUI(coverUrl, title, authors, editors, language, nbrPages, price, ptsAveComics,
                    rating, summary, isDownloaded, _comic.isFreePrice());

            List<AFDBArtist> artists = _comic.getArtists();
            String publishers = _comic.getPublisherName();
            String copyright = _comic.getCopyright();

            _productLayout.updateRetailUI(artists, publishers, copyright);

            // The personal rating is read from the local store by comic ID and the current
            // account's email.
            int userrating = _dataManager.getPersonalRatingForComic(_comic.getComicID(), AFAccountManager.getInstance()
                    .getUserAccount().getEmail());
            _productLayout.updateRetailRating(userrating);

            // Both checks read the just-assigned _comic, so they must run after the assignment
            // above.
            checkCollectionNavigation();
            checkProduct();

            // Related products need the comic ID, so they can only be requested once the comic is
            // known.
            sendRelatedProductsDBRequest();

            // Thread that update comic
            _updateProductThread = new UpdateProductThread(_context, _dataManager);
            // The same comic object is handed to the web update task, which returns a fresh copy
            // from the database.
            _updateProductThread.execute(comic);

        } else {
            ((Activity) _context).finish();
        }
    }

    /**
     * Update the user interface with no comic
     *
     */
    public void updateUIFromNoComic() {
        // Used when no comic matches the tagged item: the spinner is hidden and an empty state is
        // shown.
        _productLayout.disableWaitingAndNothing();
    }

    /**
     * Update only summary
     *
     * @param updatedComic
     */
    public void updateUIFromUpdatedComic(AFDBComic updatedComic) {

        // The refreshed comic replaces _comic, so later clicks use its updated fields; only the
        // summary is redrawn.
        _comic = updatedComic;
        if (_comic != null) {
            _productLayout.updateSheetSummary(updatedComic.getSummary());
        }
    }

    /**
     * Enable or disable collection navigation
     */
    public void checkCollectionNavigation() {
        // The neighbor ID may be null or the literal text "null"; both disable the matching arrow.
        if (_comic.getPreviousComicID() == null || _comic.getPreviousComicID().equals("null")) {
            _productLayout.disableCollectionPreviousButton();
        } else {
            _productLayout.enableCollectionPreviousButton();
        }

        if (_comic.getFollowComicID() == null || _comic.getFollowComicID().equals("null")) {
            _productLayout.disableCollectionNextButton();
        } else {
            _productLayout.enableCollectionNextButton();
        }
    }

    /**
     * Check product status
     */
    public void checkProduct() {
        // Purchased comics, which need a login, get read or download plus archive actions. Other
        // comics get preview handling and either buy or coming-soon.
        if (_comic != null) {
            // The related list adapter is refreshed on every state check, including after
            // downloads and account changes.
            _productLayout.notifyDataRelatedProductsSetChanged();
            // Both the login and the purchase must be true; a logged-out user always takes the
            // not-purchased branch.
            if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(_comic.getComicID())) {
                // The true argument separates this purchased case from the coming-soon call below,
                // which passes false.
                _productLayout.disableBuyFeature(true);
                _productLayout.displayUserRating(true);

                String login = AFAccountManager.getInstance().getUserAccount().getEmail();
                if (AFDownloadingService.isDownloadingComic(_comic, login)) {
                    // Registers this controller as the listener for a running download, so its
                    // extraction end comes back here to refresh the buttons.
                    AFDownloadingService.setListenerIfDownloadingComic(_comic, login, this);
                }

                // Either version downloaded for this login is enough to offer reading instead of
                // downloading.
                if (_comic.isDownloadedAVEScreenOrAnime(login)) {
                    _productLayout.enableReadButton();
                } else {
                    _productLayout.enableDownloadButton();
                }

                // The archive action is mutually exclusive: an archived comic offers unarchive and
                // a purchased one offers archive.
                if (AFAccountManager.getInstance().getUserAccount().isComicArchived(_comic.getComicID())){
                    _productLayout.enableUnarchiveQuickAction();
                } else {
                    _productLayout.enableArchiveQuickAction();
                }

            } else {
                _productLayout.displayUserRating(false);
                // The preview button is enabled first; later branches may switch it to downloading
                // or read preview, or disable it.
                _productLayout.enablePreviewButton();

                // A coming-soon comic shows neither buy nor preview states beyond the plain
                // preview button.
                if (_comic.isCommingSoon()) { // coming soon, cannot be bought yet
                    _productLayout.disableBuyFeature(false);
                    _productLayout.enableCommingSoonButton();
                } else {

                    // enable buy button
                    _productLayout.enableBuyFeature();

                    // Three preview states: downloading, downloaded, or available but not
                    // downloaded, which leaves the plain preview button from above.
                    if (_comic.isAvailableAvePreviewID(_context)) { // a preview is available

                        if (AFDownloadingService.isDownloadingPreviewComic(_context, _comic)) {
                            // A null login marks the preview download, which is not tied to a user
                            // account.
                            AFDownloadingService.setListenerIfDownloadingComic(_comic, null, this);
                            _productLayout.enableDownloadingButton();
                        } else if (_comic.isDownloadedAVEPreview(_context)) {
                            _productLayout.enableReadPreviewButton();
                        }

                    } else { // no preview available
                        _productLayout.disablePreviewButton();
                    }
                }
            }
        }
    }

    /**
     * Update panel data with new data
     *
     * @param relatedProducts
     */
    public void updateRelatedProducts(List<AFDBComicLight> relatedProducts) {
        // The list is reset before the new data is set. Data is marked ready, but the spinner is
        // hidden only if the app is ready and the forced pause is over; otherwise
        // notifyApplicationReady or unlockDisableWaiting hides it later.
        this._productLayout.initializeData();
        this._relatedProducts = relatedProducts;
        this._productLayout.updateData(_relatedProducts);
        this._isDataReady = true;

        if (_isApplicationReady && !_isForcedPause) {
            this._productLayout.disableWaiting();
        }
    }

    /**
     * The application is ready to start
     */
    public void notifyApplicationReady() {
        // The mirror of updateRelatedProducts: whichever of the two calls comes last, outside the
        // forced pause, hides the spinner.
        this._isApplicationReady = true;

        if (_isDataReady && !_isForcedPause) {
            this._productLayout.disableWaiting();
        }
    }

    /**
     * Free memory
     */
    public void freeMemory() {

    }

    /**
     * Bind resources
     */
    public void bindAllResources() {
        // The null check lets resources be bound or unbound before setView has been called.
        if (_productLayout != null) {
            _productLayout.bindAllResources();
        }
    }

    /**
     * Unbind resources
     */
    public void unbindAllResources() {
        // Same null guard as bindAllResources.
        if (_productLayout != null) {
            _productLayout.unbindAllResources();
        }
    }

    /**
     * When we click on a widget
     *
     * @param v
     *            the clickable widget
     */
    public void onClick(View v) {

        // Dispatch goes by the view's tag, which must be a non-null String. Artist and rating tags
        // are matched with contains because they carry a value after the prefix; the others are
        // exact matches.
        if (_comic != null) {
            if (v.getTag().equals("ActionDownloadPreview")) {
                // Preview download needs connectivity; without it a short toast is shown instead.
                if (Internet.checkInternetConnection(_context)) {
                    runDownloadingAvePreview();
                } else {
                    Toast.makeText(_context, R.string.avecomics_phone_error_no_internet, Toast.LENGTH_SHORT).show();
                }

            } else if (v.getTag().equals("ActionReadPreview")) {
                // A screen-format preview opens the screen player with the preview flag set, so no
                // user ID is sent. Any other preview opens the anime player. With no preview ID,
                // nothing happens.
                if ((_comic.getPreviewAveID(_context) != null) && _comic.isScreenPreview(_comic.getPreviewAveID(_context))) {
                    startPlayerScreenActivity(_comic.getDownloadDirPathAVEPreview(_context), true);
                } else if (_comic.getPreviewAveID(_context) != null) {
                    startPlayerAnimeActivity(_comic.getDownloadDirPathAVEPreview(_context));
                }

            } else if (v.getTag().equals("ActionRead") || v.getTag().equals("ActionDownload")) {
                // Read and download share the version chooser, which decides per version whether
                // to play or download.
                choiceAVEVersion();

            } else if (((String) v.getTag()).contains("ActionLinkArtist")) {
                /**
                 * For Artist : the tag holds the artist ID, show the products of this artist
                 */
                String artistID = ((String) v.getTag()).replace("ActionLinkArtist", "");
                // The clicked view must be a TextView; its text becomes the overlay title.
                String artistValue = ((TextView) v).getText().toString();

                AFItemTagged itemTagged = new AFItemTagged();
                itemTagged.setTagSection("AFStoreTab");
                itemTagged.setTagCriterion("CategorieArtist");
                // A tag of "ActionLinkArtist42" yields the artist ID "42" for this criterion.
                itemTagged.setTagValue(artistID);

                startProductsActivity(itemTagged, artistValue);

            } else if (v.getTag().equals("ActionLinkPublisher")) {
                /**
                 * For Publisher : show the products of the comic's publisher
                 */
                AFItemTagged itemTagged = new AFItemTagged();
                // The publisher ID comes from the comic below, not from the tag; the view's text
                // is used only as the title.
                String publisherValue = ((TextView) v).getText().toString();

                itemTagged.setTagSection("AFStoreTab");
                itemTagged.setTagCriterion("CategoriePublisher");
                itemTagged.setTagValue(_comic.getPublisherID());

                startProductsActivity(itemTagged, publisherValue);

            } else if (((String) v.getTag()).contains("ActionRating")) {
                /**
                 * for rating
                 */
                String ratingString = ((String) v.getTag()).substring("ActionRating".length());
                try {
                    // A tag of "ActionRating4" leaves "4", which parses to 4.0f and becomes the
                    // starting value of the rating dialog.
                    float userRating = Float.parseFloat(ratingString);
                    AFDialogManager.getInstance().showRatingDialog(_context, userRating, this);
                } catch (NumberFormatException e) {
                    // A tag whose suffix does not parse is logged and ignored.
                    Log.w("productController", "invalid rating!");
                }
            } else if (v.getTag().equals("ActionBuy")) {
                if (Internet.checkInternetConnection(_context)) {
                    // Buying needs connectivity; buy itself then checks the account connection and
                    // price.
                    buy();
                } else {
                    Toast.makeText(_context, R.string.avecomics_phone_error_no_internet, Toast.LENGTH_SHORT).show();
                }

            } else if (v.getTag().equals("ActionNextTome")) {
                // Keeps the current section and criterion so the next tome opens in the same tab
                // context; the animation is not inverted.
                AFItemTagged itemTagged = new AFItemTagged();
                itemTagged.setTagSection(_itemtTagged.getTagSection());
                itemTagged.setTagCriterion(_itemtTagged.getTagCriterion());
                itemTagged.setTagValue(_comic.getFollowComicID());

                startProductActivity(itemTagged, false);

            } else if (v.getTag().equals("ActionPreviousTome")) {
                // Previous tome passes true so the transition runs in the reverse direction.
                AFItemTagged itemTagged = new AFItemTagged();
                itemTagged.setTagSection(_itemtTagged.getTagSection());
                itemTagged.setTagCriterion(_itemtTagged.getTagCriterion());
                itemTagged.setTagValue(_comic.getPreviousComicID());

                startProductActivity(itemTagged, true);

            } else if (v.getTag().equals("ActionShare")) {

                // Sharing is keyed by the product ID, not the comic ID.
                AFFacebookController.getInstance((Activity) v.getContext()).publishComic((Activity) _context, _comic.getProductID());

            } else if (v.getTag().equals("ActionsPopup")) {
                // The quick-action popup is anchored to the clicked view.
                _productLayout.onShowQuickAction(v);
            } else if (v.getTag().equals("ActionUnload")) {
                // File deletion runs off the UI thread; unloadComic posts its toast and button
                // refresh back to the UI thread.
                Thread unloadThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        unloadComic();

                    }
                });
                // Archive and unarchive below run on the UI thread; a false result from the switch
                // leaves the account unsaved and only shows the error toast.
                unloadThread.start();
            } else if (v.getTag().equals("ActionArchive")){
                // Switch comic from purchased to archived one
                if (AFAccountManager.getInstance().getUserAccount().switchPurchasedComicToArchivedComic(_comic.getComicID())) {
                    // We save the new user account
                    AFAccountManager.getInstance().saveUserAccount(_context);

                    // We simulate our check in product call
                    checkProduct();

                    // We also call the parent activity to refresh its tab view
                    ((AFBaseActivity)_context).forceRebuildUIFromBack();

                    // Notify success
                    Toast.makeText(_context, R.string.avecomics_phone_archive_succeed, Toast.LENGTH_LONG).show();

                } else {

                    // Notify failure
                    Toast.makeText(_context, R.string.avecomics_phone_archive_error, Toast.LENGTH_LONG).show();
                }
            } else if (v.getTag().equals("ActionUnarchive")){
                // Switch comic from archived to purchased one
                if (AFAccountManager.getInstance().getUserAccount().switchArchivedComicToPurchasedComic(_comic.getComicID())) {
                    // We save the new user account
                    AFAccountManager.getInstance().saveUserAccount(_context);

                    // We simulate our check in product call
                    checkProduct();

                    // We also call the parent activity to refresh its tab view
                    ((AFBaseActivity)_context).forceRebuildUIFromBack();

                    // Notify success
                    Toast.makeText(_context, R.string.avecomics_phone_unarchive_succeed, Toast.LENGTH_LONG).show();

                } else {

                    // Notify failure
                    Toast.makeText(_context, R.string.avecomics_phone_unarchive_error, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Clicks that arrive before the comic has loaded are only logged.
            Log.e("AFProductController", "Error onClick : comic is null.");
        }
    }

    /**
     * Nothing to do
     */
    public void onRatingDialogCanceled() {
    }

    /**
     * Called only after onClick opened the dialog with a non-null comic. The note is sent by comic
     * ID, saved locally by the anime AVE ID, and then shown in the layout.
     */
    public void onRatingDialogReturned(int rating) {
        AFAccountManager.getInstance().sendNote(_comic.getComicID(), rating);
        _dataManager.saveNoteforAve(_comic.getAnimeAveID(), rating);
        _productLayout.updateRetailRating(rating);

    }

    /**
     * When we click on an item in the related products list
     */

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of _relatedProducts indices, so position 1 maps to index 0.
        // Position 0 is the header (the product sheet) and is ignored.
        int reelPosition = position - 1;
        if (reelPosition < 0)
            return;
        // The item is taken after the header check above, so the index is never negative; the list
        // must match what the adapter shows.
        AFDBComicLight comicLight = _relatedProducts.get(reelPosition);

        // Purchased items open under the library section and others under the store section; the
        // tag is set on the list item itself before it is passed on.
        if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(comicLight.getComicID())) {
            comicLight.setTagSection("AFStoreLibraryTab");
        } else {
            comicLight.setTagSection("AFStoreTab");
        }

        // An AFDBComicLight is passed directly as the AFItemTagged that names the product to open.
        startProductActivity(comicLight, false);
    }

    /**
     * Remove downloaded files
     */
    public void unloadComic() {

        // Runs on the background thread started by onClick. The preview folder is always deleted;
        // the account's anime and screen folders only when logged in. The OR means one successful
        // deletion is enough for the success toast.
        boolean success = FileUtils.deleteDirectory(_comic.getDownloadDirPathAVEPreview(_context));
        if (AFAccountManager.isLogged()) {
            String login = AFAccountManager.getInstance().getUserAccount().getEmail();
            success |= FileUtils.deleteDirectory(_comic.getDownloadDirPathAVEAnime(login));
            success |= FileUtils.deleteDirectory(_comic.getDownloadDirPathAVEScreen(login));
        }

        // A final copy is needed so the anonymous Runnable can read the result.
        final boolean succesUnload = success;
        ((Activity) _context).runOnUiThread(new Runnable() {

            public void run() {
                if (succesUnload) {
                    Toast.makeText(_context, R.string.avecomics_phone_delete_succeed, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(_context, R.string.avecomics_phone_delete_error, Toast.LENGTH_LONG).show();
                }
                // The buttons are re-evaluated after deletion, so read changes back to download or
                // read preview changes back to preview.
                checkProduct();
            }
        });
    }

    /**
     * Run thread for downloading Ave Preview of the comic
     */
    public void runDownloadingAvePreview() {
        // The comic is registered in the shared downloading map, keyed by the folder's last
        // segment without extension, before the thread starts.
        String downloadPathDir = _comic.getDownloadDirPathAVEPreview(_context);
        // Add comic to downloading list
        AFDownloadingService.currentDownloadedComics.put(getZaveName(downloadPathDir), _comic);

        // The preview ID must be numeric or parseInt throws. A null session is passed because the
        // preview is not tied to an account.
        AFDownloadingRunnable dt = new AFDownloadingRunnable(Integer.parseInt(_comic.getPreviewAveID(_context)), getZaveName(downloadPathDir),
                null, _context);
        // The notification is set up with the product activity, the categories activity and the
        // "InitWithItem" key, the same extra key that startProductActivity uses.
        dt.setNotificationManager(DownloadNotificationManager.getInstance(_context, AFProductActivity.class,
                AFCategoriesActivity.class, "InitWithItem"));
        // This controller becomes the download listener, so onExtractionEnd refreshes the buttons
        // here.
        dt.setListener(this);
        dt.start();

        // The button switches to downloading at once, without waiting for a start callback.
        _productLayout.enableDownloadingButton();
    }

    /**
     * Run thread for downloading AveScreen of the comic
     */
    public void runDownloadingAveScreen() {
        // Nothing happens when the screen AVE ID is null; the session ID is passed for this
        // account-bound download.
        if (_comic.getScreenAveID() != null) {
            String downloadPathDir = _comic.getDownloadDirPathAVEScreen(AFAccountManager.getInstance().getUserAccount().getEmail());
            // Add comic to downloading list
            AFDownloadingService.currentDownloadedComics.put(getZaveName(downloadPathDir), _comic);

            AFDownloadingRunnable dt = new AFDownloadingRunnable(Integer.parseInt(_comic.getScreenAveID()), getZaveName(downloadPathDir),
                    AFAccountManager.getInstance().getUserAccount().getSessionID(), _context);
            dt.setNotificationManager(DownloadNotificationManager.getInstance(_context, AFProductActivity.class,
                    AFCategoriesActivity.class, "InitWithItem"));
            dt.setListener(this);
            dt.start();
        }
    }

    /**
     * Run thread for downloading AveAnime of the comic
     */
    public void runDownloadingAveAnime() {
        // There is no ID check here; choiceAVEVersion calls it only after isAvailableAnimeAveID,
        // and the ID must parse as an integer.
        String downloadPathDir = _comic.getDownloadDirPathAVEAnime(AFAccountManager.getInstance().getUserAccount().getEmail());
        // Add comic to downloading list
        AFDownloadingService.currentDownloadedComics.put(getZaveName(downloadPathDir), _comic);

        AFDownloadingRunnable dt = new AFDownloadingRunnable(Integer.parseInt(_comic.getAnimeAveID()), getZaveName(downloadPathDir),
                AFAccountManager.getInstance().getUserAccount().getSessionID(), _context);
        dt.setNotificationManager(DownloadNotificationManager.getInstance(_context, AFProductActivity.class, AFCategoriesActivity.class,
                "InitWithItem"));
        dt.setListener(this);
        dt.start();
    }

    /**
     * Start player screen
     *
     * @param comicPath
     */
    public void startPlayerScreenActivity(String comicPath, boolean preview) {
        // Reading history is recorded before launch. The user ID is sent only for a logged-in,
        // non-preview read, and NEW_TASK is added to the intent.
        updateDBLastReadProduct();
        Intent i = new Intent(_context, PlayerScreenActivity.class);
        i.putExtra("AvePath", comicPath);
        if (AFAccountManager.isLogged() && !preview) {
            i.putExtra("UserID", AFAccountManager.getInstance().getUserAccount().getEmail());
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(i);
    }

    /**
     * Start player anime
     *
     * @param comicPath
     */
    public void startPlayerAnimeActivity(String comicPath) {
        // Unlike the screen player, the user ID is sent whenever logged in, preview or not. The
        // player also gets the converted comic data and the language name, and is started for a
        // result with the player request code.
        updateDBLastReadProduct();
        Intent i = new Intent(_context, MainPlayerGL.class);
        i.putExtra("AvePath", comicPath);
        if (AFAccountManager.isLogged()) {
            i.putExtra("UserID", AFAccountManager.getInstance().getUserAccount().getEmail());
        }
        i.putExtra("explorationEnabled", true);
        i.putExtra("comicDATA", AFConvertTool.toPlayerComic(_context, _comic));
        // The same language lookup as in updateUIFromComic, read without a null check.
        i.putExtra("languageNAME", AFAppUtils.getStoreDataManager(_context).getLanguageForID(_comic.getLanguageID()).getName());
        ((Activity) _context).startActivityForResult(i, AFProductActivity.SUB_ACTIVITY_PLAYER_ID);
    }

    /**
     * Display a product list shortcut view using an AFItemTagged, which specifies <br>
     * which products the list contains.<br>
     *
     * @param itemTagged
     *            Products will be those that belong to this specific category.<br>
     * @param title Title to display
     */
    public void startProductsActivity(AFItemTagged itemTagged, String title) {
        // Each call builds a new full-size overlay inside the root view, with this controller
        // listening for product clicks and removal.
        this._isActivatedProductsShortcut = true;
        _productsShortcutView = new AFProductsShortcutView(_context, this._rootView, this._dataManager);
        _productsShortcutView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _productsShortcutView.setOnRemoveViewListener(this);
        _productsShortcutView.setOnProductClick(this);
        this._rootView.addView(_productsShortcutView);

        // The overlay is filled after it has been added to the root view.
        _productsShortcutView.update(title, itemTagged);
    }

    /**
     * Start a product activity using an AFItemTagged, which specifies <br>
     * which product it contains.<br>
     *
     * @param invertAnimation flag specifying if we go back a comic or not
     */
    public void startProductActivity(AFItemTagged itemTagged, boolean invertAnimation) {
        // The item is serialized through its JSON representation with Gson and sent under
        // "InitWithItem" for the new product screen to read.
        String categoryJSON = new Gson().toJson(itemTagged.getJSONRepresentation());

        Intent i = new Intent(_context, AFProductActivity.class);

        // CLEAR_TOP, the invert flag and the fade transition below control how the new product
        // screen replaces the current one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("NavigationTitle", "");
        i.putExtra("InitWithItem", categoryJSON);
        i.putExtra("productAnimationInvert", invertAnimation);
        ((Activity) _context).startActivityForResult(i, AFBaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
        ((Activity) _context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Update DB when starting reading a product
     *
     */
    public void updateDBLastReadProduct() {
        // History is written only for a logged-in user's purchased comic; the row is keyed by the
        // anime AVE ID and the account.
        if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(_comic.getComicID())) {
            Calendar currentCal = Calendar.getInstance();
            ContentValues values = new ContentValues();
            values.put("accountID", AFAccountManager.getInstance().getUserAccount().getEmail());
            values.put("aveID", _comic.getAnimeAveID());
            // The current time in milliseconds is turned to text by AFAccountManager.dateToString.
            values.put("readingDate", AFAccountManager.dateToString(currentCal.getTimeInMillis()));

            // Escape quotes so the account ID cannot break the SQL clause
            String email = AFAccountManager.getInstance().getUserAccount().getEmail();
            String escapedEmail = email != null ? email.replace("'", "''") : null;

            _dataManager.getDBHelper().insertOrUpdate("history", values,
                    " aveID =" + _comic.getAnimeAveID() + " AND accountID ='" + escapedEmail + "' ");
        }

    }

    /**
     * Get Zave name
     *
     * @param downloadPathDir
     * @return return zave name
     */
    public static String getZaveName(String downloadPathDir) {
        // The extension is stripped only when the last dot comes after the last slash.
        // "/x/comic.zave" gives "comic"; "/x.y/comic" gives "comic" whole; "comic" with no slash
        // gives "comic", since lastIndexOf returns -1 and adding 1 gives 0.
        String zaveName = null;

        if (downloadPathDir.contains(".") && (downloadPathDir.lastIndexOf(".") > downloadPathDir.lastIndexOf("/"))) {
            zaveName = downloadPathDir.substring(downloadPathDir.lastIndexOf("/") + 1, downloadPathDir.lastIndexOf("."));
        } else {
            zaveName = downloadPathDir.substring(downloadPathDir.lastIndexOf("/") + 1);
        }
        return zaveName;
    }

    // DOWNLOADING MANAGEMENT

    /**
     * Download start notification
     *
     * @param AVE
     *            the AVEid downloading
     */
    public void onDownloadStart(int AVE) {
        // Download start and end are only logged; the state refresh waits for onExtractionEnd.
        Log.e("AFProductController", "onDownloadStart " + AVE);
    }

    /**
     * Download end notification
     *
     * @param nAve
     *            the AVEid downloading
     * @param nResultCode
     *            the result code of the download
     *
     */
    public void onDownloadEnd(int nAve, int nResultCode) {
        Log.e("AFProductController", "onDownloadEnd " + nResultCode);

    }

    /** download progress, nothing to do */
    public void onDownloadProgress(int AVE, float progress) {

    }

    /** extraction start, nothing to do **/
    public void onExtractionStart(int nAve) {

    }

    /** extraction progress, nothing to do **/

    public void onExtractionProgress(int nAve, float progress) {

    }

    /** extraction end, we refresh the product status **/
    public void onExtractionEnd(final int nAve, int nResultCode) {
        ((Activity) _context).runOnUiThread(new Runnable() {

            // Posted to the UI thread because checkProduct changes views.
            public void run() {
                checkProduct();
            }
        });

    }

    /**
     * Construct dialog alert with choice between player anime and screen
     */
    public void choiceAVEVersion() {

        // Needs a loaded comic and a login. Each label gets " *" when that version is available
        // but not downloaded, which also adds the footer note, or an unavailable suffix when there
        // is no ID.
        if (_comic != null && AFAccountManager.isLogged()) {
            boolean isSomeAVEUnavailable = false;
            String titlePlayerAnime = _context.getString(R.string.avecomics_phone_player_anime);
            String login = AFAccountManager.getInstance().getUserAccount().getEmail();
            if (_comic.isAvailableAnimeAveID()) {
                if (!_comic.isDownloadedAVEAnime(login)) {
                    titlePlayerAnime += " *";
                    isSomeAVEUnavailable = true;
                }
            } else {
                titlePlayerAnime += " " + _context.getString(R.string.avecomics_phone_ave_unavailable);
            }

            String titlePlayerScreen = _context.getString(R.string.avecomics_phone_player_screen);
            if (_comic.isAvailableScreenAveID()) {
                if (!_comic.isDownloadedAVEScreen(login)) {
                    titlePlayerScreen += " *";
                    isSomeAVEUnavailable = true;
                }
            } else {
                titlePlayerScreen += " " + _context.getString(R.string.avecomics_phone_ave_unavailable);
            }

            // The order is fixed: index 0 is the screen version and index 1 the anime version,
            // matching isEnabled and the click switch.
            final String[] items = { titlePlayerScreen, titlePlayerAnime };

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.select_dialog_singlechoice, items) {

                @Override
                public boolean isEnabled(int position) {
                    // The row of a version that is downloading is disabled so it cannot be started
                    // twice; getView greys disabled rows.
                    boolean isEnabled = true;
                    String login = AFAccountManager.getInstance().getUserAccount().getEmail();
                    if (position == 0 && AFDownloadingService.isDownloadingScreenComic(_comic, login)) {
                        isEnabled = false;
                    } else if (position == 1 && AFDownloadingService.isDownloadingAnimeComic(_comic, login)) {
                        isEnabled = false;
                    }
                    return isEnabled;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    if (v != null) {
                        if (!this.isEnabled(position)) {
                            v.setBackgroundColor(Color.GRAY);
                        } else {
                            v.setBackgroundColor(Color.WHITE);
                        }
                    }
                    return v;
                }

            };

            // Handles the version pick. A downloaded version plays. Otherwise it needs internet
            // and a connected account to download; a logged-in but unconnected user is told so and
            // asked to reconnect.
            DialogInterface.OnClickListener shareListener = new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    String login = AFAccountManager.getInstance().getUserAccount().getEmail();
                    switch (which) {
                    case 0: // pop up clic player screen button
                        if (_comic.isAvailableScreenAveID()) {
                            if (_comic.isDownloadedAVEScreen(login)) {
                                startPlayerScreenActivity(_comic.getDownloadDirPathAVEScreen(login), false);
                            } else {
                                if (Internet.checkInternetConnection(_context)) {
                                    // A login alone is not enough to download; the account must
                                    // also be connected.
                                    if (AFAccountManager.isConnected()) {
                                        runDownloadingAveScreen();
                                    } else {
                                        Toast.makeText(_context, R.string.avecomics_phone_error_user_no_connected, Toast.LENGTH_LONG).show();
                                        ((AFBaseActivity) _context).connectAccount();
                                    }
                                } else {
                                    Toast.makeText(_context, R.string.avecomics_phone_error_no_internet, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(_context, R.string.avecomics_phone_error_ave_unavailable, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1: // pop up clic player anime button
                        if (_comic.isAvailableAnimeAveID()) {
                            if (_comic.isDownloadedAVEAnime(login)) {
                                startPlayerAnimeActivity(_comic.getDownloadDirPathAVEAnime(login));
                            } else {
                                if (Internet.checkInternetConnection(_context)) {
                                    if (AFAccountManager.isConnected()) {
                                        runDownloadingAveAnime();
                                    } else {
                                        Toast.makeText(_context, R.string.avecomics_phone_error_user_no_connected, Toast.LENGTH_LONG).show();
                                        ((AFBaseActivity) _context).connectAccount();
                                    }
                                } else {
                                    Toast.makeText(_context, R.string.avecomics_phone_error_no_internet, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(_context, R.string.avecomics_phone_error_ave_unavailable, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setAdapter(adapter, shareListener);
            AlertDialog alert = builder.create();

            // The footer is shown only when at least one available version still needs
            // downloading; it is made non-clickable.
            if (isSomeAVEUnavailable) {
                TextView textViewInfo = new TextView(_context);
                textViewInfo.setText(_context.getString(R.string.avecomics_phone_player_launcher_info_download));
                textViewInfo.setPadding(10, 10, 10, 10);
                textViewInfo.setClickable(false);
                textViewInfo.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                    }
                });
                alert.getListView().addFooterView(textViewInfo);
            }

            alert.show();
        }
    }
    /**
     * Set by onProductClick and consumed by onRemoveViewListener, which opens it once the overlay
     * is gone.
     */
    private AFDBComicLight _lastComicLight = null;
    /**
     * Held in a field so the choice listener can dismiss the dialog built later in buy.
     */
    AlertDialog tmpPaymentDial;

    /**
     * Buy a product
     */
    public void buy() {

        // check if user has enough credits (avecomics)
        boolean validCredits = true;
        // Credits count as sufficient by default, so a parse failure keeps all payment modes. With
        // a balance of "10" and a price of "12", the flag turns false.
        try {
            float nbrCredits = Float.parseFloat(AFAccountManager.getInstance().getUserAccount().getNbrCredits());
            float nbrCreditsComics = Float.parseFloat(_comic.getPointsAveComics());

            if (nbrCreditsComics > nbrCredits) {
                validCredits = false;
            }
        } catch (Exception e) {
            Log.e("AFProductController", "Parsing nbrCredits : " + e.getMessage());
        }

        // A paid comic with a connected account gets the mode dialog. A free one is claimed
        // directly. Anything else leads to a reconnect prompt or the account dialog.
        if (AFAccountManager.isConnected() && !_comic.isFreePrice()) {
            String[] paymentMode = _context.getResources().getStringArray(R.array.payment_modes);

            if (!validCredits) {
                // Short on credits, the reduced mode list is used instead.
                paymentMode = _context.getResources().getStringArray(R.array.payment_modes_without_avepoints);
            }

            // Checkout Addon
            final AFInAppManager inAppBillManager = AFInAppManagerFactory.getInstance().instantiateInAppManager(_context,
                    new InAppValidatorFactory());
            // The in-app option is appended last only with a manager and a non-empty SKU; three
            // modes become four, with in-app at index 3.
            if (inAppBillManager != null && _comic.getSkuAndroid() != null && !_comic.getSkuAndroid().equals("")) {
                String[] tmpPaymentMode = new String[paymentMode.length + 1];

                int i = 0;
                for (i = 0; i < paymentMode.length; ++i) {
                    tmpPaymentMode[i] = paymentMode[i];
                }
                tmpPaymentMode[i] = _context.getResources().getString(R.string.avecomics_phone_google_checkout);

                paymentMode = tmpPaymentMode;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setIcon(R.drawable.avecomics_phone_ic_dialog_payment);
            builder.setTitle(R.string.avecomics_phone_choose_payment_mode);
            final boolean tempValidCredits = validCredits;
            // No row is preselected (-1); the selected index picks one of the threads below.
            builder.setSingleChoiceItems(paymentMode, -1, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {
                    Thread shopThread = null;
                    switch (item) {
                    case 0:
                        // CM
                        shopThread = new Thread() {
                            // Each thread checks the connection again when it runs. Connected, it
                            // builds the purchase with the session and product IDs, hides the
                            // spinner and shows the confirmation; otherwise the account dialog is
                            // posted to the UI thread.
                            public void run() {
                                // show the account dialog if the user is not connected
                                if (AFAccountManager.isConnected()) {

                                    AFPurchaseManager pm = new AFPurchaseManager(_context);
                                    pm.setPaymentMethod("CMCIC");
                                    pm.addProduct(AFAccountManager.getInstance().getUserAccount().getSessionID(), _comic.getProductID());

                                    AFDialogManager.getInstance().hideSpinner();
                                    AFDialogManager.getInstance().showConfirmPurchaseDial(_context, pm);

                                } else {
                                    ((Activity) _context).runOnUiThread(new Runnable() {

                                        public void run() {
                                            AFDialogManager.getInstance().showAccountDialog(_context, (AFBaseActivity) _context);
                                        }
                                    });
                                }
                            }
                        };

                        break;
                    case 1:
                        // Paypal
                        shopThread = new Thread() {
                            public void run() {

                                // show the account dialog if the user is not connected
                                if (AFAccountManager.isConnected()) {

                                    AFPurchaseManager pm = new AFPurchaseManager(_context);
                                    pm.setPaymentMethod("PAYPAL");
                                    pm.addProduct(AFAccountManager.getInstance().getUserAccount().getSessionID(), _comic.getProductID());

                                    AFDialogManager.getInstance().hideSpinner();
                                    AFDialogManager.getInstance().showConfirmPurchaseDial(_context, pm);

                                } else {
                                    ((Activity) _context).runOnUiThread(new Runnable() {

                                        public void run() {
                                            AFDialogManager.getInstance().showAccountDialog(_context, (AFBaseActivity) _context);
                                        }
                                    });

                                }
                            }
                        };

                        break;
                    case 2:
                        // AveCredits
                        shopThread = new Thread() {
                            public void run() {

                                // show the account dialog if the user is not connected
                                if (AFAccountManager.isConnected()) {
                                    // Uses the credit check made when buy was called. Without
                                    // enough credits the spinner is hidden and the points screen
                                    // opens.
                                    if (tempValidCredits) {

                                        AFPurchaseManager pm = new AFPurchaseManager(_context);
                                        pm.setPaymentMethod("AVECOMICS");
                                        pm.addProduct(AFAccountManager.getInstance().getUserAccount().getSessionID(), _comic.getProductID());

                                        AFDialogManager.getInstance().hideSpinner();
                                        AFDialogManager.getInstance().showConfirmPurchaseDial(_context, pm);

                                    } else {
                                        ((Activity) _context).runOnUiThread(new Runnable() {

                                            public void run() {
                                                AFDialogManager.getInstance().hideSpinner();
                                                startAvePointsActivity();
                                            }
                                        });

                                    }

                                } else {
                                    ((Activity) _context).runOnUiThread(new Runnable() {

                                        public void run() {
                                            AFDialogManager.getInstance().showAccountDialog(_context, (AFBaseActivity) _context);
                                        }
                                    });
                                }
                            }
                        };

                        break;
                    case 3:
                        // GoogleCheckout
                        shopThread = new Thread() {
                            public void run() {

                                // The activity is set as billing listener before the purchase
                                // starts.
                                if (AFAccountManager.isConnected()) {
                                    inAppBillManager.setInAppBillingListener((AFBaseActivity) _context);
                                    inAppBillManager.purchase(_comic.getSkuAndroid());
                                    AFDialogManager.getInstance().hideSpinner();
                                } else {
                                    ((Activity) _context).runOnUiThread(new Runnable() {

                                        public void run() {
                                            AFDialogManager.getInstance().showAccountDialog(_context, (AFBaseActivity) _context);
                                        }
                                    });
                                }
                            }
                        };
                        break;
                    }

                    // The choice dialog closes and a spinner shows before the thread starts; each
                    // branch hides the spinner itself.
                    tmpPaymentDial.dismiss();
                    AFDialogManager.getInstance().showSpinner(_context, true);
                    shopThread.start();
                }
            });

            tmpPaymentDial = builder.create();
            TextView textViewInfo = new TextView(_context);
            // The footer shows the account's credit balance, worded by whether it covers the
            // comic's points price.
            if (tempValidCredits) {
                textViewInfo.setText("(*) " + _context.getResources().getString(R.string.avecomics_phone_avepoints_get_label) + " "
                        + AFAccountManager.getInstance().getUserAccount().getNbrCredits() + " Pts.");
            } else {
                textViewInfo.setText("(*) " + _context.getResources().getString(R.string.avecomics_phone_avepoints_dont_get_label) + " ("
                        + AFAccountManager.getInstance().getUserAccount().getNbrCredits() + " Pts).");
            }
            textViewInfo.setPadding(10, 10, 10, 10);
            textViewInfo.setClickable(false);
            textViewInfo.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                }
            });
            tmpPaymentDial.getListView().addFooterView(textViewInfo);

            tmpPaymentDial.show();
        } else if (AFAccountManager.isConnected() && _comic.isFreePrice()) {
            // A free comic is claimed in the background with no mode dialog; the cart is validated
            // in French when the language resource is "1", otherwise in English, and then the
            // account is checked again and its display refreshed.
            Thread shopThread = new Thread() {
                public void run() {

                    // show the account dialog if the user is not logged
                    if (AFAccountManager.isLogged()) {
                        AFPurchaseManager pm = new AFPurchaseManager(_context);
                        pm.setPaymentMethod("AVECOMICS");
                        pm.addProduct(AFAccountManager.getInstance().getUserAccount().getSessionID(), _comic.getProductID());
                        String langCode = "en";
                        if (_context.getResources().getString(R.string.avecomics_phone_language_id).equals("1")) {
                            langCode = "fr";
                        }
                        pm.validCartWithoutURLRedirect(langCode);
                        ((AFBaseActivity) _context).forceCheckAccount();
                        ((AFBaseActivity) _context).refreshAccountDisplay();
                    } else {
                        ((Activity) _context).runOnUiThread(new Runnable() {

                            public void run() {
                                AFDialogManager.getInstance().showAccountDialog(_context, (AFBaseActivity) _context);
                            }
                        });
                    }
                }
            };

            AFDialogManager.getInstance().showSpinner(_context, true);
            shopThread.start();
        } else {
            // A logged-in user who is not connected is sent to reconnect, or told there is no
            // internet; a user who is not logged in gets the account dialog.
            if (AFAccountManager.isLogged() && !AFAccountManager.isConnected()) {
                if (Internet.checkInternetConnection(_context)) {
                    Toast.makeText(_context, R.string.avecomics_phone_error_user_no_connected, Toast.LENGTH_LONG).show();
                    ((AFBaseActivity) _context).connectAccount();
                } else {
                    Toast.makeText(_context, R.string.avecomics_phone_error_no_internet, Toast.LENGTH_SHORT).show();
                }
            } else {
                AFDialogManager.getInstance().showAccountDialog(_context, (AFBaseActivity) _context);
            }
        }
    }

    @Override
    public void onAccountCreated() {

    }

    @Override
    public void onCreateAccountFailed(int errorCode) {

    }

    /**
     * Success and failure both hide the spinner and rerun checkProduct so the buttons match the
     * latest account state.
     */
    @Override
    public void onAccountChecked() {
        ((Activity) _context).runOnUiThread(new Runnable() {

            public void run() {
                _productLayout.disableWaiting();
                checkProduct();
            }
        });
    }

    @Override
    public void onAccountCheckFailed(int errorCode) {
        ((Activity) _context).runOnUiThread(new Runnable() {

            public void run() {
                _productLayout.disableWaiting();
                checkProduct();
            }
        });
    }

    @Override
    public void onProductClick(AFDBComicLight comicLight) {
        // Opening waits until the overlay is detached; onRemoveViewListener then starts the
        // product screen.
        _lastComicLight = comicLight;
        detachProductsShortcut();
    }

    @Override
    public void onRemoveViewListener(Object sender) {
        // Opens the stored product once and clears it, so removing the overlay without a product
        // click opens nothing.
        if (_lastComicLight != null) {
            startProductActivity(_lastComicLight, false);
            _lastComicLight = null;
        }
    }

    /**
     * Start AvePointsActivity
     */
    public void startAvePointsActivity() {
        Intent intent = new Intent(_context, AFAvePointsActivity.class);
        // SINGLE_TOP is set on the points screen intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) _context).startActivityForResult(intent, AFBaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
    }

    /**
     * Reads the comic and attaches its artists on a background thread; onPostExecute, on the UI
     * thread, passes the result to updateUIFromComic, or to updateUIFromNoComic when none was
     * found.
     */
    private class LoadProductThread extends AsyncTask<String, Void, AFDBComic> {

        private Context _context;
        private AFStoreDataManager _dataManager;

        /**
         * AsyncTask responsible for loading product and its informations
         *
         * @param context
         *            Parent context
         * @param dataManager
         *            Helper for database
         */
        public LoadProductThread(Context context, AFStoreDataManager dataManager) {
            this._context = context;
            this._dataManager = dataManager;
        }

        @Override
        protected AFDBComic doInBackground(String... params) {

            String paramComicId = null;

            // Only a single parameter is read; any other count leaves the ID null.
            if (params.length == 1) {
                paramComicId = params[0];
            }

            AFDBComic comic = _dataManager.getComicForID(paramComicId);

            if (comic != null) {
                // Artists are loaded separately and set on the comic before it reaches the UI.
                comic.setArtists(_dataManager.getArtistsForComic(comic.getComicID()));
            }

            return comic;
        }

        @Override
        protected void onPostExecute(AFDBComic result) {
            if (result != null) {
                AFProductController.this.updateUIFromComic(result);
            } else {
                AFProductController.this.updateUIFromNoComic();
            }
        }
    }

    /**
     * AsyncTask in charge of retrieving comics related to currently viewed one
     */
    private class LoadRelatedProductsThread extends AsyncTask<String, Void, List<AFDBComicLight>> {

        private AFStoreDataManager _dataManager;

        /**
         * Constructor of LoadRelatedProductsThread
         *
         * @param dataManager
         *            Used to access database
         */
        public LoadRelatedProductsThread(AFStoreDataManager dataManager) {
            this._dataManager = dataManager;
        }

        @Override
        protected List<AFDBComicLight> doInBackground(String... params) {
            String paramComicId = null;

            if (params.length == 1) {
                paramComicId = params[0];
            }

            // The related comics are tagged with the store section, the article view criterion and
            // their own ID, so each one can be opened directly by startProductActivity.
            List<AFDBComicLight> relatedProducts = _dataManager.getComicsLikeComic(paramComicId);
            // Add tag informations to each comic

            for (AFDBComicLight product : relatedProducts) {
                product.setTagSection("AFStoreTab");
                product.setTagCriterion("ArticleView");
                product.setTagValue(product.getComicID());
            }

            return relatedProducts;
        }

        @Override
        protected void onPostExecute(List<AFDBComicLight> result) {
            // Runs on the UI thread and marks the related data ready.
            AFProductController.this.updateRelatedProducts(result);
        }
    }

    /**
     * AsyncTask in charge of updating AFDBComic elements
     */
    private class UpdateProductThread extends AsyncTask<AFDBComic, Void, AFDBComic> {

        private Context _context;
        private AFStoreDataManager _dataManager;

        public UpdateProductThread(Context context, AFStoreDataManager dataManager) {
            this._context = context;
            this._dataManager = dataManager;
        }

        /**
         * Queries the product-details web service with the product ID and the URL-encoded last
         * update date. On an OK reply it stores the new summary, date and like-product IDs, then
         * returns the comic reloaded from the database whether or not the web step ran.
         */
        @Override
        protected AFDBComic doInBackground(AFDBComic... params) {
            AFDBComic comic = null;

            if (params.length == 1) {
                comic = params[0];
            }

            if (comic != null) {
                String productID = comic.getProductID();
                String lastUpdate = comic.getLastUpdateDate();

                String url = "https://friends.store.example/androidFriend.php?pattern=details_of_product&app_id=4"
                        + "&product_id=" + productID + "&last_update="
                        + URLEncoder.encode(lastUpdate);

                final AFPHPAdapter phpConect = new AFPHPAdapter(url, false, "GET", null);

                // Parsed only when the connection is ready and the response message contains "OK".
                if (phpConect.isReady() && phpConect.getResponseMessage().contains("OK")) {
                    AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();
                    Dictionary<String, String> tabResponse = responseRalvavan.parse(phpConect.getResInputStream());
                    AFXMLProductDetailsHandler productDetailsHandler = responseRalvavan.fetchDataProductDetails(tabResponse);

                    String updateDate = productDetailsHandler.getUpdateDate();
                    List<String> likeProductsID = productDetailsHandler.getLikeProductsID();
                    String updatedComicID = productDetailsHandler.getComicID();
                    String updatedComicSummary = productDetailsHandler.getComicSummary();

                    // Written only when the reply has both a comic ID and a summary and that comic
                    // exists locally.
                    if (updatedComicID != null && updatedComicSummary != null) {
                        AFDBComic updatedComic = AFAppUtils.getStoreDataManager(_context).getComicForID(updatedComicID);
                        if (updatedComic != null) {
                            updatedComic.setSummary(updatedComicSummary);
                            updatedComic.setLastUpdateDate(updateDate);
                            _dataManager.updateSummaryForComic(updatedComicSummary, updateDate, updatedComicID);
                            // Like-product IDs are stored by product ID, while the summary is
                            // stored by comic ID.
                            _dataManager.updateLikeProductForProduct(likeProductsID, productID);
                        }
                    }
                }
            }

            // The database copy is returned, so onPostExecute shows what is stored.
            return _dataManager.getComicForID(comic.getComicID());
        }

        @Override
        protected void onPostExecute(AFDBComic result) {
            // A null reload leaves the screen as it is.
            if (result != null) {
                AFProductController.this.updateUIFromUpdatedComic(result);
            }
        }
    }
}
