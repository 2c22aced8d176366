/*
 * Reads the screen comic and picks the cinematic for this device type, or else the first one in
 * the document. Its page order becomes a list of page references that a PageView draws one at a
 * time. PageView keeps the current index and turns taps, flings and keys into next and previous.
 * Stepping past the last page calls back into the activity's endOfComic, so the view must be
 * hosted by a PlayerScreenActivity. Each page change records a start time and a direction, and
 * when animation is on, onDraw slides the new page in over SWAP_TIME milliseconds.
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.ralvavan.playeranime.AFAvePlayerRenderer;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.players.PlayerSettings;
import com.ralvavan.xml.screen.AveCinematic;
import com.ralvavan.xml.screen.AveComic;
import com.ralvavan.xml.screen.AvePage;
import com.ralvavan.xml.screen.AvePageReference;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * The screen player: shows the pages of a comic one after the other, each fitted to the screen.
 * Extras: "AvePath" (the comic folder) and "UserID" (absent for a preview). A tap on the right
 * half or a fling to the left shows the next page, a tap on the left half or a fling to the right
 * the previous one. Going on from the last page leaves with MainPlayerGL.RESULT_BUY for a preview,
 * RESULT_OK otherwise; a folder that can't be read gives the error codes of MainPlayerGL.
 */
public class PlayerScreenActivity extends Activity {

	private static final String TAG = "PlayerScreenActivity";
	/**
	 * Length of a page slide, in milliseconds.
	 */
	private static final long SWAP_TIME = 300;

	private PageView _view;
	private PlayerSettings _settings;
	private boolean _preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String path = getIntent().getStringExtra("AvePath");
		_preview = getIntent().getStringExtra("UserID") == null;

		File folder = path == null ? null : new File(path);
		if (folder == null || !folder.isDirectory()) {
			quit(MainPlayerGL.RESULT_AVEFOLDER_NOT_FOUND, "no comic folder " + path);
			return;
		}
		File comicFile = new File(folder, AveComicReader.COMIC_FILE);
		if (!comicFile.isFile()) {
			quit(MainPlayerGL.RESULT_COMICINFO_NOT_FOUND, "no " + comicFile);
			return;
		}
		AveComicReader reader = new AveComicReader();
		AveComic comic;
		try {
			comic = reader.read(comicFile);
		} catch (Exception e) {
			quit(MainPlayerGL.RESULT_ERROR, "can't read " + comicFile + ": " + e);
			return;
		}
		// The string of DeviceUtils.getDeviceType must equal a cinematic's type attribute for the
		// device's own cinematic to be found.
		AveCinematic cinematic = comic.getCinematicByDevice(DeviceUtils.getDeviceType(this).toString());
		List<String> types = reader.getCinematicTypes();
		// Otherwise the first cinematic in document order is used. If there are none, cinematic
		// stays null and the empty page list below ends the activity.
		if (cinematic == null && !types.isEmpty()) {
			cinematic = comic.getCinematicByDevice(types.get(0));
		}
		// only the pages that the comic gives a reference for are shown
		Vector<AvePageReference> pages = new Vector<AvePageReference>();
		// Pages are walked in the cinematic's own order, from getFirstPage through getNextPage by
		// id, until a null comes back.
		for (AvePage page = cinematic == null ? null : cinematic.getFirstPage(); page != null;
				page = cinematic.getNextPage(page.getPageID())) {
			AvePageReference ref = comic.getPageReference(page.getPageID());
			// A page with no reference is skipped. For example, cinematic pages A, B and C with
			// references only for A and C give a two-page list.
			if (ref != null) pages.add(ref);
		}
		// This also covers a null cinematic, since the loop above then never runs.
		if (pages.isEmpty()) {
			quit(MainPlayerGL.RESULT_ERROR, "no page to show in " + comicFile);
			return;
		}
		_settings = PlayerSettings.getInstance(this);
		_settings.load("");
		_view = new PageView(this, folder, pages, _settings.isSwapToAnimation());
		setContentView(_view);
	}

	private void endOfComic() {
		setResult(_preview ? MainPlayerGL.RESULT_BUY : RESULT_OK);
		finish();
	}

	private void quit(int resultCode, String message) {
		Log.e(TAG, message);
		setResult(resultCode);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (_view != null && _settings.isKeypadActivated()) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					_view.next();
					return true;
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_UP:
					_view.previous();
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Draws one page, fitted to the view on the page's background colour. */
	public static class PageView extends View {
		private final File _folder;
		private final Vector<AvePageReference> _pages;
		private final boolean _animateSwap;
		private final GestureDetector _gestures;
		private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		/**
		 * Index into _pages of the shown page. It stays within 0 to size-1 because next and
		 * previous check the bounds.
		 */
		private int _pageIndex = 0;
		/**
		 * Takes the values -1, 0 or +1: +1 means the page slides in from the right, -1 from the
		 * left, and 0 means no slide.
		 */
		private int _swapDirection = 0;
		private long _swapStart;
		private Bitmap _bitmap;
		/**
		 * Page index that _bitmap was decoded for. The initial -1 forces a decode on the first
		 * draw.
		 */
		private int _bitmapIndex = -1;

		PageView(Context context, File folder, Vector<AvePageReference> pages, boolean animateSwap) {
			super(context);
			_folder = folder;
			_pages = pages;
			_animateSwap = animateSwap;
			_gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// The view is split at its middle, and an x at or right of width/2 goes
					// forward.
					if (e.getX() >= getWidth() / 2f) next(); else previous();
					return true;
				}
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					// Only a mostly horizontal fling turns a page, and a fling to the left
					// (negative velocityX) goes forward. A vertical fling is still consumed.
					if (Math.abs(velocityX) > Math.abs(velocityY)) {
						if (velocityX < 0) next(); else previous();
					}
					return true;
				}
			});
		}

		public AvePageReference getCurrentPage() {
			return _pages.get(_pageIndex);
		}

		public void next() {
			// Past the last page the host activity ends the comic. The cast throws
			// ClassCastException if the context isn't a PlayerScreenActivity.
			if (_pageIndex + 1 < _pages.size()) {
				showPage(_pageIndex + 1);
			} else {
				((PlayerScreenActivity) getContext()).endOfComic();
			}
		}

		public void previous() {
			// On the first page nothing happens.
			if (_pageIndex > 0) showPage(_pageIndex - 1);
		}

		private void showPage(int index) {
			// The direction is +1 forward and -1 back. In a 1080-px-wide view, a forward page
			// therefore starts 1080 px to the right.
			_swapDirection = _animateSwap ? Integer.signum(index - _pageIndex) : 0;
			// This is the same uptime clock that onDraw reads, so elapsed counts from this page
			// change.
			_swapStart = SystemClock.uptimeMillis();
			_pageIndex = index;
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return _gestures.onTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			AvePageReference page = getCurrentPage();
			// The float components are multiplied by 255 for Color.rgb.
			float[] rgb = AFAvePlayerRenderer.hexaTofloatColor(page.getBackgroundColor());
			canvas.drawColor(Color.rgb((int) (rgb[0] * 255), (int) (rgb[1] * 255), (int) (rgb[2] * 255)));
			// The image is decoded only when the index changes, so redraws during a slide reuse
			// the same bitmap. A page without a file name draws only its background.
			if (_bitmapIndex != _pageIndex) {
				_bitmapIndex = _pageIndex;
				_bitmap = page.getFileName() == null ? null
						: AFAvePlayerRenderer.decodeImage(_folder.getPath(), page.getFileName());
			}
			// The declared page size wins, then the bitmap's size, then 1, which keeps the
			// divisions below finite.
			float width = page.getWidth() > 0 ? page.getWidth() : _bitmap != null ? _bitmap.getWidth() : 1;
			float height = page.getHeight() > 0 ? page.getHeight() : _bitmap != null ? _bitmap.getHeight() : 1;
			// For example, a 600x800 page in a 1080x1920 view gives min(1.8, 2.4) = 1.8. The page
			// is then drawn at 1080x1440, with top = (1920-1440)/2 = 240.
			float scale = Math.min(getWidth() / width, getHeight() / height);
			float left = (getWidth() - width * scale) / 2;
			float top = (getHeight() - height * scale) / 2;
			// a new page slides in from the side it comes from
			float elapsed = SystemClock.uptimeMillis() - _swapStart;
			if (_swapDirection != 0 && elapsed < SWAP_TIME) {
				// The offset shrinks linearly from a full view width to 0. Halfway, at 150 ms, a
				// forward page sits half a width to the right.
				left += _swapDirection * getWidth() * (1 - elapsed / SWAP_TIME);
				// Frames keep being requested until SWAP_TIME has passed. After that, the page
				// draws at its centred position.
				postInvalidateOnAnimation();
			}
			if (_bitmap != null) {
				// The bitmap is scaled into the centred, possibly shifted rectangle, with
				// filtering from the paint.
				canvas.drawBitmap(_bitmap, null, new RectF(left, top, left + width * scale, top + height * scale), _paint);
			}
		}
	}
}
