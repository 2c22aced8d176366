/*
 * Shares a comic product on a Facebook wall through one shared controller instance. publishComic
 * first makes sure a valid session exists, authorizing with PERMISSIONS if needed and calling
 * itself again when that completes. It then starts a background thread in loadComicData, which
 * fetches a document for the product, parses its meta and link tags with AFAveProductDataHandler
 * into _comicData, and hands control back to the UI thread in loadComicDataDidEnd. publish turns
 * that data into a stream.publish attachment and opens the Facebook dialog, and the outcome goes
 * to the registered AFFaceBookControllerListener. getUid separately reads the signed-in user's id.
 */
package com.ralvavan.avecomics.dal.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.R;
import com.ralvavan.avecomics.dal.web.AFPHPAdapter;
import com.ralvavan.utils.share.facebook.FacebookController;
import com.ralvavan.utils.share.facebook.SessionEvents;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.stream.Session;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AFFacebookController extends FacebookController {	

	@Override
	public String getAppId(){
		return (AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveErotix) ? "FACEBOOK_APP_ID_EROTIX" : "FACEBOOK_APP_ID_COMICS";
	}
	
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static AFFacebookController _instance;
	
	//facebook permissions
	
	public static final String[] PERMISSIONS =
	new String[]{"publish_stream", "read_stream", "offline_access"};

	private AFFaceBookControllerListener _mListener;
	private boolean isAuthorised;
	boolean isConnected;
	/**
	 * Lets one publishComic call open at most one dialog; only publishComic clears it.
	 */
	private boolean isPublishInProgress;
	/**
	 * Product metadata filled by the SAX handler; it is cleared when each publishComic call starts
	 * and after the dialog opens.
	 */
	private Dictionary<String,String> _comicData;
	/**
	 * Remembered product id, reused when publishComic is called with an empty id, as the
	 * authorization callback does.
	 */
	String _productId = "";
	
	protected AFFacebookController(Activity activity) {
		super(activity);
		APP_ID = getAppId();
		init(activity);
	}
	
	/**
	 * The activity matters only on the first call; later calls return the existing instance and
	 * ignore the argument.
	 */
	public static AFFacebookController getInstance(Activity activity) {
		if (_instance == null) {
			_instance = new AFFacebookController(activity);
		}
		return _instance;
	}
	
	/**
	 * Failure codes used below: 1 when product data could not be loaded, 2 when building the
	 * attachment JSON failed, 3 for a Facebook error and 5 for a dialog error.
	 */
	public interface AFFaceBookControllerListener {
		public void onFaceBookRequestDidSuccess(String productId);
		public void onFaceBookRequestCanceled(String productId);
		public void onFaceBookRequestDidFail(int errorCode, String message);
	}
	
	public void setListener(AFFaceBookControllerListener listener) {
		_mListener = listener;
	}
	
	/*---------------------------------------------------------------------
	 * Publish
	 * 
	 * Steps to publish information on Facebook
	 * 
	 * publishComic(Activity c, String productId):
	 * - check if already connected, if not => show connect dialog
	 * if already connected:
	 * 
	 * loadComicData(Activity c, String productId):
	 * - parse information about product using php service
	 * - fire loadComicDataDidEnd if service was successfull
	 * 
	 * loadComicDataDidEnd(Activity c)
	 * 
	 * publish(Context c)
	 * - publishes all information from product to facebook
	 	 
	 * DialogListener.onComplete -> AFFaceBookControllerListener.onFaceBookRequestDidSuccess
	 * DialogListener.onCancel -> AFFaceBookControllerListener.onFaceBookRequestCanceled
	 * --------------------------------------------------------------------*/
	
	/**
	 * publish comic to facebook
	 * @param c
	 * @param pdtid
	 */
	public void publishComic(Activity c, String pdtid) {
		// An empty id means "use the stored id", which is how authorization resumes; pdtid must
		// not be null. If no id was ever stored, the call does nothing.
		if(pdtid.equals(""))
			pdtid = _productId;
		else
			_productId = pdtid;
		if(pdtid.equals(""))
			return;
		// Resets the per-attempt state so that an earlier attempt neither blocks publish nor
		// leaves old product data behind.
		_comicData = null;
		isConnected = mFacebook.isSessionValid();
		isAuthorised = false;
		isPublishInProgress = false;

		if (!isConnected) {
			Log.d("AFAveFacebookController", "not Connected => connect dialog");
			if (mFacebook.isSessionValid()) {
				SessionEvents.onLogoutBegin();
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
				asyncRunner.logout(c, null);
			} else {
				// Not signed in: authorize, and on completion re-enter with an empty id so the
				// stored _productId is used; errors and cancel are only logged, so the listener is
				// not told about them.
				Session.waitForAuthCallback(mFacebook);
				mFacebook.authorize(c, PERMISSIONS, new Facebook.DialogListener() {
					@Override
					public void onFacebookError(FacebookError e) {
						Log.e("", "" + e.toString());
					}
					@Override
					public void onError(DialogError e) {
						Log.e("", "" + e.toString());
					}
					@Override
					public void onComplete(Bundle values) {
						publishComic(c, "");
					}
					@Override
					public void onCancel() {
						Log.d("", "cancelled");
					}
				});
				
			}
		} else {
			Log.d("AFAveFacebookController", "allready connected");
			
			// parse data using php-service
			Thread loadingComicData = new Thread(){
				@Override
				public void run() {
					loadComicData(c, _productId);
				}
			};
			loadingComicData.start();
		}
	}
	
	/**
	 * load Data from Product with php script and initiate publish
	 * @param c
	 * @param pdtid
	 */
	protected void loadComicData(Activity c, String pdtid) {
		// The product id is appended to the query string exactly as given.
		String url = "http://player.publisher.example/ext/social/shareAndroid.php?l=en&p=" + pdtid;
		AFPHPAdapter phpConect = new AFPHPAdapter(url, false, "GET", null);
		// The reply is parsed only when the adapter is ready and its response message contains OK;
		// otherwise _comicData stays null from publishComic's reset and the failure branch below
		// runs.
		if (phpConect.isReady()) {
			if (phpConect.getResponseMessage().contains("OK")) {
				
				DefaultHandler handler = new AFAveProductDataHandler();
				
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				// do not resolve external entities of the downloaded document
				try {
					parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// A parser without these features is still used; the gap is only logged.
					Log.i("AFAveFaceBookController", "external entity features not supported by parser");
				}
				try {
					SAXParser parser = parserFactory.newSAXParser();
					parser.parse(phpConect.getResInputStream(), handler);
				} catch (SAXException e) {
					Log.i("AFAveFaceBookController", e.getClass().getName()
							+ " after loading url : " + url);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The handler's map is taken even if parsing threw, so a partly read document can
				// still supply some keys; an empty map is caught later in loadComicDataDidEnd.
				_comicData = ((AFAveProductDataHandler) handler).getProductData();
			} else {
				Log.e("Login, parseSessionID", "ERROR : phpAdapter's not ready! response message = "+phpConect.getResponseMessage());
			}
		}
		
		// Code 1 is reported from this background thread, while success is posted to the UI thread
		// because publish opens a dialog.
		if (_comicData == null) {
			if (_mListener != null)
				_mListener.onFaceBookRequestDidFail(1,"");
		} else {
			c.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadComicDataDidEnd(c);
				}
			});
		}
	}
	
	/**
	 * if loading of product data was successfull, do the http call on
	 * the facebook api
	 * @param c
	 */
	protected void loadComicDataDidEnd(Activity c) {
		// proceed only if we have connection and product data!
		if (mFacebook.isSessionValid() && _comicData != null && !_comicData.isEmpty()) {
			// Runs only with a valid session and non-empty data; a JSONException while building
			// the attachment is reported as code 2.
			try {
				publish(c);
			} catch (JSONException e) {
				if (_mListener != null)
					_mListener.onFaceBookRequestDidFail(2,"");
				Log.e("fbController.loadComicData", " loading done... trying to publish");
				e.printStackTrace();
			}
			
		} else {
			// Neither of these cases notifies the listener; they are only logged.
			if (!(_comicData == null || _comicData.isEmpty())) {
				if (!mFacebook.isSessionValid()) {
					Log.e("AFAveFBController", " loading comic data end but facebook session is invalid!");
				}
			} else
				Log.e("AFAveFBController.loadComicData", " loading end but comic data is empty!");
		}
	}
	
	
	private void publish(Context c) throws JSONException {

		// Further calls do nothing until publishComic clears the flag again.
		if (!this.isPublishInProgress) {
			this.isPublishInProgress = true;
			
			if (_comicData != null && ! _comicData.isEmpty()) {
				
				String detailsURL = c.getResources().getString(R.string.avecomicsdal_facebook_product_detail_url) + _productId;
				
					String title = _comicData.get("title");
					String description = _comicData.get("description");
				
				JSONObject args = new JSONObject();
				
				//Name is the title of the comic.
				args.put("name", title);

				//attachment href is the link to the product details page.
				args.put("href", detailsURL);
				
				//this is a "text link" that appears under the name
				args.put("caption", "AveComics");
				
				//the description is text here
				args.put("description", description);
				
				//start building the multimedia block:
				//first get the data:
				String swfsrc = _comicData.get("video_src");			//the SWF src
				String imgsrc = _comicData.get("image_src");			//the thumbnail src
				String expandedwidth = _comicData.get("video_width");	//the width of the swf player
				String expandedheight = _comicData.get("video_height");	//the height of the swf player
				
				//now define the "MEDIA" attribute in the attachment - this needs to be a JSON array!
				JSONArray media = new JSONArray();
				{
					// The flash entry is added only when all four values are present and
					// non-empty; otherwise media is sent as an empty array.
					if (swfsrc != null && !swfsrc.equals("") && imgsrc != null && !imgsrc.equals("") && expandedwidth != null && !expandedwidth.equals("") && expandedheight != null && !expandedheight.equals("")) {
						JSONObject flash = new JSONObject();
						flash.put("type", "flash");
						
						flash.put("swfsrc", swfsrc);
						
						// Turns encoded ampersands back into literal ones, e.g. a?x=1%26y=2
						// becomes a?x=1&y=2.
						imgsrc = imgsrc.replaceAll("%26", "&");
						flash.put("imgsrc", imgsrc);
						
						flash.put("expanded_width", expandedwidth);
						flash.put("expanded_height", expandedheight);
						
						media.put(flash);
					}
				}
				//add the media (that contains flash content)
				args.put("media", media);

				JSONObject downloadLink = new JSONObject();
				downloadLink.put("text", c.getResources().getString(R.string.avecomicsdal_facebook_buy_on_avecomics));
				downloadLink.put("href", detailsURL);
				
				JSONObject amazonAndroidLinkAveComics = new JSONObject();
				amazonAndroidLinkAveComics.put("text", "Market Amazon");
				amazonAndroidLinkAveComics.put("href", "http://www.amazon.com/gp/mas/dl/android?p=com.ralvavan.glLibrary");
				
				JSONObject marketLinkAveComics = new JSONObject();
				marketLinkAveComics.put("text", "Market Android");
				marketLinkAveComics.put("href", "http://market.android.com/details?id=com.ralvavan.glLibrary");
				
				JSONObject marketLinkAveErotix = new JSONObject();
				marketLinkAveErotix.put("text", "Market Android");
				marketLinkAveErotix.put("href", "http://market.android.com/details?id=com.ralvavan.avecomics.aveerotix");
				
				// One market link is chosen by release type and added next to the cross-platform
				// download link; the Amazon release leaves out the whole properties block.
				JSONObject properties= new JSONObject();
				if (AFAppUtils.getReleaseType() == AFAppUtils.AppReleaseType.AveErotix)
					properties.put("AveErotix Android", marketLinkAveErotix);
				else
					properties.put("AveComics Android", marketLinkAveComics);
				properties.put("PC, Mac, iPhone, iPod touch, Android", downloadLink);
				
				if(AFAppUtils.getReleaseType() != AFAppUtils.AppReleaseType.AveComicsAmazon)
					args.put("properties", properties);

				String json = args.toString();
					
				// Maps the dialog outcome to the listener: codes 3 and 5 for the two kinds of
				// error, and the stored product id for success and cancel.
				Facebook.DialogListener listener = new Facebook.DialogListener() {
					@Override
					public void onFacebookError(FacebookError e) {
						if (_mListener != null) {
							_mListener.onFaceBookRequestDidFail(3,e.toString());
						}
						Log.e("stream.publish", "FacebookError : " + e.toString());
					}
					
					@Override
					public void onError(DialogError e) {
						if (_mListener != null) {
							_mListener.onFaceBookRequestDidFail(5,e.toString());
						}
						Log.e("stream.publish", "Error : " + e.toString());
					}
					
					@Override
					public void onComplete(Bundle values) {
						if (_mListener != null) {
							_mListener.onFaceBookRequestDidSuccess(_productId);
						}
					}
					
					@Override
					public void onCancel() {
						if (_mListener != null) {
							_mListener.onFaceBookRequestCanceled(_productId);
						}
					}
				};
				
				Bundle bundle = new Bundle();
				bundle.putString("attachment", json);
				mFacebook.dialog(c, "stream.publish", bundle, listener);
				// Cleared once the dialog is opened, so a later call cannot reuse this data.
				_comicData = null;
			}
		}

	}
		
	/**
	 * retreive the Facebook userID
	 * @return String uid
	 */
	public String getUid()
	{
		// Returns null when the request fails, the reply is not JSON, the reply carries an error,
		// or it has no id.
		String userInfo = "";
		String userID = null;
		try {
			// If this throws, userInfo stays empty, the JSONObject parse below fails, and jsonData
			// stays null.
			userInfo = mFacebook.request("me");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(userInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(jsonData != null)
		{
			String errorMessage = null;
			try {
				// getString throws when the key is absent, so a normal reply leaves errorMessage
				// null and the id branch runs.
				errorMessage = jsonData.getString("error");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(errorMessage == null)
			{	
				try {
					userID = jsonData.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
			{
				Log.e("AFFacebookcontroller", "Error retreiving userID : " + errorMessage);
			}
		}
		
		return userID;
	}
	
	/**
	 * Collects tag attributes into a map: meta name/content pairs for title, description,
	 * video_width and video_height, and link rel/href pairs for image_src and video_src; text
	 * content and end tags are ignored.
	 */
	public class AFAveProductDataHandler extends DefaultHandler {
		private Dictionary<String, String> _productData;
		
		public AFAveProductDataHandler() {
			_productData = new Hashtable<String, String>();
		}
		
		@Override
		public void characters(char[] ch, int start, int length) {}
		
		@Override
		public void endElement(String uri, String localName, String qName) {}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) {
				Log.d("FBController parser", "start Element : " + localName);
				// Names are compared case-insensitively, and a later matching tag overwrites an
				// earlier value for the same key.
				if(localName.equalsIgnoreCase("meta")) {		
					if(atts.getValue("name") != null) {
						Log.d("FBController parser","meta.name = " +atts.getValue("name"));
						if(atts.getValue("name").equalsIgnoreCase("title")){
							_productData.put("title", atts.getValue("content"));
						}

						if(atts.getValue("name").equalsIgnoreCase("video_width")){
							_productData.put("video_width", atts.getValue("content"));
						}
						
						if(atts.getValue("name").equalsIgnoreCase("video_height")){
							_productData.put("video_height", atts.getValue("content"));
						}						
						
						if(atts.getValue("name").equalsIgnoreCase("description")){
							_productData.put("description", atts.getValue("content"));
						}
					}
				} else if(localName.equalsIgnoreCase("link")) {
					Log.d("FBController parser","link.rel = " + atts.getValue("rel"));
					if(atts.getValue("rel") != null) {
						if(atts.getValue("rel").equalsIgnoreCase("image_src")){
							_productData.put("image_src", atts.getValue("href"));
						}
						
						if(atts.getValue("rel").equalsIgnoreCase("video_src")){
							_productData.put("video_src", atts.getValue("href"));
						}
					}
				}
		}

		public Dictionary<String, String> getProductData() {return _productData;}
	}
}
