/*
 * Turns web-service XML replies into app data in two stages. First, parse reads the raw response
 * stream with a SAX handler that yields a Dictionary of named results. Then each fetchData method
 * looks up one key in that Dictionary and either parses the stored XML string again with a
 * purpose-specific handler or, for login, copies fields onto a user account, so callers run parse
 * first and pass its Dictionary on. Failures are logged and swallowed rather than thrown, so
 * callers learn of them through the returned handler's parsed-with-success flag or a boolean.
 */
package com.ralvavan.avecomics.dal.webservices;

import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.database.AFStoreDBAdapter;

import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.Dictionary;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public class AFWSResponseRalvavan {

	public AFWSResponseRalvavan() {

	}

	/**
	 * Parses the whole stream into a fresh AFXMLResponseRalvavan and returns its result table. The
	 * stream is closed on both the success and the failure path, so the caller must not reuse it.
	 * On failure the table returned holds whatever the handler gathered before the exception.
	 */
	public Dictionary<String, String> parse(InputStream inputStreamReq) {
		AFXMLResponseRalvavan xmlResponse = new AFXMLResponseRalvavan();

		try {

			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// With both external entity features off, entity declarations that point outside the
			// document are not fetched during parsing; every parser in this class is set up the
			// same way.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();

			/* Parse the xml-data. */
			sp.parse(inputStreamReq, xmlResponse);
			// Reached only if sp.parse returns without throwing, so the flag marks a complete
			// parse; after a failure the handler's flag keeps the value it was built with.
			xmlResponse.setParsedWithSuccess(true);
			inputStreamReq.close();

		} catch (Exception e) {
			Log.e("AFWSResponse", "GET_STORE_PRODUCT : " + e.toString());
			e.printStackTrace();
			// The close on the success path is skipped when parsing throws, so the stream is
			// closed again here; a failing close is only logged.
			try {
				inputStreamReq.close();
			} catch (Exception closeEx) {
				Log.e("AFWSResponse", "GET_STORE_PRODUCT close : " + closeEx.toString());
			}
		}

		return xmlResponse.getxmlTabResult();
	}

	/**
	 * Re-parses the XML stored under getstoreproduct into a handler bound to dbAdapter and returns
	 * that handler. If the key is absent, the handler is returned without parsing. On a parse
	 * error it is returned after logging, so callers should check its parsed-with-success flag
	 * rather than expect null or an exception.
	 */
	public AFXMLDBUpdateHandler fetchDataDBUpdate(
			Dictionary<String, String> tabResponse, AFStoreDBAdapter dbAdapter) {
		StringReader sr = null;
		AFXMLDBUpdateHandler xmlDBUpdate = new AFXMLDBUpdateHandler(dbAdapter);
		String res = tabResponse.get("getstoreproduct");
		if (res != null) {
			try {
				sr = new StringReader(res);
				InputSource is = new InputSource(sr);

				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();

				/* Parse the xml-data. */
				sp.parse(is, xmlDBUpdate);
				xmlDBUpdate.setParsedWithSuccess(true);
				sr.close();

			} catch (Exception e) {
				Log.e("AFWSResponse", "GET_STORE_PRODUCT : " + e.toString());
				e.printStackTrace();
			}
		}
		return xmlDBUpdate;
	}

	/**
	 * Runs the same parse as fetchDataDBUpdate but reports only a boolean. For example, a
	 * Dictionary without getstoreproduct returns true, because nothing was attempted, while
	 * malformed XML under that key throws inside the try and returns false.
	 */
	public boolean fetchDataDBUpdateOtherStore(
			Dictionary<String, String> tabResponse, AFStoreDBAdapter dbAdapter) {
		StringReader sr = null;
		boolean succesUpdate = true;
		AFXMLDBUpdateHandler xmlDBUpdate = new AFXMLDBUpdateHandler(dbAdapter);
		String res = tabResponse.get("getstoreproduct");
		if (res != null) {
			try {
				sr = new StringReader(res);
				InputSource is = new InputSource(sr);

				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();

				/* Parse the xml-data. */
				sp.parse(is, xmlDBUpdate);
				xmlDBUpdate.setParsedWithSuccess(true);
				sr.close();
				sr = null;
			} catch (Exception e) {
				Log.e("AFWSResponse", "GET_STORE_PRODUCT : " + e.toString());
				succesUpdate = false;
			}
		}

		return succesUpdate;
	}

	/**
	 * Parses the XML under get_featured_by_name_with_all_language into a new AFXMLPubsHandler; an
	 * absent key or a parse error both return the handler without the success flag being set here.
	 */
	public AFXMLPubsHandler fetchDataPubs(Dictionary<String, String> tabResponse) {
		StringReader sr = null;
		AFXMLPubsHandler xmlPubs = new AFXMLPubsHandler();
		String res = tabResponse
				.get("get_featured_by_name_with_all_language");
		if (res != null) {
			try {
				sr = new StringReader(res);
				InputSource is = new InputSource(sr);

				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();

				/* Parse the xml-data. */
				sp.parse(is, xmlPubs);
				xmlPubs.setParsedWithSuccess(true);
				sr.close();
				sr = null;

			} catch (Exception e) {
				Log.e("AFAccountManager", "GET_PUB : " + e.toString());
			}
		}

		return xmlPubs;
	}

	/**
	 * Fills userAccount from a login reply only when session_id is present; otherwise the account
	 * is returned untouched. Each field is set only if its key exists, so values already on the
	 * account survive when the reply omits them. The same instance passed in is returned.
	 */
	public AFUserAccount fetchDataLogin(Dictionary<String, String> tabResponse,
			AFUserAccount userAccount) {
		String idSession = tabResponse.get("session_id");
		if (idSession != null) {
			// The account is marked connected as soon as a session id exists, before any field is
			// copied.
			userAccount.setConnected(true);

			if (tabResponse.get("username") != null) {
				userAccount.setUsername(tabResponse.get("username"));
			}

			if (tabResponse.get("password") != null) {
				userAccount.setMD5Password(tabResponse.get("password"));
			}

			if (tabResponse.get("first_name") != null) {
				userAccount.setFirstName(tabResponse.get("first_name"));
			}

			if (tabResponse.get("last_name") != null) {
				userAccount.setLastName(tabResponse.get("last_name"));
			}

			if (tabResponse.get("street") != null) {
				userAccount.setStreet(tabResponse.get("street"));
			}
			if (tabResponse.get("zip") != null) {
				userAccount.setZip(tabResponse.get("zip"));
			}
			if (tabResponse.get("city") != null) {
				userAccount.setCity(tabResponse.get("city"));
			}
			if (tabResponse.get("country_code") != null) {
				userAccount.setCountryCode(tabResponse.get("country_code"));
			}
			if (tabResponse.get("creation_date") != null) {
				userAccount.setCreationDate(tabResponse.get("creation_date"));
			}
			if (tabResponse.get("email") != null) {
				String mail = tabResponse.get("email");
				// Email alone also skips an empty string, so a blank email in the reply keeps the
				// current one.
				if (!TextUtils.isEmpty(mail))
					userAccount.setEmail(mail);
			}
			if (tabResponse.get("phone") != null) {
				userAccount.setPhone(tabResponse.get("phone"));
			}
			if (tabResponse.get("accept_spam") != null) {
				userAccount.setAcceptSpam(tabResponse.get("accept_spam") );
			}
			if (tabResponse.get("hash") != null) {
				userAccount.setHash(tabResponse.get("hash"));
			}
			if (tabResponse.get("nb_credits") != null) {
				userAccount.setNbrCredits(tabResponse.get("nb_credits"));
			}
			if (tabResponse.get("birth_day") != null) {
				userAccount.setBirthDay(tabResponse.get("birth_day"));
			}
			if (tabResponse.get("current_caddy_ref") != null) {
				userAccount.setCurrentCaddyRef(tabResponse
						.get("current_caddy_ref"));
			}
			if (tabResponse.get("nickname") != null) {
				userAccount.setNickname(tabResponse.get("nickname"));
			}
			if (tabResponse.get("device_name") != null) {
				userAccount.setDeviceName(tabResponse.get("device_name"));
			}
			if (tabResponse.get("language_id") != null) {
				userAccount.setLanguageID(tabResponse.get("language_id"));
			}
			if (tabResponse.get("user_lib") != null) {
				userAccount.setUserLib(tabResponse.get("user_lib"));
			}

			if (tabResponse.get("session_id") != null) {
				userAccount.setSessionID(tabResponse.get("session_id"));
				// Stamps the session with the current time in milliseconds since the epoch.
				userAccount.setLastUpdateSessionID(new Date().getTime());
			}
		}

		return userAccount;
	}

	/**
	 * Parses get_news_of_user_new into a new news handler; the success flag is set only after
	 * parse returns and the reader is closed.
	 */
	public AFXMLNewsDocumentHandler fetchDataNewsUser(
			Dictionary<String, String> tabResponse) {
		StringReader sr = null;
		AFXMLNewsDocumentHandler xmlNewsUser = new AFXMLNewsDocumentHandler();
		String res = tabResponse.get("get_news_of_user_new");
		if (res != null) {
			try {
				sr = new StringReader(res);
				InputSource is = new InputSource(sr);

				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();

				/* Parse the xml-data. */
				sp.parse(is, xmlNewsUser);
				sr.close();
				sr = null;
				xmlNewsUser.setParsedWithSuccess(true);

			} catch (Exception e) {
				Log.e("AFWSResponse", "GET_NEWS_OF_USER_NEW : " + e.toString());
			}
		}
		return xmlNewsUser;
	}

	/**
	 * Parses the getproductdetail XML into a product details handler, which is returned whether or
	 * not parsing succeeded.
	 */
	public AFXMLProductDetailsHandler fetchDataProductDetails(
			Dictionary<String, String> tabResponse) {
		StringReader sr = null;
		AFXMLProductDetailsHandler xmlProductDetails = new AFXMLProductDetailsHandler();
		String res = tabResponse.get("getproductdetail");
		if (res != null) {
			try {
				sr = new StringReader(res);
				InputSource is = new InputSource(sr);

				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();

				/* Parse the xml-data. */
				sp.parse(is, xmlProductDetails);
				sr.close();
				sr = null;
				xmlProductDetails.setParsedWithSuccess(true);

			} catch (Exception e) {
				Log.e("AFWSResponse", "GET_NEWS_OF_USER_NEW : " + e.toString());
			}
		}
		return xmlProductDetails;
	}

	/**
	 * Parses the add_to_caddy XML into an AFXMLAddToCartHandler, from which callers read the caddy
	 * id and the added product ids. Check its isParsedWithSuccess, since a missing key or a parse
	 * error still returns the handler.
	 */
	public AFXMLAddToCartHandler fetchDataAddToCart(
			Dictionary<String, String> tabResponse) {
		StringReader sr = null;
		AFXMLAddToCartHandler xmlAddToCartProducts = new AFXMLAddToCartHandler();
		String res = tabResponse.get("add_to_caddy");
		if (res != null) {
			try {
				sr = new StringReader(res);
				InputSource is = new InputSource(sr);

				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();

				/* Parse the xml-data. */
				sp.parse(is, xmlAddToCartProducts);
				sr.close();
				sr = null;
				xmlAddToCartProducts.setParsedWithSuccess(true);

			} catch (Exception e) {
				Log.e("AFWSResponse", "GET_ADD_TO_CADDY : " + e.toString());
			}
		}
		return xmlAddToCartProducts;
	}

	/**
	 * Follows the same pattern for remove_from_caddy, using an AFXMLRemoveFromCartHandler.
	 */
	public AFXMLRemoveFromCartHandler fetchDataRemoveFromCart(
			Dictionary<String, String> tabResponse) {
		StringReader sr = null;
		AFXMLRemoveFromCartHandler xmlRemoveFromCartProducts = new AFXMLRemoveFromCartHandler();
		String res = tabResponse.get("remove_from_caddy");
		if (res != null) {
			try {
				sr = new StringReader(res);
				InputSource is = new InputSource(sr);

				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser sp = spf.newSAXParser();

				/* Parse the xml-data. */
				sp.parse(is, xmlRemoveFromCartProducts);
				sr.close();
				sr = null;
				xmlRemoveFromCartProducts.setParsedWithSuccess(true);

			} catch (Exception e) {
				Log.e("AFWSResponse", "GET_REMOVE_FROM_CADDY : " + e.toString());
			}
		}
		return xmlRemoveFromCartProducts;
	}
}
