/*
 * Holds a user's profile, session, preferences and comic ownership in memory, and converts it to
 * and from JSON-style data with fixed keys. The constructor fills in empty defaults, then sets the
 * active language IDs and the currency from the device's default locale. Purchased and archived
 * comic IDs are kept in two lists; the add and switch methods keep them from overlapping and, when
 * they take both locks, always lock purchased before archived. initializeWithJSONObject reads the
 * keys that getJSONRepresentation writes, but connection state and session ID are reset on load
 * and written as false and empty on save, so a saved session is never restored.
 */
package com.ralvavan.avecomics.dal.account;

import android.util.Log;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AFUserAccount {
    /**
     * Locale for Spanish (Spain)
     */
    public static final Locale LOCALE_SPANISH = new Locale("es", "ES");

    private boolean _isConnected;
    private String _lastUpdate;
    private String _username;
    private String _md5Password;
    private String _sessionID;
    /**
     * -1 marks "no session timestamp yet"; both the constructor and initializeWithJSONObject reset
     * it to this value together with the empty session ID.
     */
    private long _lastUpdateSessionID;
    private String _firstName;
    private String _lastName;
    private String _street;
    private String _zip;
    private String _city;
    private String _countryCode;
    private String _creationDate;
    private String _email;
    private String _phone;
    private String _acceptSpam;
    private String _hash;
    private String _nbrCredits;
    private String _birthDay;
    private String _currentCaddyRef;
    private String _avatar;
    private String _nickname;
    private String _deviceName;
    private String _languageID;
    private String _userLib;
    private boolean _isFacebookAccount;

    private boolean _isActivedAdultFilter;
    private String _passwordAdultFilter;

    /**
     * Default used until initializeWithJSONObject replaces it with the stored StorageSpaceLimit
     * value.
     */
    private float _storageSpaceLimit;

    private AFCurrency _currency;

    /**
     * Kept private and handed out only as a copy by getActivedLanguagesID, while the add and
     * remove methods change it in place.
     */
    private List<String> _activedLanguagesID;

    /**
     * These two lists are also the lock objects for the ownership methods below, so callers that
     * iterate them directly should synchronize on the same list.
     */
    public List<String> _purchasedComicsID;
    public List<String> _archivedComicsID;

    /**
     * The lists must be created before initializeLanguages and setDefaultCurrency run, because
     * initializeLanguages adds to _activedLanguagesID and would throw on a null list.
     */
    public AFUserAccount() {
        _isConnected = false;
        _lastUpdate = "";
        _username = "";
        _md5Password = "";
        _sessionID = "";
        _lastUpdateSessionID = -1;
        _firstName = "";
        _lastName = "";
        _street = "";
        _zip = "";
        _city = "";
        _countryCode = "";
        _creationDate = "";
        _email = "";
        _phone = "";
        _acceptSpam = "";
        _hash = "";
        _nbrCredits = "";
        _birthDay = "";
        _currentCaddyRef = "";
        _avatar = "";
        _nickname = "";
        _deviceName = "";
        _languageID = "";
        _userLib = "";

        _isFacebookAccount = false;

        _isActivedAdultFilter = false;
        _passwordAdultFilter = "";

        _storageSpaceLimit = 300000;

        _activedLanguagesID = new ArrayList<String>();
        _purchasedComicsID = new ArrayList<String>();
        _archivedComicsID = new ArrayList<String>();

        // Locale-derived defaults stay in place only until initializeWithJSONObject overwrites
        // languages and currency from stored data.
        initializeLanguages();
        setDefaultCurrency();
    }

    /**
     * Picks default language IDs by exact Locale equality, so a default locale such as fr_CA
     * matches none of the branches and gets only "0". For example, de_DE equals Locale.GERMANY and
     * yields ["3", "0"], while plain fr yields only ["1"] because the French branch adds no "0".
     */
    private void initializeLanguages() {
        if (Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH)) {
            _activedLanguagesID.add("1");
        } else if (Locale.getDefault().equals(Locale.GERMAN) || Locale.getDefault().equals(Locale.GERMANY)) {
            _activedLanguagesID.add("3");
            _activedLanguagesID.add("0");
        } else if (Locale.getDefault().equals(Locale.ITALY) || Locale.getDefault().equals(Locale.ITALIAN)) {
            _activedLanguagesID.add("9");
            _activedLanguagesID.add("0");
        } else if (Locale.getDefault().equals(LOCALE_SPANISH)) {
            _activedLanguagesID.add("2");
            _activedLanguagesID.add("0");
        } else {
            _activedLanguagesID.add("0");
        }
    }

    public boolean isConnected() {
        return _isConnected;
    }

    public void setConnected(boolean connected) {
        _isConnected = connected;
    }

    public String getLastUpdate() {
        return _lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        _lastUpdate = lastUpdate;
    }

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public String getMD5Password() {
        return _md5Password;
    }

    public void setMD5Password(String passwordMD5) {
        _md5Password = passwordMD5;
    }

    public String getSessionID() {
        return _sessionID;
    }

    public void setSessionID(String sessionID) {
        _sessionID = sessionID;
    }

    public long getLastUpdateSessionID() {
        return _lastUpdateSessionID;
    }

    public void setLastUpdateSessionID(long lastUpdateSessionID) {
        _lastUpdateSessionID = lastUpdateSessionID;
    }

    public void setFirstName(String firstName) {
        _firstName = firstName;
    }

    public void setLastName(String lastName) {
        _lastName = lastName;
    }

    public void setStreet(String street) {
        _street = street;
    }

    public void setZip(String zip) {
        _zip = zip;
    }

    public void setCity(String city) {
        _city = city;
    }

    public void setCountryCode(String countryCode) {
        _countryCode = countryCode;
    }

    public void setCreationDate(String creationDate) {
        _creationDate = creationDate;
    }

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        _email = email;
    }

    public void setPhone(String phone) {
        _phone = phone;
    }

    public void setAcceptSpam(String acceptSpam) {
        _acceptSpam = acceptSpam;
    }

    public void setHash(String hash) {
        _hash = hash;
    }

    public String getNbrCredits() {
        return _nbrCredits;
    }

    public void setNbrCredits(String nbrCredits) {
        _nbrCredits = nbrCredits;
    }

    public void setBirthDay(String birthDay) {
        _birthDay = birthDay;
    }

    public void setCurrentCaddyRef(String currentCaddyRef) {
        _currentCaddyRef = currentCaddyRef;
    }

    public String getNickname() {
        return _nickname;
    }

    public void setNickname(String nickname) {
        _nickname = nickname;
    }

    public void setDeviceName(String deviceName) {
        _deviceName = deviceName;
    }

    public void setLanguageID(String languageID) {
        _languageID = languageID;
    }

    public void setUserLib(String userLib) {
        _userLib = userLib;
    }

    public boolean isFacebookAccount() {
        return _isFacebookAccount;
    }

    public void setFacebookAccount(boolean facebookAccount) {
        _isFacebookAccount = facebookAccount;
    }

    public void setCurrency(AFCurrency currency) {
        _currency = currency;
    }

    /**
     * Maps the default locale's currency to one of the three enum values, with any currency other
     * than EUR and GBP falling back to USD. Currency.getInstance throws IllegalArgumentException
     * for a locale with no country, such as plain "fr"; the catch then logs and also picks USD.
     * For example, it_IT gives EUR, en_GB gives GBP and ja_JP gives USD.
     */
    public void setDefaultCurrency() {
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            if (currency.getCurrencyCode().equals("EUR")) {
                _currency = AFCurrency.EUR;
            } else if (currency.getCurrencyCode().equals("GBP")) {
                _currency = AFCurrency.GBP;
            } else {
                _currency = AFCurrency.USD;
            }
        } catch (Exception e) {
            Log.e("AFUserAccount", "Force USD for Currency : " + e.getMessage());
            _currency = AFCurrency.USD;
        }
    }

    public AFCurrency getCurrency() {
        return _currency;
    }

    public boolean isActivedAdultFilter() {
        return _isActivedAdultFilter;
    }

    public void setActivedAdultFilter(boolean activedAdultFilter) {
        _isActivedAdultFilter = activedAdultFilter;
    }

    public String getPasswordAdultFilter() {
        return _passwordAdultFilter;
    }

    public void setPasswordAdultFilter(String passwordAdultFilter) {
        _passwordAdultFilter = passwordAdultFilter;
    }

    public float getStorageSpaceLimit() {
        return _storageSpaceLimit;
    }

    public void setStorageSpaceLimit(float storageSpaceLimit) {
        _storageSpaceLimit = storageSpaceLimit;
    }

    /**
     * Adds the ID only if it is in neither list, so a comic that is already archived is not added
     * back as purchased. Only _purchasedComicsID is locked here.
     */
    public void addPurchasedComic(String purchasedComicID) {
        synchronized (_purchasedComicsID) {
            if (!_purchasedComicsID.contains(purchasedComicID) && !_archivedComicsID.contains(purchasedComicID)) {
                _purchasedComicsID.add(purchasedComicID);
            }
        }
    }

    /**
     * Goes through addPurchasedComic for each ID, so duplicates and archived IDs in the input are
     * skipped one by one; no lock is held over the whole batch.
     */
    public void addPurchasedComics(List<String> purchasedComicsID) {
        for (String purchasedComicID : purchasedComicsID) {
            addPurchasedComic(purchasedComicID);
        }
    }

    public List<String> getPurchasedComicsID() {
        return _purchasedComicsID;
    }

    /**
     * Moves one ID from purchased to archived and returns true only if it was in the purchased
     * list. It takes the purchased lock before the archived lock, the same order as the reverse
     * switch, so the two methods cannot deadlock each other.
     */
    public boolean switchPurchasedComicToArchivedComic(String purchasedComicsID) {
        boolean result = false;
        synchronized (_purchasedComicsID) {
            synchronized (_archivedComicsID) {
                if (_purchasedComicsID.remove(purchasedComicsID)) {
                    _archivedComicsID.add(purchasedComicsID);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Mirror of switchPurchasedComicToArchivedComic. It returns false and changes nothing when the
     * ID is not archived, and it uses the same purchased-then-archived lock order.
     */
    public boolean switchArchivedComicToPurchasedComic(String archivedComicsID) {
        boolean result = false;
        synchronized (_purchasedComicsID) {
            synchronized (_archivedComicsID) {
                if (_archivedComicsID.remove(archivedComicsID)) {
                    _purchasedComicsID.add(archivedComicsID);
                    result = true;
                }
            }
        }
        return result;
    }

    public List<String> getArchivedComicsID() {
        return _archivedComicsID;
    }

    /**
     * Counts archived comics as purchased too: the ID is looked up first in the purchased list,
     * then in the archived list, each under its own lock, and the first match returns true. For
     * example, after switchPurchasedComicToArchivedComic("42"), isComicPurchased("42") is still
     * true.
     */
    public boolean isComicPurchased(String comicId) {
        synchronized (_purchasedComicsID) {
            for (String purshasedComicID : _purchasedComicsID) {
                // Calling equals on the stored ID means a null comicId simply never matches.
                if (purshasedComicID.equals(comicId)) {
                    return true;
                }
            }
        }

        synchronized (_archivedComicsID) {
            for (String archivedComicID : _archivedComicsID) {
                if (archivedComicID.equals(comicId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks only the archived list, so it is true for a subset of the IDs for which
     * isComicPurchased is true.
     */
    public boolean isComicArchived(String comicId) {
        synchronized (_archivedComicsID) {
            for (String archivedComicID : _archivedComicsID) {
                if (archivedComicID.equals(comicId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds without checking for duplicates, and remove drops only the first occurrence. Adding the
     * same ID twice therefore means isActivedLanguage stays true after a single remove.
     */
    public void addActivedLanguage(String languageID) {
        _activedLanguagesID.add(languageID);
    }

    public void removeActivedLanguage(String languageID) {
        _activedLanguagesID.remove(languageID);
    }

    public boolean isActivedLanguage(String languageID) {
        return _activedLanguagesID.contains(languageID);
    }

    /**
     * Returns a new list, so changing the result does not affect the account's active languages.
     */
    public List<String> getActivedLanguagesID() {
        return new ArrayList<String>(_activedLanguagesID);
    }

    /**
     * Replaces the account's state from a stored object with the key names that
     * getJSONRepresentation uses. getString, getBoolean, getInt, getDouble and getJSONArray throw
     * JSONException for a missing key. The catch only logs that error, so fields assigned before
     * the failing key keep their new values and later fields keep their old ones.
     */
    public void initializeWithJSONObject(JSONObject jsonObject) {
        try {
            // Connection and session are never loaded; they always start disconnected with an
            // empty session ID and the -1 timestamp.
            _isConnected = false;
            _lastUpdate = jsonObject.getString("LastUpdate");
            _username = jsonObject.getString("Username");
            _md5Password = jsonObject.getString("Md5Password");
            _sessionID = "";
            _lastUpdateSessionID = -1;
            _firstName = jsonObject.getString("FirstName");
            _lastName = jsonObject.getString("LastName");
            _street = jsonObject.getString("Street");
            _zip = jsonObject.getString("Zip");
            _city = jsonObject.getString("City");
            _countryCode = jsonObject.getString("CountryCode");
            _creationDate = jsonObject.getString("CreationDate");
            _email = jsonObject.getString("Email");
            _phone = jsonObject.getString("Phone");
            _acceptSpam = jsonObject.getString("AcceptSpam");
            _hash = jsonObject.getString("Hash");
            _nbrCredits = jsonObject.getString("NbrCredits");
            _birthDay = jsonObject.getString("BirthDay");
            _currentCaddyRef = jsonObject.getString("CurrentCaddyRef");
            _avatar = jsonObject.getString("Avatar");
            _nickname = jsonObject.getString("Nickname");
            _deviceName = jsonObject.getString("DeviceName");
            _languageID = jsonObject.getString("LanguageID");
            _userLib = jsonObject.getString("UserLib");


            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // leaves the account marked as not a Facebook account instead of throwing.
            if (!jsonObject.isNull("IsFacebookAccount")) {
                _isFacebookAccount = jsonObject.getBoolean("IsFacebookAccount");
            } else {
                _isFacebookAccount = false;
            }

            // getAFCurrency returns null when the stored integer matches none of 0, 1 or 2, and
            // that null is stored as is.
            _currency = AFCurrency.getAFCurrency(jsonObject.getInt("Currency"));

            _isActivedAdultFilter = jsonObject.getBoolean("IsActivedAdultFilter");
            _passwordAdultFilter = jsonObject.getString("PasswordAdultFilter");

            _storageSpaceLimit = (float) jsonObject.getDouble("StorageSpaceLimit");

            // Each list is cleared just before its array is read. If getJSONArray throws for a
            // missing key, that list, and any list after it, is left empty or unchanged.
            _activedLanguagesID.clear();
            JSONArray activedLanguagesIDJSONArray = jsonObject.getJSONArray("ActivedLanguagesID");
            for (int i = 0; i < activedLanguagesIDJSONArray.length(); i++) {
                _activedLanguagesID.add(activedLanguagesIDJSONArray.getString(i));
            }

            _purchasedComicsID.clear();
            JSONArray purchasedComicsIDJSONArray = jsonObject.getJSONArray("PurchasedComicsID");
            for (int i = 0; i < purchasedComicsIDJSONArray.length(); i++) {
                _purchasedComicsID.add(purchasedComicsIDJSONArray.getString(i));
            }

            _archivedComicsID.clear();
            JSONArray archivedComicsIDJSONArray = jsonObject.getJSONArray("ArchivedComicsID");
            for (int i = 0; i < archivedComicsIDJSONArray.length(); i++) {
                _archivedComicsID.add(archivedComicsIDJSONArray.getString(i));
            }
        } catch (JSONException e) {
            Log.e("AFUserAccount", "Error JSON : " + e.getMessage());
        }
    }

    /**
     * Builds a flat map with the same keys initializeWithJSONObject reads, plus IsConnected and
     * SessionID, which are always written as false and an empty string.
     */
    public Map<String, Object> getJSONRepresentation() {
        Map<String, Object> mapRepresentation = new HashMap<String, Object>();
        mapRepresentation.put("IsConnected", false);
        mapRepresentation.put("LastUpdate", _lastUpdate);
        mapRepresentation.put("Username", _username);
        mapRepresentation.put("Md5Password", _md5Password);
        mapRepresentation.put("SessionID", "");
        mapRepresentation.put("FirstName", _firstName);
        mapRepresentation.put("LastName", _lastName);
        mapRepresentation.put("Street", _street);
        mapRepresentation.put("Zip", _zip);
        mapRepresentation.put("City", _city);
        mapRepresentation.put("CountryCode", _countryCode);
        mapRepresentation.put("CreationDate", _creationDate);
        mapRepresentation.put("Email", _email);
        mapRepresentation.put("Phone", _phone);
        mapRepresentation.put("AcceptSpam", _acceptSpam);
        mapRepresentation.put("Hash", _hash);
        mapRepresentation.put("NbrCredits", _nbrCredits);
        mapRepresentation.put("BirthDay", _birthDay);
        mapRepresentation.put("CurrentCaddyRef", _currentCaddyRef);
        mapRepresentation.put("Avatar", _avatar);
        mapRepresentation.put("Nickname", _nickname);
        mapRepresentation.put("DeviceName", _deviceName);
        mapRepresentation.put("LanguageID", _languageID);
        mapRepresentation.put("UserLib", _userLib);
        mapRepresentation.put("IsFacebookAccount", _isFacebookAccount);
        // Stores the enum's integer code (EUR 0, USD 1, GBP 2), which getAFCurrency maps back on
        // load.
        mapRepresentation.put("Currency", _currency.getValue());
        mapRepresentation.put("IsActivedAdultFilter", _isActivedAdultFilter);
        mapRepresentation.put("PasswordAdultFilter", _passwordAdultFilter);
        // Stored as a Float boxed from the field; the loader reads it with getDouble and narrows
        // it back to float.
        mapRepresentation.put("StorageSpaceLimit", _storageSpaceLimit);
        // The three lists are put in as the account's own list objects, not copies, so later
        // changes to the account show up in a map that is still held.
        mapRepresentation.put("ActivedLanguagesID", _activedLanguagesID);
        mapRepresentation.put("PurchasedComicsID", _purchasedComicsID);
        mapRepresentation.put("ArchivedComicsID", _archivedComicsID);
        return mapRepresentation;
    }

    /**
     * Gives each supported currency a fixed integer code, used as the stored Currency value.
     */
    public static enum AFCurrency {
        EUR(0), USD(1), GBP(2);

        private int _value;

        private AFCurrency(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Does a linear search over values() and returns the first constant whose code equals
         * value, or null if none does. For example, 2 gives GBP and 5 gives null.
         */
        public static AFCurrency getAFCurrency(int value) {
            AFCurrency result = null;
            for (AFCurrency afCurrency : AFCurrency.values()) {
                if (afCurrency.getValue() == value) {
                    result = afCurrency;
                    break;
                }
            }
            return result;
        }
    }
}
