/*
 * Lets the user buy AvePoints from the tapped view in one of two ways. onClick reads the view's
 * tag, which AvePointsLayout sets: the web-shop tag opens a browser page, and each card tag starts
 * an in-app purchase of the matching SKU. The constructor registers this object as the layout's
 * click listener. The bind and unbind calls are passed straight on to the layout.
 */
package com.ralvavan.avecomics.component.avepoints;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.inapp.InAppValidatorFactory;
import com.ralvavan.avecomics.phone.AFDialogManager;
import com.ralvavan.glLibrary.R;
import com.ralvavan.inappgeneric.AFInAppManager;
import com.ralvavan.inappgeneric.AFInAppManagerFactory;

/**
 * Represent the AvePoints controller.
 *
 */
public class AvePointsController implements View.OnClickListener {
	
	/** AvePoints layout references **/
	private AvePointsLayout _priceLayout;
	
	/** The context **/
	private Context _context;
	
	/**
	 * Allocates a new AvePointsController object.
	 */
	public AvePointsController(AvePointsLayout priceLayout) {
		_priceLayout = priceLayout;
		_priceLayout.setController(this);
		_context = _priceLayout.getContext();
	}
	
	public void initialize() {
		//Do nothing
	}

	public void bindAllResources() {
		_priceLayout.bindAllResources();
	}

	public void unbindAllResources() {
		_priceLayout.unbindAllResources();
	}
	
	@Override
	public void onClick(View v) {
		// Every clicked view must carry a non-null tag, and the strings here must match the ones
		// AvePointsLayout assigns.
		if (v.getTag().equals("ActionBuyPtsFromAveComics")) {
			launchWebPageBuyPoints();
		}
		else {
			// If the tag matches none of the four cards, the ID stays empty and is still passed to
			// purchase.
			String productID = "";
			
			if (v.getTag().equals("ActionBuyPts1000")) {
				productID = _context.getString(R.string.avecomics_points_card_1000_sku);
			}
			else if (v.getTag().equals("ActionBuyPts2500")) {
				productID = _context.getString(R.string.avecomics_points_card_2500_sku);
			}
			else if (v.getTag().equals("ActionBuyPts5000")) {
				productID = _context.getString(R.string.avecomics_points_card_5000_sku);
			}
			else if (v.getTag().equals("ActionBuyPts10000")) {
				productID = _context.getString(R.string.avecomics_points_card_10000_sku);
			}
			
			AFInAppManager inAppBillManager = AFInAppManagerFactory.getInstance().instantiateInAppManager(_context, new InAppValidatorFactory());
			// The context must implement InAppBillingListener, or this cast throws
			// ClassCastException.
			inAppBillManager.setInAppBillingListener((AFInAppManager.InAppBillingListener) _context);
			inAppBillManager.purchase(productID);
			
			AFDialogManager.getInstance().hideSpinner();
		}
	}
	
	/**
	 * Launch the web page to buy points
	 */
	private void launchWebPageBuyPoints(){
		String webDomain = "https://mobile.points-store.example/Android";
		String webPagePath = "shop";
		
		String lang = "en";
		// A language id of "1" selects French; any other value keeps English.
		if (_context.getResources().getString(R.string.avecomics_phone_language_id).equals("1")) {
			lang = "fr";
		}
		
		String currency = "EUR";
		// GBP and USD map to their own codes; every other currency falls back to EUR.
		if (AFAccountManager.getInstance().getUserAccount().getCurrency().equals(AFUserAccount.AFCurrency.GBP)) {
			currency = "GBP";
		}
		else if(AFAccountManager.getInstance().getUserAccount().getCurrency().equals(AFUserAccount.AFCurrency.USD)) {
			currency = "USD";
		}
		
		String sessionId = AFAccountManager.getInstance().getUserAccount().getSessionID();
		
		// For example, a French user paying in GBP gets a query of
		// token=<session>&lang=fr&myCurrency=GBP.
		String url = webDomain + "/" + webPagePath + "/?token=" + sessionId + "&lang=" + lang + "&myCurrency="+ currency;
		
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		_context.startActivity(intent);

        ((AccountChecker)_context).forceCheckAccount();
	}

    /**
     * launchWebPageBuyPoints casts the context to this type, so a context that lets the user open
     * the web shop must implement it.
     */
    public interface AccountChecker{
        void forceCheckAccount();
    }
}
