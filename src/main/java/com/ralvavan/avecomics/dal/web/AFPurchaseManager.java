/*
 * Manages a remote shopping cart. addProduct() and removeProduct() POST through AFPHPAdapter and
 * replace the local product id list with the one parsed from the reply, while caddy_id carries the
 * server's cart id between calls. validCart() and validCartWithoutURLRedirect() build a checkout
 * URL from caddy_id, the payment method, the language and the account currency; they either open
 * it with an ACTION_VIEW intent or POST to it, and both reset caddy_id to "-1". removeProduct()
 * reuses the _sessionId stored by addProduct(), so addProduct() must run first.
 */
package com.ralvavan.avecomics.dal.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.webservices.AFWSResponseRalvavan;
import com.ralvavan.avecomics.dal.webservices.AFXMLAddToCartHandler;
import com.ralvavan.avecomics.dal.webservices.AFXMLRemoveFromCartHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class AFPurchaseManager {
	/**
	 * Always true, so addProduct()'s result depends only on the size check.
	 */
	private final boolean autovalid = true;
	/**
	 * Product ids, replaced wholesale by the list the server returns.
	 */
	private List<String> caddy = null;
	private String _sessionId;
	/**
	 * Holds "-1" before the first successful add and again after either validation call.
	 */
	private String caddy_id = "-1";
	
	private String paymentMethod = "CMCIC";
	
	private String purchasingProduct = "";

	private Context _context = null;
	public AFPurchaseManager(Context context) {
		caddy = new ArrayList<String>();
		_context = context;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public List<String> getCaddy() {
		return caddy;
	}

	public boolean addProduct(String sessionId, String productId) {
		boolean result = false;

		// A session id shorter than 4 characters returns false with no request; _sessionId is
		// stored only after this check passes.
		if ((sessionId != null && !sessionId.equals("")) && sessionId.length()>=4) {
			if (productId != null && !productId.equals("")) {
				final String url = "http://friends.shop-service.example/androidFriend.php";
				
				_sessionId = sessionId;
				Dictionary<String, String> postDict = new Hashtable<String, String>();
				postDict.put("pattern", "add_to_caddy");
				postDict.put("token", sessionId);
				postDict.put("caddy_id", caddy_id);
				postDict.put("product_id", productId);
				postDict.put("quantity", "1");
				// app_id is set here, so the adapter's POST branch will not add it again.
				postDict.put("app_id", AFAppUtils.getAppIDForReleaseType()+"");

				// isHttps is true, so the adapter rewrites the http URL to https.
				AFPHPAdapter phpConect = new AFPHPAdapter(url, true, "POST", postDict);
				
				String temp = url+"?"+"pattern=add_to_caddy&token="+sessionId+"&caddy_id="+caddy_id+"&product_id="+productId+"&quantity=1&app_id="+AFAppUtils.getAppIDForReleaseType();
				
				// Size is captured before the reply so success means the list grew by exactly one.
				// For example, 2 ids then 3 gives true; 2 then 2 gives false.
				int sizeCaddy = caddy.size();
				if (phpConect.isReady() && phpConect.getResponseMessage().contains("OK")) {
					AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();
					Dictionary<String, String> tabResponse = responseRalvavan.parse(phpConect.getResInputStream());
					AFXMLAddToCartHandler handler = responseRalvavan.fetchDataAddToCart(tabResponse);

					if (handler.isParsedWithSuccess()) {
						// The list and cart id are updated from the reply even when the size check
						// then fails.
						caddy = handler.getAddedProductsID();
						caddy_id = handler.getCaddyID();
						if (sizeCaddy + 1 == caddy.size() && autovalid) {
							result = true;
						} else
							result = false;
						if (result) {
							//Purchasing Product
							purchasingProduct = productId;
							
							// commit() writes synchronously to the "SHAREDPREFPURCHASING" file.
							SharedPreferences prefs = _context.getSharedPreferences("SHAREDPREFPURCHASING", Context.MODE_PRIVATE);
							SharedPreferences.Editor editPref = prefs.edit();
							editPref.putString("PURCHASINGPRODUCT", purchasingProduct);
							editPref.commit();
						}
					}
				}

			}

		}
		return result;
	}

	public void validCart(String langCode) {
		String currencyCode = "EUR";
		// Currency defaults to EUR and becomes GBP or USD only for those account currencies.
		if (AFAccountManager.getInstance().getUserAccount().getCurrency().equals(AFUserAccount.AFCurrency.GBP)) {
			currencyCode = "GBP";
		} else if (AFAccountManager.getInstance().getUserAccount().getCurrency().equals(AFUserAccount.AFCurrency.USD)) {
			currencyCode = "USD";
		}
		final String url = "http://friends.shop-service.example/ShopComplex/ShopComplex.php?"
				+ "caddyId=" + caddy_id
				+ "&paymentMode=" + paymentMethod
				+ "&language=" + langCode
				+ "&currency=" + currencyCode
				+ "&pageOk=http://mobile.shop-service.example/Android/shop/return.php?lang=" + langCode
				+ "&pageKo=http://mobile.shop-service.example/Android/shop/error.php?lang=" + langCode;
		// The id is reset before the viewer starts, so a second call sends "-1".
		caddy_id = "-1";
		Uri uri =  Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		_context.startActivity(intent);
	}

	/**
	 * POSTs the checkout URL with an empty body and returns true only for status 200.
	 */
	public boolean validCartWithoutURLRedirect(String langCode) {
		boolean result = false;

		String currencyCode = "EUR";
		if (AFAccountManager.getInstance().getUserAccount().getCurrency().equals(AFUserAccount.AFCurrency.GBP)) {
			currencyCode = "GBP";
		} else if (AFAccountManager.getInstance().getUserAccount().getCurrency().equals(AFUserAccount.AFCurrency.USD)) {
			currencyCode = "USD";
		}
		final String url = "http://friends.shop-service.example/ShopComplex/ShopComplex.php?"
				+ "caddyId=" + caddy_id
				+ "&paymentMode=" + paymentMethod
				+ "&language=" + langCode
				+ "&currency=" + currencyCode
				+ "&pageOk=http://mobile.shop-service.example/Android/shop/return.php?lang=" + langCode
				+ "&pageKo=http://mobile.shop-service.example/Android/shop/error.php?lang=" + langCode;
				
		// The reset happens before the request, so caddy_id is "-1" even when the POST then fails.
		caddy_id = "-1"; 

		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httppost;

		httppost = new HttpPost(url);
		
		HttpResponse resp;
		try {
			resp = client.execute(httppost);

			if (resp.getStatusLine().getStatusCode() == 200)
				result = true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	public boolean removeProduct(Context context, String productId) {
		final String url = "http://friends.shop-service.example/androidFriend.php";
		purchasingProduct = "";
		
		// The context must be an Activity. This clears the activity's own preferences file, not
		// the "SHAREDPREFPURCHASING" file that addProduct() writes.
		final SharedPreferences prefs = ((Activity) context).getPreferences(0);
		final SharedPreferences.Editor editPref = prefs.edit();
		editPref.putString("PURCHASINGPRODUCT", purchasingProduct);
		editPref.commit();

		Dictionary<String, String> postDict = new Hashtable<String, String>();
		postDict.put("pattern", "remove_from_caddy");
		// Hashtable rejects null values, so _sessionId has to have been set by an earlier
		// addProduct().
		postDict.put("token", _sessionId);
		postDict.put("caddy_id", caddy_id);
		postDict.put("product_id", productId);
		postDict.put("quantity", "1");
		postDict.put("app_id", AFAppUtils.getAppIDForReleaseType()+"");

		AFPHPAdapter phpConect = new AFPHPAdapter(url, true, "POST", postDict);

		boolean result = false;

		int sizeCaddy = caddy.size();
		if (phpConect.isReady() && phpConect.getResponseMessage().contains("OK")) {
			AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();
			Dictionary<String, String> tabResponse = responseRalvavan.parse(phpConect.getResInputStream());
			AFXMLRemoveFromCartHandler handler = responseRalvavan.fetchDataRemoveFromCart(tabResponse);
			if (handler.isParsedWithSuccess()) {
				caddy = handler.getRemovedProductsID();

				// Success means the list shrank by exactly one, for example 3 ids then 2. caddy_id
				// is not changed here.
				if (sizeCaddy - 1 == caddy.size())
					result = true;
				else
					result = false;
			}
		}
		return result;
	}
}
