package com.ralvavan.playeranime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.easing.Easing;
import com.ralvavan.xml.screen.AveGlobalConstants;
import com.ralvavan.xml.zave.AFAveCinematic;
import com.ralvavan.xml.zave.AFAveComic;
import com.ralvavan.xml.zave.AFAveDevice;
import com.ralvavan.xml.zave.AFAveImageShot;
import com.ralvavan.xml.zave.AFAvePage;
import com.ralvavan.xml.zave.AFAvePageReference;
import com.ralvavan.xml.zave.AFAveScene;
import com.ralvavan.xml.zave.AFAveSceneShot;
import com.ralvavan.xml.zave.AFAveTextShot;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Draws the animated comic with android.graphics: the page of the current shot seen through a
 * camera that glides, with the shot's easings, from one shot to the next. The shots of a
 * cinematic are played in order: pages, then their scenes, then the scenes' shots.
 * A tap on the right half or a fling to the left goes on, a tap on the left half or a fling to
 * the right goes back. With exploration, a double tap shows the whole page, and a tap on it then
 * goes to the shot under the finger.
 */
public class AFAvePlayerRenderer extends View {

	/** Reading speed that plays the wait times of the document as they are. */
	private static final float NORMAL_READING_SPEED = 3f;

	private final String _folder;
	private final AFAveComic _comic;
	// one {pageIndex, sceneIndex, shotIndex} per shot, in reading order
	private final Vector<int[]> _shots = new Vector<int[]>();
	private final GestureDetector _gestures;
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private AFAveCinematic _cinematic;
	private int _shotIndex = 0;
	private boolean _exploration = false;
	private boolean _overview = false;
	private float _readingSpeed = NORMAL_READING_SPEED;
	private boolean _animatePageSwap = false;
	private Runnable _onEnd;

	// camera moves: where the view looks on the page, and its z
	private AFAveCamCoord _from, _to;
	private long _moveStart;
	private AFAveSceneShot _moveShot;

	// images of the page on screen
	private final HashMap<String, Bitmap> _images = new HashMap<String, Bitmap>();
	private String _imagesPage;

	private final Runnable _autoNext = new Runnable() {
		public void run() {
			next();
		}
	};

	public AFAvePlayerRenderer(Context context, AFAveComic comic, String folder) {
		super(context);
		_comic = comic;
		_folder = folder;
		_gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (!_exploration) tap(e.getX(), e.getY());
				return true;
			}
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (_exploration) tap(e.getX(), e.getY());
				return true;
			}
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (_exploration) showOverview(!_overview);
				return true;
			}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					if (velocityX < 0) next(); else previous();
				}
				return true;
			}
		});
		setCinematic(AFAveDevice.deviceID);
	}

	/**
	 * Turns a hexadecimal colour ("FF8800", "#FF8800" or "0xFF8800") into red, green and blue
	 * from 0 to 1. Anything else gives white.
	 */
	public static float[] hexaTofloatColor(String hexa) {
		float[] color = {1.0f, 1.0f, 1.0f};
		if (hexa == null) return color;
		String value = hexa.trim();
		if (value.startsWith("#")) value = value.substring(1);
		else if (value.startsWith("0x") || value.startsWith("0X")) value = value.substring(2);
		if (value.length() == 0 || value.length() > 8) return color;
		try {
			long rgb = Long.parseLong(value, 16);
			color[0] = ((rgb >> 16) & 0xFF) / 255f;
			color[1] = ((rgb >> 8) & 0xFF) / 255f;
			color[2] = (rgb & 0xFF) / 255f;
		} catch (NumberFormatException e) {
			// keeps white
		}
		return color;
	}

	/**
	 * Plays the cinematic of a device, or the other one when the comic has none for it.
	 * @return false when the comic has no shot to play
	 */
	public boolean setCinematic(String deviceID) {
		AFAveCinematic cinematic = _comic.cinematicForDevice(deviceID);
		if (cinematic == null) {
			cinematic = _comic.cinematicForDevice("iPhone-H".equals(deviceID) ? "iPhone-V" : "iPhone-H");
		}
		_cinematic = cinematic;
		_shots.clear();
		if (cinematic != null) {
			for (int p = 0; p < cinematic.pageCount(); p++) {
				AFAvePage page = cinematic.pageAtIndex(p);
				if (_comic.pageWithId(page.getPageId()) == null) continue;
				for (int s = 0; s < page.sceneCount(); s++) {
					for (int k = 0; k < page.sceneAtIndex(s).shotCount(); k++) {
						_shots.add(new int[] {p, s, k});
					}
				}
			}
		}
		_shotIndex = 0;
		_to = null;
		invalidate();
		return !_shots.isEmpty();
	}

	public void setReadingSpeed(int readingSpeed) {
		if (readingSpeed > 0) _readingSpeed = readingSpeed;
	}

	public void setAnimatePageSwap(boolean animate) {
		_animatePageSwap = animate;
	}

	public void setExplorationEnabled(boolean exploration) {
		_exploration = exploration;
	}

	/** Runs when the reader goes on from the last shot. */
	public void setOnEndListener(Runnable onEnd) {
		_onEnd = onEnd;
	}

	public int getShotCount() {
		return _shots.size();
	}

	public AFAvePage getCurrentPage() {
		return _shots.isEmpty() ? null : _cinematic.pageAtIndex(_shots.get(_shotIndex)[0]);
	}

	public void next() {
		if (_shotIndex + 1 < _shots.size()) {
			goToShot(_shotIndex + 1);
		} else if (_onEnd != null) {
			removeCallbacks(_autoNext);
			_onEnd.run();
		}
	}

	public void previous() {
		if (_shotIndex > 0) goToShot(_shotIndex - 1);
	}

	public void goToShot(int index) {
		if (index < 0 || index >= _shots.size()) return;
		boolean samePage = _shots.get(index)[0] == _shots.get(_shotIndex)[0];
		_shotIndex = index;
		_overview = false;
		moveCamera(samePage || _animatePageSwap);
	}

	/** Shows the whole page of the current shot, or goes back to the shot. */
	public void showOverview(boolean overview) {
		_overview = overview;
		moveCamera(true);
	}

	private void tap(float x, float y) {
		if (_overview) {
			AFAvePage page = getCurrentPage();
			AFAvePageReference ref = _comic.pageWithId(page.getPageId());
			AFAveCamCoord cam = currentCamera(SystemClock.uptimeMillis());
			float scale = getHeight() / (2 * -cam.z);
			float px = cam.x + (x - getWidth() / 2f) / scale;
			float py = cam.y + (y - getHeight() / 2f) / scale;
			int[] sceneShot = page.getSceneShotIndexForPoint(px / ref.getPageSize().getWidth(),
					py / ref.getPageSize().getHeight());
			int pageIndex = _shots.get(_shotIndex)[0];
			for (int i = 0; i < _shots.size() && sceneShot[0] >= 0; i++) {
				int[] shot = _shots.get(i);
				if (shot[0] == pageIndex && shot[1] == sceneShot[0] && shot[2] == Math.max(sceneShot[1], 0)) {
					goToShot(i);
					return;
				}
			}
		} else if (x >= getWidth() / 2f) {
			next();
		} else {
			previous();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return _gestures.onTouchEvent(event);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		AFAveDevice.setScreenWidth(w);
		AFAveDevice.setScreenHeight(h);
		moveCamera(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(_autoNext);
		super.onDetachedFromWindow();
	}

	/** Sends the camera to the current shot (or page), from where it is now. */
	private void moveCamera(boolean animate) {
		removeCallbacks(_autoNext);
		if (_shots.isEmpty() || getWidth() == 0 || getHeight() == 0) return;
		long now = SystemClock.uptimeMillis();
		AFAveCamCoord from = _to == null ? null : currentCamera(now);
		int[] index = _shots.get(_shotIndex);
		AFAvePage page = _cinematic.pageAtIndex(index[0]);
		AFAvePageReference ref = _comic.pageWithId(page.getPageId());
		float pageWidth = ref.getPageSize().getWidth();
		float pageHeight = ref.getPageSize().getHeight();
		AFAveScene scene = page.sceneAtIndex(index[1]);
		AFAveSceneShot shot = scene.shots().get(index[2]);
		if (_overview) {
			float half = Math.max(pageHeight, pageWidth * AFAveDevice.screenRatio) / 2;
			_to = new AFAveCamCoord(pageWidth / 2, pageHeight / 2, -half);
		} else {
			// the shot's camera is given from its scene's corner
			RectF sceneRect = scene.getSceneRect();
			AFAveCamCoord cam = shot.getCamCoord(sceneRect, ref);
			_to = new AFAveCamCoord(sceneRect.left * pageWidth - cam.x, sceneRect.top * pageHeight - cam.y, cam.z);
		}
		_from = animate && from != null ? from : _to;
		_moveShot = shot;
		_moveStart = now;
		if (!_overview && shot.getTransitionType() != AveGlobalConstants.AveSceneShotWait) {
			long moving = (long) Math.max(shot.getMoveTime(), shot.getZoomTime());
			postDelayed(_autoNext, moving + (long) (shot.getWaitTime() * _readingSpeed / NORMAL_READING_SPEED));
		}
		invalidate();
	}

	/** The camera at a given time of the move, with the move and zoom easings of the shot. */
	private AFAveCamCoord currentCamera(long now) {
		float elapsed = now - _moveStart;
		float moveTime = _moveShot.getMoveTime();
		float zoomTime = _moveShot.getZoomTime();
		Easing move = easing(_moveShot.getMoveEasing());
		Easing zoom = easing(_moveShot.getZoomEasing());
		float x = _to.x, y = _to.y, z = _to.z;
		if (elapsed < moveTime) {
			x = move.ease(elapsed, _from.x, _to.x - _from.x, moveTime);
			y = move.ease(elapsed, _from.y, _to.y - _from.y, moveTime);
		}
		if (elapsed < zoomTime) {
			z = zoom.ease(elapsed, _from.z, _to.z - _from.z, zoomTime);
		}
		return new AFAveCamCoord(x, y, z);
	}

	private boolean isMoving(long now) {
		return now - _moveStart < Math.max(_moveShot.getMoveTime(), _moveShot.getZoomTime());
	}

	/** Easing of a shot: 2 ease in, 3 ease out, 4 ease in and out; linear otherwise. */
	static Easing easing(int code) {
		switch (code) {
			case 2: return Easing.QUADRATIC_IN;
			case 3: return Easing.QUADRATIC_OUT;
			case 4: return Easing.QUADRATIC_IN_OUT;
			default: return Easing.LINEAR;
		}
	}

	/** An image of the comic folder; null when it can't be read. */
	public static Bitmap decodeImage(String folder, String fileName) {
		InputStream in = null;
		try {
			in = new FileInputStream(new File(folder, fileName));
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/** An image of the comic folder, kept while its page shows. */
	private Bitmap image(String fileName) {
		if (fileName == null) return null;
		if (!_images.containsKey(fileName)) _images.put(fileName, decodeImage(_folder, fileName));
		return _images.get(fileName);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		AFAvePage page = getCurrentPage();
		if (page == null || _to == null) {
			canvas.drawColor(Color.BLACK);
			return;
		}
		AFAvePageReference ref = _comic.pageWithId(page.getPageId());
		canvas.drawColor(toColor(ref.getBackgroundColor()));

		long now = SystemClock.uptimeMillis();
		AFAveCamCoord cam = currentCamera(now);
		float pageWidth = ref.getPageSize().getWidth();
		float pageHeight = ref.getPageSize().getHeight();
		float scale = getHeight() / (2 * -cam.z);
		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.scale(scale, scale);
		canvas.translate(-cam.x, -cam.y);

		RectF pageRect = new RectF(0, 0, pageWidth, pageHeight);
		if (!page.getPageId().equals(_imagesPage)) {
			_imagesPage = page.getPageId();
			_images.clear();
		}
		Bitmap bitmap = image(ref.getFileName());
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, pageRect, _paint);
		}
		for (int s = 0; s < page.sceneCount(); s++) {
			AFAveScene scene = page.sceneAtIndex(s);
			RectF sceneRect = toPage(scene.getSceneRect(), pageRect);
			for (AFAveSceneShot shot : scene.shots()) {
				RectF shotRect = toPage(shot.getShotRect(), sceneRect);
				if (shot instanceof AFAveTextShot) {
					drawText(canvas, (AFAveTextShot) shot, shotRect);
				} else if (shot instanceof AFAveImageShot) {
					Bitmap image = image(((AFAveImageShot) shot).getImagePath());
					if (image != null) canvas.drawBitmap(image, null, shotRect, _paint);
				}
			}
		}
		canvas.restore();
		if (isMoving(now)) postInvalidateOnAnimation();
	}

	private void drawText(Canvas canvas, AFAveTextShot shot, RectF rect) {
		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(toColor(hexaTofloatColor(shot.getBackgroundColor())));
		canvas.drawRect(rect, _paint);
		_paint.setColor(Color.BLACK);
		_paint.setTextSize(rect.height() / 3);
		canvas.drawText(shot.getText(), rect.left + rect.height() / 6, rect.centerY() + rect.height() / 9, _paint);
	}

	/** A rectangle given in 0..1 units of its parent, in the parent's units. */
	private static RectF toPage(RectF relative, RectF parent) {
		return new RectF(parent.left + relative.left * parent.width(), parent.top + relative.top * parent.height(),
				parent.left + relative.right * parent.width(), parent.top + relative.bottom * parent.height());
	}

	private static int toColor(float[] rgb) {
		if (rgb == null) return Color.WHITE;
		return Color.rgb((int) (rgb[0] * 255), (int) (rgb[1] * 255), (int) (rgb[2] * 255));
	}
}
