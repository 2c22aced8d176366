/*
 * Drives a store product sheet: it loads one comic from the local store database by the tag value
 * of an item, fills the layout, then refreshes the summary and related products from a web
 * service. It also routes user actions (read, download, buy, rate, archive, share, volume
 * navigation) to downloads, players and purchase flows. Loading is a chain of background tasks:
 * updateForItem starts LoadProductThread, whose result goes to updateUIFromComic, which starts
 * both LoadRelatedProductsThread and UpdateProductThread, and the update's result starts a second
 * related-products load. A waiting overlay is hidden only when related data has arrived,
 * notifyApplicationReady has been called and a one-second forced pause has elapsed. Download and
 * account callbacks are passed through runOnUiThread before they touch the layout, and the context
 * is cast to Activity throughout, so it must be one.
 */
package com.ralvavan.avecomics.tablet.store.product;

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
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.AFConvertTool;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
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
import com.ralvavan.avecomics.tablet.AFDialogManager;
import com.ralvavan.avecomics.tablet.BaseActivity;
import com.ralvavan.avecomics.tablet.activities.AveComicsTabletActivity;
import com.ralvavan.avecomics.tablet.activities.AvePointsCardActivity;
import com.ralvavan.avecomics.tablet.notifications.DownloadNotificationManager;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.view.Pixels;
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

public class AFProductController implements View.OnClickListener, AdapterView.OnItemClickListener, AFAccountManager.AFAccountListener, AFDownloadingRunnable.AFDownloadRunnableListener, AFDialogManager.AFRatingDialogListener
{
	// data
	private AFDBComic _comic;
	/**
	 * Item that opened the sheet: its tag value is the comic ID to load, and its section and
	 * criterion are copied into the items built for previous and next volume navigation.
	 */
	private AFItemTagged _itemtTagged;
	private AFStoreDataManager _dataManager;
	/**
	 * Related products shown in the list, replaced on each related-products load and indexed by
	 * onItemClick; updateForItem starts it as an empty list.
	 */
	private List<AFDBComicLight> _relatedProducts;

	// view
	private Context _context;
	/**
	 * Must be set through setView before updateForItem, which calls initializeData on it without a
	 * null check.
	 */
	private AFProductLayout _productLayout;
	private ViewGroup _rootView;

	// thread
	private LoadProductThread _loadProductThread;
	/**
	 * updateUIFromComic makes a new task on every call without checking whether an earlier one is
	 * still running.
	 */
	private UpdateProductThread _updateProductThread;
	private LoadRelatedProductsThread _loadRelatedProductsThread;
	
	// for waiting mechanism
	private Handler _handler;
	/**
	 * Set by notifyApplicationReady; one of the three conditions for hiding the waiting overlay.
	 */
	private boolean _isApplicationReady;
	/**
	 * Set to true when related products arrive; nothing in this class sets it back to false.
	 */
	private boolean _isDataReady;
	/**
	 * Read by isActivatedProductsShortcut and cleared by detachProductsShortcut.
	 */
	private boolean _isActivatedProductsShortcut;
	/**
	 * Starts true, so the overlay cannot be hidden until unlockDisableWaiting has run once and
	 * cleared it.
	 */
	private boolean _isForcedPause;

	/**
	 * Only stores state. The Handler is created with no argument, so it binds to the looper of the
	 * constructing thread, and that is where unlockDisableWaiting later runs.
	 */
	public AFProductController(Context context, AFStoreDataManager dataManager)
	{
		_context = context;
		_dataManager = dataManager;
		_isApplicationReady = false;
		_isDataReady = false;
		_isActivatedProductsShortcut = false;
		_isForcedPause = true;
		
		_handler = new Handler();
	}

	/**
	 * The pending unlock is removed before it is posted again, so repeated calls restart the
	 * one-second pause instead of queuing several runs. unlockDisableWaiting acts only while
	 * _isForcedPause is true, and this method does not set it back, so the pause only holds the
	 * overlay for the first item.
	 */
	public void updateForItem(AFItemTagged item)
	{
		_itemtTagged = item;
		_relatedProducts = new ArrayList<AFDBComicLight>();
		
		// start the waiting mechanism
		_productLayout.initializeData();
		_handler.removeCallbacks(unlockDisableWaiting);
		_handler.postDelayed(unlockDisableWaiting, 1000);
		
		sendDBRequest();
	}
	
	public boolean isActivatedProductsShortcut()
	{
		return _isActivatedProductsShortcut;
	}
	
	public void detachProductsShortcut()
	{
		if (isActivatedProductsShortcut())
		{
			_isActivatedProductsShortcut = false;
		}
	}

	public void setView(AFProductLayout opdLandPort)
	{
		_productLayout = opdLandPort;
	}

	public void setRootView(ViewGroup rootView)
	{
		_rootView = rootView;
	}

	/**
	 * A request made while a load is running is dropped, not queued, and the running load keeps
	 * the tag value it started with. The tag value is passed as the single parameter the task
	 * reads.
	 */
	public void sendDBRequest()
	{
		if (_loadProductThread == null || _loadProductThread.getStatus() != AsyncTask.Status.RUNNING)
		{
			_loadProductThread = new LoadProductThread(_context, _dataManager);
			_loadProductThread.execute(_itemtTagged.getTagValue());
		}
	}

	/**
	 * Uses the current comic's ID, so _comic must be non-null. It is called after the first load
	 * and again after the server update, and the second call is dropped if the first is still
	 * running.
	 */
	public void sendRelatedProductsDBRequest()
	{
		if (_loadRelatedProductsThread == null || _loadRelatedProductsThread.getStatus() != AsyncTask.Status.RUNNING)
		{
			_loadRelatedProductsThread = new LoadRelatedProductsThread(_dataManager);
			_loadRelatedProductsThread.execute(_comic.getComicID());
		}
	}

	/**
	 * A null comic finishes the hosting Activity. Otherwise the price shows the free label when
	 * the localized price is exactly 0.0. Any other value is formatted by StringUtils.format2digit
	 * and followed by the store currency symbol. The downloaded flag is true only for a logged-in
	 * user who has either the anime or the screen version on disk.
	 */
	public void updateUIFromComic(AFDBComic comic)
	{
		_comic = comic;

		if (_comic != null)
		{
			// The cover is requested at an exact height of 300 dp converted to pixels for this
			// screen.
			String coverUrl = _comic.getCoverPathWithExactHeight(Pixels.convertDipsToPixels(300));
			String title = _comic.getTitle();
			String authors = _comic.getAllArtists(", ");
			String editors = _comic.getPublisherName();
			String language = AFAppUtils.getStoreDataManager(_context).getLanguageForID(_comic.getLanguageID()).getName();
			float rating = _comic.getRating();
			String nbrPages = String.valueOf(_comic.getNbrPages());
			String price = _context.getResources().getString(R.string.tablet_free);
			if (_comic.getLocalizedPrice() != 0.0f)
			{
				price = StringUtils.format2digit(_comic.getLocalizedPrice()) +
				AFAppUtils.getStoreDataManager(_context).getCurrencySymbol();
			}
			String ptsAveComics = _comic.getPointsAveComics();
			String summary = _comic.getSummary();
			boolean downloaded = false;
			if (AFAccountManager.isLogged())
			{
				String login = AFAccountManager.getInstance().getUserAccount().getEmail();
				if(_comic.isDownloadedAVEAnime(login) || _comic.isDownloadedAVEScreen(login))
					downloaded=true;

			}
			_productLayout.updateSheetUI(coverUrl, title, authors, editors, language, nbrPages, price, ptsAveComics, rating,
					summary, downloaded, _comic.isFreePrice());

			_comic.getArtists();
			_comic.getPublisherName();
			_comic.getCopyright();

			// Buttons are set from the freshly loaded comic first. The two background tasks
			// started next call back into this class on the UI thread when they finish.
			checkCollectionNavigation();
			checkProduct();

			sendRelatedProductsDBRequest();

			_updateProductThread = new UpdateProductThread(_context, _dataManager);
			_updateProductThread.execute(_comic);
		}
		else
		{
			((Activity) _context).finish();
		}
	}

	/**
	 * Replaces the held comic with the re-read copy and refreshes only the summary. Related
	 * products are requested again because the server step may have rewritten the like-product
	 * list.
	 */
	public void updateUIFromUpdatedComic(AFDBComic updatedComic)
	{
		_comic = updatedComic;

		if (_comic != null)
		{
			_productLayout.updateSheetSummary(updatedComic.getSummary());
			sendRelatedProductsDBRequest();
		}
	}

	/**
	 * Reached when the re-read after the server update returns no comic; the layout leaves its
	 * waiting state without showing data.
	 */
	public void updateUIFromNoComic()
	{
		_productLayout.disableWaitingAndNothing();
	}

	/**
	 * A previous or next ID counts as present only when it is non-null and is not the text "null";
	 * that text is treated the same as a missing ID.
	 */
	public void checkCollectionNavigation()
	{
		// Si on est dans une collection
		if (_comic.getPreviousComicID() != null && !_comic.getPreviousComicID().equals("null"))
		{
			// on peut naviguer vers le precedent
			_productLayout.enableCollectionPreviousButton();
		}
		else
		{
			// il y a plus rien avant
			_productLayout.disableCollectionPreviousButton();
		}

		// Si on est dans une collection
		if (_comic.getFollowComicID() != null && !_comic.getFollowComicID().equals("null"))
		{
			// on peut naviguer vers le suivant
			_productLayout.enableCollectionNextButton();
		}
		else
		{
			// il y a plus rien après
			_productLayout.disableCollectionNextButton();
		}
	}

	/**
	 * Recomputes every action button from ownership and disk state. For an owned comic, buying is
	 * disabled, read or download is enabled depending on whether either version is on disk for
	 * this login, and the quick action offers archive or unarchive. For a comic that is not owned,
	 * a coming-soon comic gets the coming-soon button. Otherwise buying is enabled and the preview
	 * button follows the preview state. It is run again after archive, unarchive, unload,
	 * extraction and account checks.
	 */
	public void checkProduct()
	{
		if (_comic != null)
		{
			String login;

			if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount()
							.isComicPurchased(this._comic.getComicID()))
			{
				// l'utilisateur possede le produit
				_productLayout.disableBuyFeature(true);
				login = AFAccountManager.getInstance().getUserAccount().getEmail();

				// Attaching this controller as listener lets a download that is already running
				// deliver its end and extraction callbacks to this sheet.
				if (AFDownloadingService.isDownloadingComic(_comic, login))
					AFDownloadingService.setListenerIfDownloadingComic(_comic, login, this);

				if (_comic.isDownloadedAVEScreenOrAnime(login))
				{
					// Et le produit est téléchargé
					_productLayout.enableReadButton();
				}
				else
				{
					// Et le produit n'est pas téléchargé
					_productLayout.enableDownloadButton();

				}

				if (AFAccountManager.getInstance().getUserAccount().isComicArchived(_comic.getComicID()))
					_productLayout.enableUnarchiveQuickAction();
				else
					_productLayout.enableArchiveQuickAction();
			}
			else
			{
				// l'utilisateur ne possede pas le produit
				if (_comic.isCommingSoon())
				{
					_productLayout.disableBuyFeature(false);
					_productLayout.enableCommingSoonButton();
				}
				else
				{
					_productLayout.enableBuyFeature();
					
					if(_comic.isAvailableAvePreviewID(_context))
					{
						// A null login passed here marks the preview download, which is not tied
						// to an account. When the preview is available but neither downloading nor
						// on disk, no preview call is made and the layout keeps its current state.
						if(AFDownloadingService.isDownloadingPreviewComic(_context, _comic))
							AFDownloadingService.setListenerIfDownloadingComic(_comic, null, this);
						
						else if (_comic.isDownloadedAVEPreview(_context))
							_productLayout.enableReadPreviewButton();
					}
					else
					{	
						_productLayout.disablePreviewButton();
					}
				}
			}
		}
	}

	/**
	 * initializeData resets the layout before the new list is applied. If the application is not
	 * ready yet, or the forced pause has not ended, the overlay stays up and
	 * notifyApplicationReady or unlockDisableWaiting hides it later.
	 */
	public void updateRelatedProducts(List<AFDBComicLight> relatedProducts)
	{
		// reset the data
		_productLayout.initializeData();
		
		// it updates the layout
		_relatedProducts = relatedProducts;
		_productLayout.updateData(_relatedProducts);

		// release the layout if the application is ready and the forced pause is over
		_isDataReady = true;
		if (_isApplicationReady && !_isForcedPause)
			_productLayout.disableWaiting();
	}
	

	/**
	 * Counterpart of updateRelatedProducts: whichever of the two runs last, after the forced
	 * pause, hides the overlay.
	 */
	public void notifyApplicationReady()
	{
		_isApplicationReady = true;

		if (_isDataReady && !_isForcedPause)
			_productLayout.disableWaiting();
	}

	public void freeMemory()
	{
		; // nothing to do
	}

	/**
	 * Null-checked because this can be called before setView has supplied a layout.
	 */
	public void bindAllResources()
	{
		if(_productLayout != null)
			_productLayout.bindAllResources();
	}

	public void unbindAllResources()
	{
		if(_productLayout != null)
			_productLayout.unbindAllResources();
	}

	/**
	 * Dispatches on the clicked view's tag string, and every action requires a loaded comic. Tags
	 * that carry a value use a prefix: "ActionLinkArtist42" gives artist ID "42", and
	 * "ActionRating3.5" gives a rating of 3.5. A rating suffix that is not a number is logged and
	 * ignored.
	 */
	@Override
	public void onClick(View v)
	{
		Log.d("AFProductController", "Action onClick : " + v.getTag());

		if (_comic != null)
		{
			if (v.getTag().equals("ActionDownloadPreview"))
			{
				if (Internet.checkInternetConnection(_context))
					runDownloadingAvePreview();
				else
					Toast.makeText(_context, R.string.tablet_error_no_internet, Toast.LENGTH_SHORT).show();
			}
			else if (v.getTag().equals("ActionReadPreview"))
			{
				// A preview whose ID is a screen preview opens in the screen player, and any other
				// preview opens in the anime player. Nothing happens when there is no preview ID.
				if(_comic.getPreviewAveID(_context) != null && _comic.isScreenPreview(_comic.getPreviewAveID(_context)))
					startPlayerScreenActivity(_comic.getDownloadDirPathAVEPreview(_context),true);
				else if(_comic.getPreviewAveID(_context) != null)
					startPlayerAnimeActivity(_comic.getDownloadDirPathAVEPreview(_context));
			}

			else if (v.getTag().equals("ActionRead") || v.getTag().equals("ActionDownload"))
			{
				choiceAVEVersion();
			}

			else if (((String) v.getTag()).contains("ActionLinkArtist"))
			{
				// Removes the prefix to leave the artist ID, while the visible text of the link
				// becomes the title.
				String artistID = ((String) v.getTag()).replace("ActionLinkArtist", "");
				String artistValue = ((TextView) v).getText().toString();

				AFItemTagged itemTagged = new AFItemTagged();
				itemTagged.setTagSection("AFStoreTab");
				itemTagged.setTagCriterion("CategorieArtist");
				itemTagged.setTagValue(artistID);
				startProductsActivity(itemTagged, artistValue);
			}
			else if (v.getTag().equals("ActionLinkPublisher"))
			{
				AFItemTagged itemTagged = new AFItemTagged();
				String publisherValue = ((TextView) v).getText().toString();

				itemTagged.setTagSection("AFStoreTab");
				itemTagged.setTagCriterion("CategoriePublisher");
				itemTagged.setTagValue(this._comic.getPublisherID());
				startProductsActivity(itemTagged, publisherValue);
			}
			else if(((String) v.getTag()).contains("ActionRating"))
			{
				String ratingString =  ((String) v.getTag()).substring("ActionRating".length());
				try
				{
					float userRating = Float.parseFloat(ratingString);
					AFDialogManager.getInstance().showRatingDialog(_context, userRating, this);
				}
				catch(NumberFormatException e)
				{
					Log.w("productController", "invalid rating!");
				}

			}
			else if (v.getTag().equals("ActionBuy"))
			{
				if (Internet.checkInternetConnection(_context))
					buy();
				else
					Toast.makeText(_context, R.string.tablet_error_no_internet, Toast.LENGTH_SHORT).show();
			}
			else if (v.getTag().equals("ActionNextTome"))
			{
				// Keeps the current section and criterion and moves the tag value to the following
				// comic. Next passes false and previous passes true for invertAnimation, so the
				// transition direction matches the navigation.
				AFItemTagged itemTagged = new AFItemTagged();

				itemTagged.setTagSection(_itemtTagged.getTagSection());
				itemTagged.setTagCriterion(_itemtTagged.getTagCriterion());
				itemTagged.setTagValue(this._comic.getFollowComicID());

				startProductActivity(itemTagged, false);
			}
			else if (v.getTag().equals("ActionPreviousTome"))
			{
				AFItemTagged itemTagged = new AFItemTagged();

				itemTagged.setTagSection(_itemtTagged.getTagSection());
				itemTagged.setTagCriterion(_itemtTagged.getTagCriterion());
				itemTagged.setTagValue(this._comic.getPreviousComicID());

				startProductActivity(itemTagged, true);
			}
			else if (v.getTag().equals("ActionShare"))
			{
				// The Facebook controller is obtained with the clicked view's context, and the
				// comic is published by its product ID.
				AFFacebookController.getInstance((Activity) v.getContext()).publishComic((Activity) this._context,
						this._comic.getProductID());
			}
			else if (v.getTag().equals("ActionsPopup"))
			{
				_productLayout.onShowQuickAction(v);
			}
			else if (v.getTag().equals("ActionUnload"))
			{
				// Deleting directories happens on a plain thread, and unloadComic posts its toast
				// and button refresh back to the UI thread.
				Thread unloadThread = new Thread(new Runnable()
				{
					public void run()
					{
						unloadComic();
					}
				});
				unloadThread.start();
			}
			else if (v.getTag().equals("ActionArchive"))
			{
				// The switch returns false when it cannot move the comic. Only on success is the
				// account saved and the quick action redrawn by checkProduct.
				if (AFAccountManager.getInstance().getUserAccount().switchPurchasedComicToArchivedComic(
						this._comic.getComicID()))
				{
					AFAccountManager.getInstance().saveUserAccount(this._context);
					this.checkProduct();
					Toast.makeText(_context, R.string.tablet_archive_succeed, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(_context, R.string.tablet_archive_error, Toast.LENGTH_LONG).show();
			}
			else if (v.getTag().equals("ActionUnarchive"))
			{
				if (AFAccountManager.getInstance().getUserAccount().switchArchivedComicToPurchasedComic(
						this._comic.getComicID()))
				{
					AFAccountManager.getInstance().saveUserAccount(this._context);
					this.checkProduct();
					Toast.makeText(_context, R.string.tablet_unarchive_succeed, Toast.LENGTH_LONG).show();
				}
				else
					Toast.makeText(_context, R.string.tablet_unarchive_error, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Log.e("AFProductController", "Error onClick : comic is null.");
		}
	}

	@Override
	public void onRatingDialogCanceled()
	{

	}

	/**
	 * The rating is sent to the server by comic ID but stored locally under the anime AVE ID.
	 */
	@Override
	public void onRatingDialogReturned(int rating)
	{
		// update rating on server
		AFAccountManager.getInstance().sendNote(_comic.getComicID(),rating);
		// update rating on DB
		_dataManager.saveNoteforAve(_comic.getAnimeAveID(), rating);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The header takes adapter position 0, so related product k sits at position k + 1; a tap
		// on the first product arrives as 1 and reads index 0. A tap on the header is ignored.
		position--;	// because the list view has a header
		if (position < 0)
			return;

		// get data of related products
		AFDBComicLight comicLight = _relatedProducts.get(position);

		// The section is chosen from ownership, so an owned related comic opens under the library
		// tab. This changes the stored related item itself.
		if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(
				comicLight.getComicID()))
			comicLight.setTagSection("AFStoreLibraryTab");
		else
			comicLight.setTagSection("AFStoreTab");

		startProductActivity(comicLight, false);
	}

	/**
	 * Runs on the worker thread started for ActionUnload. success is the OR of the deletions: if
	 * the preview delete fails but the anime directory delete succeeds, the success toast is
	 * shown. The account-specific directories are only deleted while logged in.
	 */
	public void unloadComic()
	{
		boolean success = FileUtils.deleteDirectory(this._comic.getDownloadDirPathAVEPreview(_context));
		if (AFAccountManager.isLogged())
		{
			String login = AFAccountManager.getInstance().getUserAccount().getEmail();
			success |= FileUtils.deleteDirectory(this._comic.getDownloadDirPathAVEAnime(login));
			success |= FileUtils.deleteDirectory(this._comic.getDownloadDirPathAVEScreen(login));
		}

		final boolean succesUnload = success;
		((Activity) _context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (succesUnload)
					Toast.makeText(_context, R.string.tablet_delete_succeed, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(_context, R.string.tablet_delete_error, Toast.LENGTH_LONG).show();
				

				checkProduct();
			}
		});
	}

	/**
	 * An ID that is null, empty or the text "null" only logs. Otherwise the comic is registered in
	 * currentDownloadedComics under the name derived from its directory, and a download is started
	 * with a null session ID, whereas the screen and anime downloads pass the user's session ID.
	 * Only this path switches the layout to its downloading button.
	 */
	public void runDownloadingAvePreview()
	{
		if (_comic.getPreviewAveID(_context) == null || _comic.getPreviewAveID(_context).equals("") || _comic.getPreviewAveID(_context).equals("null"))
			Log.e("", " no preview ave id : " + _comic.getPreviewAveID(_context));
		else
		{
			String downloadPathDir = _comic.getDownloadDirPathAVEPreview(_context);
			AFDownloadingService.currentDownloadedComics.put(getZaveName(downloadPathDir), _comic);
			// The preview ID must be a decimal integer string, because Integer.parseInt throws on
			// anything else.
			AFDownloadingRunnable dt = new AFDownloadingRunnable(Integer.parseInt(_comic.getPreviewAveID(_context)),
					getZaveName(downloadPathDir), null, _context);

			dt.setNotificationManager(DownloadNotificationManager.getInstance(this._context,
					AveComicsTabletActivity.class, null, "InitWithItem"));	
			
			dt.setListener(this);
			dt.start();

			_productLayout.enableDownloadingButton();
		}
	}

	/**
	 * Needs a logged-in account, since the download directory and session come from the user
	 * account. Nothing happens when the screen ID is null.
	 */
	public void runDownloadingAveScreen()
	{
		if (_comic.getScreenAveID() != null)
		{
			String downloadPathDir = _comic.getDownloadDirPathAVEScreen(AFAccountManager.getInstance().getUserAccount().getEmail());
			AFDownloadingService.currentDownloadedComics.put(getZaveName(downloadPathDir), _comic);
			AFDownloadingRunnable dt = new AFDownloadingRunnable(Integer.parseInt(_comic.getScreenAveID()),
					getZaveName(downloadPathDir), AFAccountManager.getInstance().getUserAccount().getSessionID(),
					_context);

			dt.setNotificationManager(DownloadNotificationManager.getInstance(_context,
					AveComicsTabletActivity.class, null, "InitWithItem"));
			dt.setListener(this);
			dt.start();
		}
	}

	/**
	 * The anime ID is not checked here; choiceAVEVersion calls this only after
	 * isAvailableAnimeAveID has returned true.
	 */
	public void runDownloadingAveAnime()
	{
		String downloadPathDir = _comic.getDownloadDirPathAVEAnime(AFAccountManager.getInstance().getUserAccount().getEmail());
		AFDownloadingService.currentDownloadedComics.put(getZaveName(downloadPathDir), _comic);
		AFDownloadingRunnable dt = new AFDownloadingRunnable(Integer.parseInt(_comic.getAnimeAveID()),
				getZaveName(downloadPathDir), AFAccountManager.getInstance().getUserAccount().getSessionID(), _context);

		dt.setNotificationManager(DownloadNotificationManager.getInstance(_context,
				AveComicsTabletActivity.class, null, "InitWithItem"));
		dt.setListener(this);
		dt.start();
	}

	/**
	 * Records the last-read date first. A preview omits UserID. This player is started with
	 * FLAG_ACTIVITY_NEW_TASK through startActivity, so no result comes back, unlike the anime
	 * player.
	 */
	public void startPlayerScreenActivity(String comicPath,boolean preview)
	{
		updateDBLastReadProduct();

		Intent i = new Intent(_context, PlayerScreenActivity.class);
		i.putExtra("AvePath", comicPath);

		if (AFAccountManager.isLogged() && !preview)
		{	
			String login = AFAccountManager.getInstance().getUserAccount().getEmail();
			i.putExtra("UserID", login);
		}

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(i);
	}

	/**
	 * Besides the path and login, the player receives exploration enabled, the comic converted to
	 * player data and the language name. Its result returns to the host Activity under
	 * SUB_ACTIVITY_PLAYER_ID.
	 */
	public void startPlayerAnimeActivity(String comicPath)
	{
		updateDBLastReadProduct();

		Intent i = new Intent(_context, MainPlayerGL.class);
		i.putExtra("AvePath", comicPath);

		if (AFAccountManager.isLogged())
		{	
			String login = AFAccountManager.getInstance().getUserAccount().getEmail();
			i.putExtra("UserID", login);
		}
		// enable exploration
		i.putExtra("explorationEnabled", true);

		// pass the comicDATA
		i.putExtra("comicDATA", AFConvertTool.toPlayerComic(_context, _comic));
		// pass the language name
		i.putExtra("languageNAME", AFAppUtils.getStoreDataManager(_context).getLanguageForID(_comic.getLanguageID()).getName());

		((Activity) _context).startActivityForResult(i, AFProductActivity.SUB_ACTIVITY_PLAYER_ID);
	}
	
	public void startProductsActivity(AFItemTagged itemTagged, String title)
	{
	}

	/**
	 * The item is serialized to JSON with Gson and passed as "InitWithItem".
	 * FLAG_ACTIVITY_CLEAR_TOP reuses an existing product sheet in the task, and the transition is
	 * a fade.
	 */
	public void startProductActivity(AFItemTagged itemTagged, boolean invertAnimation)
	{
		Gson gson = new Gson();
		String tagGson = gson.toJson(itemTagged.getJSONRepresentation());

		Intent i = new Intent(_context, AFProductActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("NavigationTitle", "");
		i.putExtra("InitWithItem", tagGson);
		i.putExtra("productAnimationInvert", invertAnimation);

		((Activity) _context).startActivityForResult(i, BaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
		((Activity) _context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Writes only for a logged-in user who owns the comic. The history row is keyed by anime AVE
	 * ID and account email, and single quotes in the email are doubled for the SQL literal, so a'b
	 * becomes a''b.
	 */
	public void updateDBLastReadProduct()
	{
		if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(
				_comic.getComicID()))
		{
			Calendar currentCal = Calendar.getInstance();
			ContentValues values = new ContentValues();
			values.put("accountID", AFAccountManager.getInstance().getUserAccount().getEmail());
			values.put("aveID", _comic.getAnimeAveID());
			values.put("readingDate", AFAccountManager.dateToString(currentCal.getTimeInMillis()));

			_dataManager.getDBHelper().insertOrUpdate("history", values, " aveID =" + _comic.getAnimeAveID() + " AND accountID ='" + String.valueOf(AFAccountManager.getInstance().getUserAccount().getEmail()).replace("'", "''") + "' ");
		}
	}

	/**
	 * Takes the last path segment and removes an extension only when the last dot comes after the
	 * last slash. "/data/c/abc.tmp" gives "abc", "/data/c/abc" gives "abc", and "/data/v1.2/abc"
	 * gives "abc" because that dot sits in a directory name.
	 */
	public static String getZaveName(String downloadPathDir)
	{
		String zaveName = null;
		if (downloadPathDir.contains(".") && downloadPathDir.lastIndexOf(".") > downloadPathDir.lastIndexOf("/"))
			zaveName = downloadPathDir.substring(downloadPathDir.lastIndexOf("/") + 1, downloadPathDir.lastIndexOf("."));
		else
			zaveName = downloadPathDir.substring(downloadPathDir.lastIndexOf("/") + 1);
		
		return zaveName;
	}

	@Override
	public void onDownloadStart(int aveID)
	{

	}

	/**
	 * A zero code means the download worked, and the follow-up is handled in onExtractionEnd.
	 */
	@Override
	public void onDownloadEnd(int aveID, int errorCode)
	{
		if (errorCode != 0)
			showErrorMessage(errorCode);
	}

	@Override
	public void onDownloadProgress(int aveID, float progress)
	{

	}

	@Override
	public void onExtractionStart(int aveID)
	{

	}

	@Override
	public void onExtractionProgress(int aveID, float progress)
	{

	}

	/**
	 * On success, for a logged-in owner, the history row for the reported aveID gets a download
	 * date. Whatever the outcome, checkProduct is posted to the UI thread so the buttons reflect
	 * what is on disk.
	 */
	@Override
	public void onExtractionEnd(int aveID, int errorCode)
	{
		if (errorCode != 0)
			showErrorMessage(errorCode);
		else 
		if (AFAccountManager.isLogged() && AFAccountManager.getInstance().getUserAccount().isComicPurchased(this._comic.getComicID()))
		{
			Calendar currentCal = Calendar.getInstance();
			ContentValues values = new ContentValues();
			values.put("accountID", AFAccountManager.getInstance().getUserAccount().getEmail());
			values.put("aveID", aveID);
			values.put("downloadDate", AFAccountManager.dateToString(currentCal.getTimeInMillis()));

			_dataManager.getDBHelper().insertOrUpdate("history", values, " aveID =" + aveID + " AND accountID ='" + String.valueOf(AFAccountManager.getInstance().getUserAccount().getEmail()).replace("'", "''") + "' ");
		}
		
		((Activity) _context).runOnUiThread(new Runnable()
		{
			public void run()
			{

				checkProduct();
			}
		});
	}

	/**
	 * Turns a download error code into toast text on the UI thread. Code 2 uses a localized
	 * string, codes 1, 3 and 5 use fixed English text, and every other code, including 4, shows
	 * the unknown-error text.
	 */
	private class ShowErrorRunnable implements Runnable
	{
        int errorCode;

        public ShowErrorRunnable(int errorCode)
        {
                this.errorCode = errorCode;
        }

        public void run()
        {
                String errormsg;

                switch (this.errorCode)
                {
                case 1:
                        errormsg = "login invalid";
                        break;
                case 2:
                        errormsg = _context.getResources().getString(R.string.tablet_cant_use_sdcard);
                        break;
                case 3:
                        errormsg = "extraction failed";
                        break;
                case 5:
                        errormsg = "No space left on external storage. Try to unload some comics.";
                        break;
                default:
                        errormsg = "unknown error";
                        break;
                }
                Toast toast = Toast.makeText(_context, errormsg, Toast.LENGTH_LONG);
                toast.show();
        }
	}

	/**
	 * Callers may be on download threads, so the toast is always posted through the Activity's UI
	 * thread.
	 */
	public void showErrorMessage(int errorCode)
	{
		((Activity) _context).runOnUiThread(new ShowErrorRunnable(errorCode));
	}

	/**
	 * Does nothing unless a comic is loaded and the user is logged in. Option index 0 is the
	 * screen version and index 1 is the anime version, and the adapter and the click listener both
	 * rely on that order. A label gets an unavailable suffix, or " *" when the version is
	 * available but not on disk, and any star adds the footer note.
	 */
	public void choiceAVEVersion()
	{
		if (_comic != null)
		if (AFAccountManager.isLogged())
		{
			boolean displayNote=false;

			String login = AFAccountManager.getInstance().getUserAccount().getEmail();
			String titlePlayerAnime = this._context.getString(R.string.tablet_player_anime);
			if (!this._comic.isAvailableAnimeAveID())
			{
				titlePlayerAnime += " " + this._context.getString(R.string.tablet_ave_unavailable);
			}
			else if (!this._comic.isDownloadedAVEAnime(login))
			{
				titlePlayerAnime += " *";
				displayNote=true;
			}
			String titlePlayerScreen = this._context.getString(R.string.tablet_player_screen);
			if (!this._comic.isAvailableScreenAveID())
			{
				titlePlayerScreen += " " + this._context.getString(R.string.tablet_ave_unavailable);
			}
			else if (!this._comic.isDownloadedAVEScreen(login))
			{
				titlePlayerScreen += " *";
				displayNote=true;
			}

			String[] shareOptions = { titlePlayerScreen, titlePlayerAnime };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(_context, android.R.layout.select_dialog_singlechoice, shareOptions)
			{
				// A row is disabled while that version is downloading for this login, so a second
				// download of the same version cannot be started. getView greys out disabled rows.
				public boolean isEnabled(int position)
				{
					boolean isEnabled = true;
					String login = AFAccountManager.getInstance().getUserAccount().getEmail();

					if (position == 0)
					{
						// screen version
						if (AFDownloadingService.isDownloadingScreenComic(_comic, login))
							isEnabled = false;
					}
					else if (position == 1)
					{
						// anime version
						if (AFDownloadingService.isDownloadingAnimeComic(_comic, login))
							isEnabled = false;
					}

					return isEnabled;
				}
				
				@Override
				public View getView(int position, View convertView, ViewGroup parent) 
				{
					View v = super.getView(position, convertView, parent);
					if (!isEnabled(position))
					{
						v.setBackgroundColor(Color.GRAY);
					}
					
					return v;
				}
			};

			// An available version is played if it is on disk. Otherwise it is downloaded when a
			// connection exists, and a toast is shown when there is no connection or the version
			// is unavailable.
			DialogInterface.OnClickListener shareListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					String login = AFAccountManager.getInstance().getUserAccount().getEmail();
					switch (which)
					{
					case 0: // screen version
							if (_comic.isAvailableScreenAveID())
							{
								if (_comic.isDownloadedAVEScreen(login))
									startPlayerScreenActivity(_comic.getDownloadDirPathAVEScreen(login),false);
								else
								{
									if (Internet.checkInternetConnection(_context))
										runDownloadingAveScreen();
									else
										Toast.makeText(_context, R.string.tablet_error_no_internet, Toast.LENGTH_SHORT).show();
								}
							}
							else
								Toast.makeText(_context, R.string.tablet_error_ave_unavailable, Toast.LENGTH_SHORT).show();
							break;
					case 1: // anime version
							if (_comic.isAvailableAnimeAveID())
							{
								if (_comic.isDownloadedAVEAnime(login))
									startPlayerAnimeActivity(_comic.getDownloadDirPathAVEAnime(login));
								else
								{
									if (Internet.checkInternetConnection(_context))
										runDownloadingAveAnime();
									else
										Toast.makeText(_context, R.string.tablet_error_no_internet, Toast.LENGTH_SHORT).show();
								}
							}
							else
								Toast.makeText(_context, R.string.tablet_error_ave_unavailable, Toast.LENGTH_SHORT).show();
							break;
					default:
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setAdapter(adapter, shareListener);

			AlertDialog alert = builder.create();
			if(displayNote)
			{
				TextView textViewInfo = new TextView(_context);
				textViewInfo.setText(_context.getString(R.string.tablet_player_launcher_info_download));
				textViewInfo.setPadding(10, 10, 10, 10);
				textViewInfo.setClickable(false);
				textViewInfo.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{

					}
				});
		    	// The footer is added after create and before show, on the dialog's own list view.
		    	alert.getListView().addFooterView(textViewInfo);
			}
			alert.show();
		}
	}

	/**
	 * Kept as a field so the click listener, which is built before the dialog exists, can dismiss
	 * it.
	 */
	AlertDialog tmpPaymentDial;
	/**
	 * Credits are checked first: with 50 credits and a comic at 80 points, validCredits is false
	 * and the array without the points option is used. If either value fails to parse, the check
	 * is skipped and validCredits stays true. A paid comic for a logged-in user opens the payment
	 * dialog, a free one is checked out directly, and otherwise the account dialog opens.
	 */
	public void buy()
	{
		// verifie si il reste assez de crédits à l'utilisateur
		boolean tempValidCredits = true;
		try
		{
			float nbrCredits = Float.parseFloat(AFAccountManager.getInstance().getUserAccount().getNbrCredits());
			float nbrCreditsComics = Float.parseFloat(_comic.getPointsAveComics());
			if (nbrCreditsComics > nbrCredits)
				tempValidCredits = false;
		}
		catch (Exception e)
		{
			Log.e("AFProductController", "Parsing nbrCredits : " + e.getMessage());
		}
		final boolean validCredits = tempValidCredits;

		if (AFAccountManager.isLogged() && !_comic.isFreePrice())
		{
			CharSequence[] items = _context.getResources().getStringArray(R.array.payment_modes);
			if (!validCredits)
				items = _context.getResources().getStringArray(R.array.payment_modes_without_avepoints);

			final AFInAppManager inAppBillManager = AFInAppManagerFactory.getInstance().instantiateInAppManager(_context,
					new InAppValidatorFactory());
			// The store entry is appended at index items.length, only for release types other than
			// the two listed and only when a SKU exists and a billing manager was created. The
			// listener treats index 3 as this entry, so the indexes line up only when the chosen
			// base array holds three items.
			if ((AFAppUtils.getReleaseType() != AFAppUtils.AppReleaseType.AveComicsOldVersionTablet) && (AFAppUtils.getReleaseType() != AFAppUtils.AppReleaseType.AveComicsSamsungPartner))
			{
				if (_comic.getSkuAndroid() != null && !_comic.getSkuAndroid().equals("") && inAppBillManager != null)
				{
					CharSequence[] newItems = new CharSequence[items.length + 1];
					int i = 0;
					for (; i < items.length; i++)
						newItems[i] = items[i];
					newItems[i] = _context.getResources().getString(R.string.tablet_google_checkout);
					items = newItems;
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(_context);
			builder.setIcon(R.drawable.ic_dialog_payment);
			builder.setTitle(R.string.tablet_choose_payment_mode);
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					Thread shopThread = null;

					// Each case builds a worker thread that sends a payment method name and the
					// product to AFPurchaseManager, then opens the confirmation dialog. A user who
					// logged out meanwhile gets the account dialog on the UI thread instead.
					switch (item)
					{
					case 0: // CMCIC
							shopThread = new Thread()
							{
								public void run()
								{
									if (AFAccountManager.isLogged())
									{
										AFPurchaseManager pm = new AFPurchaseManager(_context);
										pm.setPaymentMethod("CMCIC");
										pm.addProduct(AFAccountManager.getInstance().getUserAccount().getSessionID(),
												_comic.getProductID());

										AFDialogManager.getInstance().hideSpinner();
										AFDialogManager.getInstance().showConfirmPurchaseDial(_context, pm);
									}
									else
									{
										((Activity) _context).runOnUiThread(new Runnable()
										{
											public void run()
											{
												AFDialogManager.getInstance().showAccountDialog(_context, (AFDialogManager.AFCheckAccountDialogListener) _context);
											}
										});
									}
								}
							};
							break;
					case 1: // PAYPAL
							shopThread = new Thread()
							{
								public void run()
								{
									if (AFAccountManager.isLogged())
									{
										AFPurchaseManager pm = new AFPurchaseManager(_context);
										pm.setPaymentMethod("PAYPAL");
										pm.addProduct(AFAccountManager.getInstance().getUserAccount().getSessionID(),
												_comic.getProductID());

										AFDialogManager.getInstance().hideSpinner();
										AFDialogManager.getInstance().showConfirmPurchaseDial(_context, pm);
									}
									else
									{
										((Activity) _context).runOnUiThread(new Runnable()
										{
											public void run()
											{
												AFDialogManager.getInstance().showAccountDialog(_context, (AFDialogManager.AFCheckAccountDialogListener) _context);
											}
										});
									}
								}
							};
							break;
					case 2: // AVEPOINTS
							shopThread = new Thread()
							{
								public void run()
								{
									if (AFAccountManager.isLogged())
									{
										// With too few points, the user is sent to the points card
										// screen instead of buying.
										if (validCredits)
										{
											AFPurchaseManager pm = new AFPurchaseManager(_context);
											pm.setPaymentMethod("AVECOMICS");
											pm.addProduct(AFAccountManager.getInstance().getUserAccount().getSessionID(),
													_comic.getProductID());

											AFDialogManager.getInstance().hideSpinner();
											AFDialogManager.getInstance().showConfirmPurchaseDial(_context, pm);
										}
										else
										{
											((Activity) _context).runOnUiThread(new Runnable()
											{
												public void run()
												{
													AFDialogManager.getInstance().hideSpinner();
													startAvePointsActivity();
												}
											});
										}
									}
									else
									{
										((Activity) _context).runOnUiThread(new Runnable()
										{
											public void run()
											{
												AFDialogManager.getInstance().showAccountDialog(_context,
														(AFDialogManager.AFCheckAccountDialogListener) _context);
											}
										});
									}
								}
							};
							break;
					case 3: // GooglePlay
							shopThread = new Thread()
							{
								public void run()
								{
									if (AFAccountManager.isLogged())
									{
										// Purchase results go to the host BaseActivity, which is
										// set as the billing listener before the purchase starts.
										inAppBillManager.setInAppBillingListener((BaseActivity) _context);
										inAppBillManager.purchase(_comic.getSkuAndroid());
										AFDialogManager.getInstance().hideSpinner();
									}
									else
									{
										((Activity) _context).runOnUiThread(new Runnable()
										{
											public void run()
											{
												AFDialogManager.getInstance().showAccountDialog(_context,
														(AFDialogManager.AFCheckAccountDialogListener) _context);
											}
										});
									}
								}
							};
							break;
					default:
						break;
					}

					// The dialog is dismissed and a spinner is shown before the thread starts. The
					// successful paths hide the spinner again.
					tmpPaymentDial.dismiss();
					AFDialogManager.getInstance().showSpinner(_context, true);
					shopThread.start();
				}
			});

			tmpPaymentDial = builder.create();

			// The footer shows the user's point balance, and its wording depends on whether the
			// balance covers the comic.
			TextView textViewInfo = new TextView(_context);
			if(validCredits)
				textViewInfo.setText("(*) " + _context.getResources().getString(R.string.tablet_avepoints_get_label) + " "
					+ AFAccountManager.getInstance().getUserAccount().getNbrCredits() + " Pts.");
			else
				textViewInfo.setText("(*) " + _context.getResources().getString(R.string.tablet_avepoints_dont_get_label) + " (" 
						+ AFAccountManager.getInstance().getUserAccount().getNbrCredits() + " Pts).");
			
			textViewInfo.setPadding(10, 10, 10, 10);
			textViewInfo.setClickable(false);
			textViewInfo.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{

				}
			});
			
	    	tmpPaymentDial.getListView().addFooterView(textViewInfo);

			tmpPaymentDial.show();
		}
		else if (AFAccountManager.isLogged() && _comic.isFreePrice())
		{
			// A free comic is added to the cart and validated without a redirect. The language
			// code is "fr" when the avecomics_phone_language_id resource is "1", and "en"
			// otherwise. The host BaseActivity then re-checks the account and refreshes its
			// display so ownership updates.
			Thread shopThread = new Thread()
			{
				public void run()
				{
					if (AFAccountManager.isLogged())
					{
						AFPurchaseManager pm = new AFPurchaseManager(_context);
						pm.setPaymentMethod("AVECOMICS");
						pm.addProduct(AFAccountManager.getInstance().getUserAccount().getSessionID(),
								_comic.getProductID());

						String langCode = "en";
						if (_context.getResources().getString(R.string.avecomics_phone_language_id).equals("1"))
							langCode = "fr";
						pm.validCartWithoutURLRedirect(langCode);

						((BaseActivity) _context).forceCheckAccount();
						((BaseActivity) _context).refreshAccountDisplay();
					}
					else
					{
						((Activity) _context).runOnUiThread(new Runnable()
						{
							public void run()
							{
								AFDialogManager.getInstance().showAccountDialog(_context,
										(AFDialogManager.AFCheckAccountDialogListener) _context);
							}
						});
					}
				}
			};

			AFDialogManager.getInstance().showSpinner(_context, true);
			shopThread.start();
		}
		else
		{
			// Reached when the user is not logged in. The context must implement
			// AFCheckAccountDialogListener for this cast to succeed.
			AFDialogManager.getInstance().showAccountDialog(_context, (AFDialogManager.AFCheckAccountDialogListener) _context);
		}
	}

	@Override
	public void onAccountCreated()
	{

	}

	@Override
	public void onCreateAccountFailed(int errorCode)
	{

	}

	/**
	 * Success and failure both hide the overlay and recompute the buttons on the UI thread,
	 * because ownership may have changed either way.
	 */
	@Override
	public void onAccountChecked()
	{
		((Activity) _context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				_productLayout.disableWaiting();
				checkProduct();
			}
		});
	}

	@Override
	public void onAccountCheckFailed(int errorCode)
	{
		((Activity) _context).runOnUiThread(new Runnable()
		{
			public void run()
			{
				_productLayout.disableWaiting();
				checkProduct();
			}
		});
	}
	
	/**
	 * Opens the points card screen for a result under the base activity code, with a fade-in and
	 * no exit animation.
	 */
	public void startAvePointsActivity()
	{
		Intent intent = new Intent(_context, AvePointsCardActivity.class);
		((Activity) _context).startActivityForResult(intent, BaseActivity.BASE_ACTIVITY_ACTIVITY_CODE);
		((Activity) _context).overridePendingTransition(android.R.anim.fade_in, 0);
	}
	
	/**
	 * Reads one comic by ID off the UI thread and attaches its artist list. Only a single
	 * parameter is used. A null result leaves the UI unchanged, so the finish branch of
	 * updateUIFromComic is never reached from here.
	 */
	private class LoadProductThread extends AsyncTask<String, Void, AFDBComic>
	{
		private Context _context;
		private AFStoreDataManager _dataManager;

		public LoadProductThread(Context context, AFStoreDataManager dataManager)
		{
			_context = context;
			_dataManager = dataManager;
		}

		@Override
		protected AFDBComic doInBackground(String... params)
		{
			String paramComicId = null;
			if (params.length == 1)
				paramComicId = params[0];
			
			AFDBComic comic = _dataManager.getComicForID(paramComicId);
			if (comic != null)
				comic.setArtists(_dataManager.getArtistsForComic(comic.getComicID()));

			return comic;
		}

		@Override
		protected void onPostExecute(AFDBComic result)
		{
			if (result != null)
				updateUIFromComic(result);
		}
	}

	/**
	 * Tags each related item with the store tab, the "ArticleView" criterion and its own comic ID.
	 * onItemClick can then open it as a product sheet through startProductActivity.
	 */
	private class LoadRelatedProductsThread extends AsyncTask<String, Void, List<AFDBComicLight>>
	{
		private AFStoreDataManager _dataManager;

		public LoadRelatedProductsThread(AFStoreDataManager dataManager)
		{
			this._dataManager = dataManager;
		}

		@Override
		protected List<AFDBComicLight> doInBackground(String... params)
		{
			String paramComicId = null;
			if (params.length == 1)
				paramComicId = params[0];

			List<AFDBComicLight> relatedProducts = this._dataManager.getComicsLikeComic(paramComicId);
			for (AFDBComicLight product : relatedProducts)
			{
				product.setTagSection("AFStoreTab");
				product.setTagCriterion("ArticleView");
				product.setTagValue(product.getComicID());
			}

			return relatedProducts;
		}

		@Override
		protected void onPostExecute(List<AFDBComicLight> result)
		{
			updateRelatedProducts(result);
		}
	}

	/**
	 * Asks the web service for product details, passing the product ID and the URL-encoded last
	 * update date. The response is parsed only when the connection is ready and its response
	 * message contains "OK". When the response carries both a comic ID and a summary for a comic
	 * that exists locally, the summary, update date and like-product list are saved.
	 */
	private class UpdateProductThread extends AsyncTask<AFDBComic, Void, AFDBComic>
	{
		private Context _context;
		private AFStoreDataManager _dataManager;

		public UpdateProductThread(Context context, AFStoreDataManager dataManager)
		{
			_context = context;
			_dataManager = dataManager;
		}

		@Override
		protected AFDBComic doInBackground(AFDBComic... comics)
		{
			AFDBComic comic = null;
			if (comics.length == 1)
				comic = comics[0];

			// refresh the summary and the related products from the server
			if (comic != null)
			{
				String productID = comic.getProductID();
				String lastUpdate = comic.getLastUpdateDate();
				String url = "https://api.shop.example/androidFriend.php?pattern=details_of_product&app_id=APP_ID&product_id="
						+ productID + "&last_update=" + URLEncoder.encode(lastUpdate);
				AFPHPAdapter phpConect = new AFPHPAdapter(url, false, "GET", null);
				if (phpConect.isReady() && phpConect.getResponseMessage().contains("OK"))
				{
					AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();
					Dictionary<String, String> tabResponse = responseRalvavan
							.parse(phpConect.getResInputStream());

					AFXMLProductDetailsHandler productDetailsHandler = responseRalvavan
							.fetchDataProductDetails(tabResponse);

					String updateDate = productDetailsHandler.getUpdateDate();
					List<String> likeProductsID = productDetailsHandler.getLikeProductsID();
					String updatedComicID = productDetailsHandler.getComicID();
					String updatedComicSummary = productDetailsHandler.getComicSummary();

					if (updatedComicID != null && updatedComicSummary != null)
					{
						AFDBComic updatedComic = AFAppUtils.getStoreDataManager(_context).getComicForID(updatedComicID);

						if (updatedComic != null)
						{
							updatedComic.setSummary(updatedComicSummary);
							updatedComic.setLastUpdateDate(updateDate);

							_dataManager.updateSummaryForComic(updatedComicSummary, updateDate, updatedComicID);
							// The like-product list is saved under the product ID that was sent,
							// while the summary is saved under the comic ID that the server
							// returned.
							_dataManager.updateLikeProductForProduct(likeProductsID, productID);
						}
					}
				}
			}

			// The comic is re-read from the database whether or not the server step ran, so
			// onPostExecute receives the local copy, updated or not.
			return _dataManager.getComicForID(comic.getComicID());
		}

		@Override
		protected void onPostExecute(AFDBComic result)
		{
			if (result != null)
				updateUIFromUpdatedComic(result);
			else
				updateUIFromNoComic();

		}

	}

	// for waiting mechanism
	private Runnable unlockDisableWaiting = new Runnable()
	{
		// Acts only on its first effective run, because it clears _isForcedPause. The layout is
		// null-checked because this runs a second after it is posted.
		public void run()
		{
			if (_isForcedPause)
			{
				_isForcedPause = false;
				if(_isApplicationReady && _isDataReady && _productLayout != null)
					_productLayout.disableWaiting();
			}
		}
	};

}
