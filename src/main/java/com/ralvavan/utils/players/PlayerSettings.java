package com.ralvavan.utils.players;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the comic players, kept in the shared preferences "PlayerSettings". The settings
 * screens change them and save; the players load and read them.
 */
public class PlayerSettings {

    private static final String PREF_NAME = "PlayerSettings";
    private static final String KEY_READING_SPEED = "readingSpeed";
    private static final String KEY_SWAP_TO_ANIMATION = "swapToAnimation";
    private static final String KEY_KEYPAD_ACTIVATED = "keypadActivated";

    /** Reading speed factor, from 1 to 5; the middle one by default. */
    private static final int DEFAULT_READING_SPEED = 3;

    private static PlayerSettings _instance;

    private final SharedPreferences _prefs;
    private String _profile = "";
    private int _readingSpeed = DEFAULT_READING_SPEED;
    private boolean _swapToAnimation = false;
    private boolean _keypadActivated = false;

    private PlayerSettings(Context context) {
        _prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        load("");
    }

    public static synchronized PlayerSettings getInstance(Context context) {
        if (_instance == null)
            _instance = new PlayerSettings(context);
        return _instance;
    }

    /**
     * Reads the settings stored for a profile ("" for the default one); save() writes them back
     * under the same profile.
     */
    public void load(String profile) {
        _profile = profile == null ? "" : profile;
        _readingSpeed = _prefs.getInt(_profile + KEY_READING_SPEED, DEFAULT_READING_SPEED);
        _swapToAnimation = _prefs.getBoolean(_profile + KEY_SWAP_TO_ANIMATION, false);
        _keypadActivated = _prefs.getBoolean(_profile + KEY_KEYPAD_ACTIVATED, false);
    }

    public void save() {
        _prefs.edit()
                .putInt(_profile + KEY_READING_SPEED, _readingSpeed)
                .putBoolean(_profile + KEY_SWAP_TO_ANIMATION, _swapToAnimation)
                .putBoolean(_profile + KEY_KEYPAD_ACTIVATED, _keypadActivated)
                .apply();
    }

    public int getReadingSpeed() {
        return _readingSpeed;
    }

    public void setReadingSpeed(int readingSpeed) {
        _readingSpeed = readingSpeed;
    }

    public boolean isSwapToAnimation() {
        return _swapToAnimation;
    }

    public void setSwapToAnimation(boolean swapToAnimation) {
        _swapToAnimation = swapToAnimation;
    }

    public boolean isKeypadActivated() {
        return _keypadActivated;
    }

    public void setKeypadActivated(boolean keypadActivated) {
        _keypadActivated = keypadActivated;
    }
}
