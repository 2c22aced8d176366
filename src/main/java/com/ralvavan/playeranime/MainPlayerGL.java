/*
 * Checks the comic folder and its document, builds a renderer over the parsed comic, then hands it
 * the playback settings and the end-of-comic callback before showing it as the content view. Every
 * failure along the way goes through quit, and onCreate returns at once so no later step runs on a
 * half-built player. Keys are turned into next and previous on the renderer only when the keypad
 * setting is on.
 */
package com.ralvavan.playeranime;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.ralvavan.utils.players.PlayerSettings;
import com.ralvavan.xml.zave.AFAveComic;
import com.ralvavan.xml.zave.AFAveDevice;

import java.io.File;

/**
 * The animated player. Extras: "AvePath" (the comic folder), "UserID", "explorationEnabled",
 * "comicDATA" (AFAvePlayerComic) and "languageNAME". It is started for a result: at the end of a
 * comic that isn't bought it returns RESULT_BUY, at the end of a volume that has a next one
 * RESULT_NEXT_VOLUME, otherwise RESULT_OK; a folder that can't be read gives one of the errors.
 */
public class MainPlayerGL extends Activity {

	public static final int RESULT_BUY = 1;
	public static final int RESULT_NEXT_VOLUME = 2;
	public static final int RESULT_ERROR = 3;
	public static final int RESULT_COMICINFO_NOT_FOUND = 4;
	public static final int RESULT_AVEFOLDER_NOT_FOUND = 5;

	private static final String TAG = "MainPlayerGL";

	private AFAvePlayerRenderer _renderer;
	private AFAvePlayerComic _comicData;
	private PlayerSettings _settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// This extra may be absent; endOfComic then ends with RESULT_OK.
		_comicData = (AFAvePlayerComic) intent.getSerializableExtra("comicDATA");
		String path = intent.getStringExtra("AvePath");

		File folder = path == null ? null : new File(path);
		if (folder == null || !folder.isDirectory()) {
			quit(RESULT_AVEFOLDER_NOT_FOUND, "no comic folder " + path);
			return;
		}
		File comicFile = new File(folder, AFAveComicReader.COMIC_FILE);
		if (!comicFile.isFile()) {
			quit(RESULT_COMICINFO_NOT_FOUND, "no " + comicFile);
			return;
		}
		AFAveComic comic;
		try {
			comic = AFAveComicReader.read(comicFile);
		} catch (Exception e) {
			quit(RESULT_ERROR, "can't read " + comicFile + ": " + e);
			return;
		}

		// Any orientation other than portrait, including undefined, picks the landscape device id.
		boolean landscape = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
		// The id goes into a static field of AFAveDevice, so it stays for the whole process. It is
		// set before the renderer is constructed.
		AFAveDevice.deviceID = landscape ? AFAveDevice.iPhoneLandscape().getDeviceID() : AFAveDevice.iPhonePortrait().getDeviceID();
		_renderer = new AFAvePlayerRenderer(this, comic, folder.getPath());
		// A comic with no shot ends here with RESULT_ERROR instead of showing an empty player.
		if (_renderer.getShotCount() == 0) {
			quit(RESULT_ERROR, "nothing to play in " + comicFile);
			return;
		}
		_settings = PlayerSettings.getInstance(this);
		_settings.load("");
		_renderer.setReadingSpeed(_settings.getReadingSpeed());
		_renderer.setAnimatePageSwap(_settings.isSwapToAnimation());
		_renderer.setExplorationEnabled(intent.getBooleanExtra("explorationEnabled", false));
		// The renderer runs this at the end of the comic, and endOfComic picks the result code and
		// finishes.
		_renderer.setOnEndListener(new Runnable() {
			public void run() {
				endOfComic();
			}
		});
		setContentView(_renderer);
	}

	/** Leaves at the end of the comic with what the store should do next. */
	private void endOfComic() {
		// A comic that isn't bought goes to the store before any next volume is offered.
		if (_comicData != null && !_comicData.isBoughtCurrentAccount()) {
			setResult(RESULT_BUY);
		} else if (_comicData != null && _comicData.getFollowComic() != null
				&& _comicData.getFollowComic().length() > 0 && !"0".equals(_comicData.getFollowComic())
				&& !"null".equals(_comicData.getFollowComic())) {
			// Reached only when the follow comic id is a non-empty string other than "0" and
			// "null". A value of "0", for example, gives RESULT_OK instead.
			setResult(RESULT_NEXT_VOLUME);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	/**
	 * Logs the reason and finishes with resultCode. The caller must return right after, because
	 * finish does not stop the rest of onCreate.
	 */
	private void quit(int resultCode, String message) {
		Log.e(TAG, message);
		setResult(resultCode);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no renderer, or with the keypad setting off, keys go to the default handling, so
		// Back still leaves.
		if (_renderer != null && _settings.isKeypadActivated()) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					_renderer.next();
					// Returning true consumes the key, so the default handling never sees it.
					return true;
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_UP:
					_renderer.previous();
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
