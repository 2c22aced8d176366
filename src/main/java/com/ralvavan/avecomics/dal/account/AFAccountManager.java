/*
 * Keeps one process-wide account object and drives the store account life cycle against a remote
 * PHP endpoint. Login or the UID-based login posts credentials, parses the reply into the account
 * through AFWSResponseRalvavan and creates a per-user folder. checkAccount and checkFBAccount then
 * call updateAccount, which on a background thread fetches the user's new product IDs, downloads
 * products missing from the local database, records purchased comics and saves the account as JSON
 * in shared preferences. The email "USER_ACCOUNT_DEFAULT" marks the signed-out state, which
 * disconnect restores, and results reach callers through the listener given to setListener.
 */
package com.ralvavan.avecomics.dal.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;
import com.ralvavan.avecomics.dal.AFPathConstants;
import com.ralvavan.avecomics.dal.database.AFStoreDBAdapter;
import com.ralvavan.avecomics.dal.database.AFStoreDataManager;
import com.ralvavan.avecomics.dal.database.model.AFDBComicLight;
import com.ralvavan.avecomics.dal.database.model.AFDBProduct;
import com.ralvavan.avecomics.dal.web.AFPHPAdapter;
import com.ralvavan.avecomics.dal.webservices.AFWSResponseRalvavan;
import com.ralvavan.avecomics.dal.webservices.AFXMLNewsDocumentHandler;
import com.ralvavan.utils.EncodeUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.StringUtils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager for user accounts on the store.
 */
public class AFAccountManager {

    /**
     * Current account. It starts as a placeholder whose email is the sentinel
     * "USER_ACCOUNT_DEFAULT", is replaced by login when signed out, and is replaced again by
     * disconnect.
     */
    private AFUserAccount _userAccount;
    /**
     * Receives check and creation outcomes. create calls it without a null check, so setListener
     * must run before create, while updateAccount skips callbacks when it is null.
     */
    private AFAccountListener _mlistener;
    /**
     * Per-user folder under AFPathConstants.PATH_AVE_DIRECTORY, set by both login methods just
     * before the directory is created.
     */
    private String folderPath;

    /** Instance. */
    private static AFAccountManager _instance;

    /**
     * Get a valid instance of the default manager.
     * 
     * @return a valid instance.
     */
    public static AFAccountManager getInstance() {
        // Lazy creation without synchronization; the background thread in updateAccount also calls
        // getInstance, but by then the instance already exists because updateAccount is an
        // instance method.
        if (_instance == null) {
            _instance = new AFAccountManager();
        }
        return _instance;
    }

    /**
     * The static helpers return false before any getInstance call rather than creating the
     * instance.
     */
    public static boolean isLogged() {
        return _instance != null && _instance.logged();
    }

    /**
     * Used as the gate for every network update below: a connected flag plus a session ID longer
     * than four characters.
     */
    public static boolean isConnected() {
        return _instance != null && _instance.connected();
    }

    public static boolean isCreatedInstance() {
        return _instance != null;
    }

    /**
     * onAccountChecked and onAccountCheckFailed are called from updateAccount, possibly on its
     * worker thread, while the two creation callbacks run on the thread that called create.
     */
    public interface AFAccountListener {
        public void onAccountChecked();

        public void onAccountCheckFailed(int errorCode);

        public void onAccountCreated();

        public void onCreateAccountFailed(int errorCode);
    };

    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private AFAccountManager() {
        _userAccount = new AFUserAccount();
        _userAccount.setEmail("USER_ACCOUNT_DEFAULT");
    }

    public AFUserAccount getUserAccount() {
        return _userAccount;
    }

    /**
     * True as soon as the email differs from the sentinel, even without a live session, for
     * example after loadUserAccount restores a stored account while offline.
     */
    private boolean logged() {
        if (_userAccount != null && !_userAccount.getEmail().equals("USER_ACCOUNT_DEFAULT"))
            return true;
        else
            return false;
    }

    /**
     * Both conditions are needed; a session ID "abcd" has length 4 and does not count as
     * connected.
     */
    private boolean connected() {
        if (_userAccount.isConnected() && _userAccount.getSessionID().length() > 4)
            return true;
        else
            return false;
    }

    /**
     * Connect to account with login and md5Password
     * 
     * @param context
     * @param login
     * @param md5Password
     * @return true if the account is connected
     */
    public boolean login(Context context, String login, String md5Password) {
        // Returns false at once for the sentinel login, and returns true without any request when
        // a session is already live.
        boolean success = false;
        if (!login.equals("USER_ACCOUNT_DEFAULT")) {
            if (!connected()) {
                folderPath = AFPathConstants.PATH_AVE_DIRECTORY + "/" + login.replace("*-at*", "@");
                Dictionary<String, String> paramsPost = new Hashtable();
                paramsPost.put("pattern", "connect");
                paramsPost.put("app_id", AFAppUtils.getAppIDForReleaseType());
                // Empty login or password values are left out of the post rather than sent as
                // empty fields.
                if (!login.equals("")) {
                    if (login.lastIndexOf('@') != -1) {
                        login = login.substring(0, login.lastIndexOf('@')) + "*-at*"
                                + login.substring(login.lastIndexOf('@') + 1);
                    }
                    paramsPost.put("username", login);
                }
                if (!md5Password.equals(""))
                    paramsPost.put("password", md5Password);
                // The context is cast to Activity, so callers must pass an Activity or a
                // ClassCastException follows; the extra check key is derived from the already
                // encoded login.
                if (AFUserGifts.isSamsungTablet((Activity) context)) {
                    String samsungCheck = AFUserGifts.getKeyForSamsung(login);
                    paramsPost.put("check", samsungCheck);
                }

                AFPHPAdapter phpConect = new AFPHPAdapter("http://friends.readerapp.example/androidFriend.php", true, "POST", paramsPost);
                if (phpConect.isReady()) {
                    // The stream is parsed only when the response message contains "OK"; any other
                    // reply leaves success false.
                    if (phpConect.getResponseMessage().contains("OK")) {
                        AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();
                        Dictionary<String, String> tabResponse = responseRalvavan.parse(phpConect.getResInputStream());
                        // A signed-out account is replaced by a fresh one dated at the epoch, so
                        // the first news request asks for everything; a logged-in account keeps
                        // its lastUpdate and later requests only ask for changes.
                        if (_userAccount.getEmail().equals("USER_ACCOUNT_DEFAULT")) {
                            _userAccount = new AFUserAccount();
                            _userAccount.setLastUpdate("1970-01-01 00:00:00");
                        }
                        // fetchDataLogin fills the account from the parsed reply, and its
                        // connected flag alone decides success.
                        responseRalvavan.fetchDataLogin(tabResponse, _userAccount);
                        if (_userAccount.isConnected()) {

                            File accountDir = new File(folderPath);
                            // mkdir creates only the last directory level and its return value is
                            // ignored, so the parent folder must already exist.
                            if (!accountDir.exists()) {
                                accountDir.mkdir();
                            }
                            success = true;
                        }
                    }
                }
            } else {
                success = true;
            }
        }
        // A failure while the network is reachable resets and saves the default account; an
        // offline failure keeps the stored account, so logged() stays true offline.
        if (success == false && Internet.checkInternetConnection(context)) {
            if (!_userAccount.getEmail().equals("USER_ACCOUNT_DEFAULT")) {
                disconnect(context);
            }
        }
        return success;
    }

    /**
     * Connect to Facebook account with the Facebook user UID
     * 
     * @param context
     * @param FB_userUID
     */
    public boolean loginWithFacebook(Context context, String FB_userUID) {
        // Unlike login, there is no shortcut for an existing session; a request is always posted.
        boolean successLogin = false;
        Dictionary<String, String> paramsPost = new Hashtable();
        paramsPost.put("pattern", "fbConnect");
        paramsPost.put("fbUID", FB_userUID);
        paramsPost.put("app_id", AFAppUtils.getAppIDForReleaseType());
        if (AFUserGifts.isSamsungTablet((Activity) context)) {
            String samsungCheck = AFUserGifts.getKeyForSamsung(FB_userUID);
            paramsPost.put("check", samsungCheck);
        }

        AFPHPAdapter phpConect = new AFPHPAdapter("http://friends.readerapp.example/androidFriend.php", true, "POST", paramsPost);
        if (phpConect.isReady()) {
            if (phpConect.getResponseMessage().contains("OK")) {
                AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();
                Dictionary<String, String> tabResponse = responseRalvavan.parse(phpConect.getResInputStream());
                if (_userAccount.getEmail().equals("USER_ACCOUNT_DEFAULT")) {
                    _userAccount = new AFUserAccount();
                    _userAccount.setLastUpdate("1970-01-01 00:00:00");
                }
                responseRalvavan.fetchDataLogin(tabResponse, _userAccount);

                // These fields are overwritten after parsing whatever the connection result; if
                // the login then fails while online, the disconnect below discards them.
                _userAccount.setFacebookAccount(true);
                _userAccount.setEmail(FB_userUID);
                _userAccount.setMD5Password(EncodeUtils.md5(FB_userUID));

                if (_userAccount.isConnected()) {
                    // The folder is named after the raw UID, with no "*-at*" handling.
                    folderPath = AFPathConstants.PATH_AVE_DIRECTORY + "/" + FB_userUID;

                    File accountDir = new File(folderPath);
                    if (!accountDir.exists()) {
                        accountDir.mkdir();
                    }
                    successLogin = true;
                }
            }
        }
        if (successLogin == false && Internet.checkInternetConnection(context)) {
            if (!_userAccount.getEmail().equals("USER_ACCOUNT_DEFAULT")) {
                disconnect(context);
            }
        }

        return successLogin;
    }

    /**
     * Disconnect account and save the default account
     * 
     * @param c
     */
    public void disconnect(Context c) {
        // A new object replaces the old one, so references obtained earlier from getUserAccount
        // keep the old data.
        _userAccount = new AFUserAccount();
        _userAccount.setEmail("USER_ACCOUNT_DEFAULT");
        saveUserAccount(c);
    }

    public void saveUserAccount(Context c) {
        // Stored as one string under key "GetAccount" in the private "Account" file; commit writes
        // synchronously, and loadUserAccount reads the same key.
        SharedPreferences prefsAccount = c.getSharedPreferences("Account", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String localAccountJSON = gson.toJson(_userAccount.getJSONRepresentation());
        SharedPreferences.Editor editPref = prefsAccount.edit();
        editPref.putString("GetAccount", localAccountJSON);
        editPref.commit();
    }

    public AFUserAccount loadUserAccount(Context c) {
        SharedPreferences prefsGifts = c.getSharedPreferences("Account", Context.MODE_PRIVATE);
        // "ERROR" is the missing-value marker; when the key is absent or the JSON is malformed,
        // the current account is returned unchanged, otherwise it is filled in place.
        String localAccount = prefsGifts.getString("GetAccount", "ERROR");
        if (!localAccount.equals("ERROR")) {
            try {
                _userAccount.initializeWithJSONObject(new JSONObject(localAccount));
            } catch (JSONException e) {
                Log.e("AFAccountManager", "Error when load UserAccount : " + e.getMessage());
            }

        }
        return _userAccount;
    }

    /**
     * Send note for a comics
     * 
     * @param comicID
     * @param note
     */
    public void sendNote(String comicID, int note) {
        // Does nothing when not connected; the task is fire-and-forget and its result is never
        // read.
        if (connected()) {

            new SendNoteTask().execute("http://friends.readerapp.example/androidFriend.php?pattern=add_digg&token=" + _userAccount.getSessionID() + "&app_id="
                    + AFAppUtils.getAppIDForReleaseType() + "&&note=" + note + "&&comic_id=" + comicID);
        }
    }

    public static boolean requestNewPassword(String email, String language) {
        // Only the email is URL-encoded, with the platform default encoding of the one-argument
        // encode; language is inserted as given. Returns true only for a ready request whose
        // message contains "OK".
        AFPHPAdapter request = new AFPHPAdapter("http://friends.readerapp.example/store/password.php?app_store=12&app_lang=" + language + "&email=" + URLEncoder.encode(email), false);
        if (request.isReady()) {
            if (request.getResponseMessage().contains("OK"))
                return true;
        }
        return false;
    }

    /**
     * Vérifier les informations de l'user (security Token, compte validé, )
     * 
     * @param c
     * @param dataManager
     * @param login
     * @param password
     * @param withSpinnerDisplayed
     */
    public void checkAccount(Context c, AFStoreDataManager dataManager, String login, String password, boolean withSpinnerDisplayed) {
        // The login result is ignored; if no session was opened, updateAccount reports failure 598
        // through the listener on this thread. The password is hashed here before login.
        login(c, login, new String(EncodeUtils.md5(password)));
        updateAccount(c, dataManager, _mlistener, withSpinnerDisplayed);
    }

    /**
     * Check Facebook account
     * 
     * @param c
     * @param FB_userID
     */
    public void checkFBAccount(Context c, AFStoreDataManager dataManager, String FB_userID) {
        // When the login fails, nothing is reported to the listener.
        if (loginWithFacebook(c, FB_userID))
            updateAccount(c, dataManager, _mlistener, false);
    }

    /**
     * Update the purchased comics of the connected account in a background thread
     * 
     * @param c
     * @param dataManager
     * @param listener
     * @param withSpinnerDisplayed
     */
    protected void updateAccount(final Context c, final AFStoreDataManager dataManager, final AFAccountListener listener, boolean withSpinnerDisplayed) {
        // Failure 598 is reported synchronously when not connected; 599 is reported from the
        // worker thread when the update throws.
        if (isConnected()) {
            Thread connectionThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // A reply without "OK" makes the update return quietly, so
                        // onAccountChecked is still called; only exceptions lead to the failure
                        // callback.
                        getInstance().sendRequestToUpdateNewComicsUser(c, dataManager);
                        if (listener != null)
                            listener.onAccountChecked();
                    } catch (Exception e) {
                        Log.e("AVEcheckAccount", "error : " + e.toString());
                        e.printStackTrace();
                        if (listener != null)
                            listener.onAccountCheckFailed(599);
                    }
                }
            };
            connectionThread.start();
        } else {
            if (listener != null)
                listener.onAccountCheckFailed(598);
        }
    }

    /**
     * Runs on the caller's thread, unlike updateAccount, and only logs exceptions. The refreshed
     * fields are not saved to preferences.
     */
    public void updateInformations(Context c) {
        try {
            sendRequestToUpdateInfoUser(c);
        } catch (Exception e) {
            Log.e("AFAccountManager", "Error updateInformations() : " + e.toString());
        }
    }

    public void updateComics(Context c, AFStoreDataManager dataManager) {
        try {
            sendRequestToUpdateNewComicsUser(c, dataManager);
        } catch (Exception e) {
            Log.e("AFAccountManager", "Error updateComics() : " + e.toString());
        }
    }

    /**
     * Performs a GET on the first URL parameter and returns the response message, or null when the
     * adapter is not ready.
     */
    class SendNoteTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {

            AFPHPAdapter request = new AFPHPAdapter(params[0], false);
            if (request.isReady()) {
                return request.getResponseMessage();
            }
            return null;

        }

    }

    /**
     * Keeps the order of the input; an empty vector gives an empty list.
     */
    private List<String> getComicsID(Vector<AFDBComicLight> comicsLight) {
        List<String> comicsID = new ArrayList<String>();
        for (AFDBComicLight comicLight : comicsLight) {
            comicsID.add(comicLight.getComicID());
        }
        return comicsID;
    }

    /**
     * Create a new account with email address
     * 
     * @param context
     * @param login email
     * @param mdp Password
     * @param nickname Nickname
     * @param gender M m~me F femme
     * @param allowSpam 1 or 0
     */
    public boolean create(Context context, String login, String mdp, String nickname, String gender, String allowSpam) {

        // on construit les params
        Dictionary<String, String> paramsPost = new Hashtable();
        // Language, birthday and phone model are fixed values, and the raw password is hashed
        // here, whereas login receives an already hashed one.
        paramsPost.put("app_store", AFAppUtils.getStoreIDForReleaseType());
        paramsPost.put("app_lang", "fr");
        paramsPost.put("email", login);
        paramsPost.put("pass", EncodeUtils.md5(mdp));
        if (nickname != null && !nickname.equals("")) {
            paramsPost.put("nickname", nickname);
        }
        paramsPost.put("gender", gender);
        paramsPost.put("allowSpam", allowSpam);
        paramsPost.put("birthday", "2011-03-01 00:00:00");
        paramsPost.put("phoneModel", "Android");

        // première verification, format email
        if (StringUtils.hasMailAddressFormat(login)) {
            if (nickname == null || nickname.equals("")) {
                String nickname2 = login.substring(0, login.lastIndexOf("@"));
                paramsPost.put("nickname", nickname2);
            }

            // on crée le compte
            AFPHPAdapter phpConect = new AFPHPAdapter("http://friends.readerapp.example/store/registration.php", true, "POST", paramsPost);
            // When the adapter is not ready, the failure is only logged and no listener callback
            // runs.
            if (phpConect.isReady()) {

                // Closing the reader in finally also closes the response stream beneath it.
                InputStreamReader is = null;
                try {
                    is = new InputStreamReader(phpConect.getResInputStream());
                    BufferedReader br = new BufferedReader(is);
                    StringBuilder linesBuilder = new StringBuilder();
                    while (true) {
                        String line = br.readLine();
                        if (line == null)
                            break;
                        linesBuilder.append(line);
                    }

                    String result = linesBuilder.toString();

                    // "OK" is checked first, so a body containing both "OK" and "REGISTERED"
                    // counts as success; creation ends with true only on this path.
                    if (result.contains("OK")) {
                        _mlistener.onAccountCreated();
                        return true;
                    } else if (result.contains("REGISTERED")) {
                        _mlistener.onCreateAccountFailed(498);
                    } else {
                        _mlistener.onCreateAccountFailed(497);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    _mlistener.onCreateAccountFailed(497);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {
                Log.e("AFAveLogin.create", "php Adapter isn't ready.");
            }
        } else {
            // An invalid email fails with 499 before any network call.
            _mlistener.onCreateAccountFailed(499);
        }
        return false;
    }

    /**
     * Refreshes account fields through fetchDataLogin on the existing object; nothing is reported
     * or saved.
     */
    private void sendRequestToUpdateInfoUser(Context context) {
        if (isConnected()) {
            String url = "http://friends.readerapp.example/androidFriend.php?pattern=get_user_info_simple&app_id=" + AFAppUtils.getAppIDForReleaseType() + "&token="
                    + _userAccount.getSessionID();
            AFPHPAdapter phpConect = new AFPHPAdapter(url, false);
            if (phpConect.isReady()) {
                if (phpConect.getResponseMessage().contains("OK")) {
                    AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();
                    Dictionary<String, String> tabResponse = responseRalvavan.parse(phpConect.getResInputStream());
                    responseRalvavan.fetchDataLogin(tabResponse, _userAccount);
                }
            }
        }
    }

    private void sendRequestToUpdateNewComicsUser(Context context, AFStoreDataManager dataManager) {

        if (isConnected()) {
            Dictionary<String, String> paramsPost = new Hashtable();
            paramsPost.put("pattern", "get_news_new");
            paramsPost.put("app_id", AFAppUtils.getAppIDForReleaseType());
            paramsPost.put("token", _userAccount.getSessionID());
            // The date is URL-encoded before posting, e.g. "1970-01-01 00:00:00" becomes
            // "1970-01-01+00%3A00%3A00".
            paramsPost.put("last_update", URLEncoder.encode(_userAccount.getLastUpdate()));

            AFPHPAdapter phpConect = new AFPHPAdapter("http://friends.readerapp.example/androidFriend.php", false, "POST", paramsPost);
            if (phpConect.isReady()) {
                if (phpConect.getResponseMessage().contains("OK")) {

                    AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();
                    Dictionary<String, String> tabResponse = responseRalvavan.parse(phpConect.getResInputStream());
                    AFXMLNewsDocumentHandler handler = responseRalvavan.fetchDataNewsUser(tabResponse);

                    List<String> responseProductsID = handler.getProductsID();
                    String lastUpdate = handler.getLastUpdate();
                    AFStoreDBAdapter dbApapter = dataManager.getDBHelper();
                    final Vector<String> productsID = new Vector<String>();
                    // The IDs are copied while holding the database adapter's monitor.
                    synchronized (dbApapter) {
                        for (String productID : responseProductsID) {
                            productsID.add(productID);
                        }
                    }

                    List<String> unavailableProductsID = new ArrayList<>();
                    List<AFDBProduct> availableProduct = new ArrayList<>();

                    // Each ID is looked up locally; those not found are collected so they can be
                    // downloaded below.
                    for (String productID : productsID) {
                        AFDBProduct product = dataManager.getProductForID(productID);

                        if (product == null) {
                            unavailableProductsID.add(productID);
                        } else {
                            availableProduct.add(product);
                        }
                    }

                    // Missing products are requested with the epoch date so that they are returned
                    // whatever their age; an empty list counts as success without a request.
                    boolean productsFetched = sendRequestNewProductsWithoutFilter(context, dataManager, unavailableProductsID, "1970-01-01 00:00:00");

                    // If the account was reset to the sentinel while the request ran, the default
                    // account is saved instead of recording purchases.
                    if (!_userAccount.getEmail().equals("USER_ACCOUNT_DEFAULT")) {
                        // Purchases are recorded for every returned product ID, both the ones
                        // already stored and the ones just fetched.
                        _userAccount.addPurchasedComics(getComicsID(dataManager.getComicsWithProducts(productsID)));

                        // lastUpdate advances only when the missing products were fetched, so a
                        // failed download makes the next request cover the same period again.
                        if (lastUpdate != null && productsFetched)
                            _userAccount.setLastUpdate(lastUpdate);

                        saveUserAccount(context);

                    } else {
                        disconnect(context);
                    }
                }
            }
        }
    }

    /**
     * Send request for getting products without filter
     * 
     * @param context
     * @param dataManager
     * @param productsID
     * @param lastUpdate
     * @return true if there was nothing to request or the request succeeded
     */
    public boolean sendRequestNewProductsWithoutFilter(Context context, AFStoreDataManager dataManager, List<String> productsID, String lastUpdate) {
        // Starts true so that an empty list succeeds; once a request is needed, it stays false
        // unless the reply contains "OK" and the database update reports success.
        boolean successRequest = true;
        if (productsID.size() > 0) {
            successRequest = false;
            String url = "http://friends.readerapp.example/androidFriend.php?pattern=load_products_without_filter&ids=";
            for (String productID : productsID) {
                // IDs are joined with ';' and the trailing one is removed next, e.g. ["12","34"]
                // gives "ids=12;34".
                url += productID + ";";
            }
            // drop the trailing separator
            url = url.substring(0, url.length() - 1);
            url += "&app_id=" + AFAppUtils.getAppIDForReleaseType() + "&app_rating=" + 19 + "&last_update=" + URLEncoder.encode(lastUpdate);
            Log.d("AccountManager", "getProduct request : " + url);
            AFPHPAdapter phpConect = new AFPHPAdapter(url, false);
            if (phpConect.isReady()) {
                if (phpConect.getResponseMessage().contains("OK")) {
                    AFWSResponseRalvavan responseRalvavan = new AFWSResponseRalvavan();
                    Dictionary<String, String> tabResponse = responseRalvavan.parse(phpConect.getResInputStream());
                    successRequest = responseRalvavan.fetchDataDBUpdateOtherStore(tabResponse, dataManager.getDBHelper());
                }
            }
        }
        return successRequest;
    }

    /**
     * Transform dates to string format
     * 
     * @param date
     * @return
     */
    public static String dateToString(long date) {
        // format date 2007-12-31 00:00:00
        Calendar cal = Calendar.getInstance();
        // Uses the default time zone; 9:05:03 on 1 January 2011 gives "2011-01-01 09:05:03". Day
        // and month are zero-padded by hand, time fields by the format, and the year is not
        // padded.
        cal.setTimeInMillis(date);

        String day = "" + Math.max(1, cal.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1)
            day = "0" + day;

        String month = "" + (cal.get(Calendar.MONTH) + 1);
        if (month.length() == 1)
            month = "0" + month;

        return cal.get(Calendar.YEAR) + "-" + month + "-" + day + " " + String.format(Locale.US, "%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    /**
     * Transform formatted string to date
     * 
     * @param str
     * @return the time in milliseconds, or -1 if the string can't be parsed
     */
    public static long stringToDate(String str) {

        // Fields not parsed keep the current time, and milliseconds are zeroed, so every
        // successful result is a multiple of 1000 and can never equal the -1 failure value.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);

        try {
            // A time-zone suffix is dropped, so "2011-03-01 10:20:30+02" is read as local time; a
            // null string throws here and also gives -1.
            if (str.contains("+"))
                str = str.substring(0, str.indexOf("+"));

            // Each field is cut off at its separator; a missing separator makes substring throw,
            // which returns -1. Out-of-range values are not rejected, since a default Calendar is
            // lenient: month 13 rolls into the next year.
            cal.set(Calendar.YEAR, Integer.parseInt(str.substring(0, str.indexOf("-"))));
            str = str.substring(str.indexOf("-") + 1);

            cal.set(Calendar.MONTH, Integer.parseInt(str.substring(0, str.indexOf("-"))) - 1);
            str = str.substring(str.indexOf("-") + 1);

            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(str.substring(0, str.indexOf(" "))));
            str = str.substring(str.indexOf(" ") + 1);

            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(str.substring(0, str.indexOf(":"))));
            str = str.substring(str.indexOf(":") + 1);

            cal.set(Calendar.MINUTE, Integer.parseInt(str.substring(0, str.indexOf(":"))));
            str = str.substring(str.indexOf(":") + 1);
            // Fractional seconds are truncated, e.g. "30.75" sets 30.
            if (str.indexOf(".") == -1) {
                cal.set(Calendar.SECOND, Integer.parseInt(str));
            } else {
                cal.set(Calendar.SECOND, Integer.parseInt(str.substring(0, str.indexOf("."))));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return cal.getTimeInMillis();
    }

    /**
     * Returns the shared instance, which is this object because only getInstance creates managers,
     * so calls such as getInstance().setListener(l).checkAccount(...) can be chained.
     */
    public AFAccountManager setListener(AFAccountListener _mlistener) {
        this._mlistener = _mlistener;
        return _instance;
    }
}
