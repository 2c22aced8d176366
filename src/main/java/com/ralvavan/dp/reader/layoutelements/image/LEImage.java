package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.image.tile.TileLoader;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.LECheckbox;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionBindImageToCheckbox;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.concurrent.Future;

/**
 * Picture of a page. The file of the description is decoded in the background on preload and
 * dropped on unload; a bitmap can also be set directly. A quiz check box can bind it to one of its
 * answers: it then shows the check or uncheck image, and a tap toggles the answer.
 */
public class LEImage extends LayoutElement<LEImageDescription> implements AveActionListener {

	private static final int MAX_SIZE = 2048;

	private final ImageView _imageView;
	private Bitmap _bitmap;
	private Future<?> _loading;
	private int _loadGeneration;
	private final LayoutElementEventWellListener<LEImage> _eventWell;
	private AveActionBindImageToCheckbox _checkboxAction;
	private LEElementQuizz _checkbox;

	public LEImage(Context context) {
		super(context);
		_imageView = new ImageView(context);
		_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(_imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		_eventWell = new LayoutElementEventWellListener<LEImage>(this) {
			@Override
			public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point position) {
				boolean handled = super.beginGesture(type, direction, position);
				if (handled && type == GestureType.SingleTapUp && _checkboxAction != null) {
					toggleCheck();
				}
				return handled;
			}

			@Override
			public boolean isHandledScroll(GestureType type, GestureDirection direction) {
				return false;
			}
		};
	}

	/**
	 * The first bind action of a check box binds the image to its answer; the check box sends the
	 * same action again to toggle the answer.
	 */
	@Override
	public void onAveActionHappened(View sender, AveActionDescription action) {
		if (!(action instanceof AveActionBindImageToCheckbox)) {
			return;
		}
		if (_checkboxAction == action) {
			toggleCheck();
		} else if (sender instanceof LEElementQuizz) {
			_checkboxAction = (AveActionBindImageToCheckbox) action;
			_checkbox = (LEElementQuizz) sender;
			setImageBitmap(null);
		}
	}

	/**
	 * Toggles the bound answer and tells the check box, unless the check box made the change
	 * itself (updated) or keeps the answer checked.
	 */
	private void toggleCheck() {
		if (_checkboxAction.isStopEdition()) {
			return;
		}
		LECheckbox checkbox = (LECheckbox) _checkbox.getElementQuiz();
		boolean check = !_checkboxAction.isCheck();
		boolean updated = _checkboxAction.isUpdated();
		if (!updated && !check && !checkbox.canBeUncheck(_checkboxAction.getContentID())) {
			return;
		}
		_checkboxAction.setIsUpdated(false);
		_checkboxAction.setCheck(check);
		setImageBitmap(null);
		if (!updated) {
			checkbox.updateCheck(_checkboxAction.getContentID(), check);
		}
	}

	/** A bound answer image shows its check box's state instead of its own picture. */
	public void setImageBitmap(Bitmap bitmap) {
		if (_checkboxAction != null)
			bitmap = _checkboxAction.isCheck() ? _checkboxAction.getCheckImage() : _checkboxAction.getUncheckImage();
		_bitmap = bitmap;
		_imageView.setImageBitmap(bitmap);
	}

	/**
	 * Fades the element to the given visibility in the given time (0: at once).
	 */
	public void setVisibilityWithAnimation(final int visibility, int duration) {
		stopVisibilityAnimation();
		AlphaAnimation fade = visibility == View.VISIBLE ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		fade.setDuration(duration);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(visibility);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		startAnimation(fade);
	}

	public void stopVisibilityAnimation() {
		Animation animation = getAnimation();
		if (animation != null) {
			animation.setAnimationListener(null);
			clearAnimation();
		}
	}

	@Override
	public void onPreload() {
		if (_layoutElementDescription == null || _layoutElementDescription.getFileSource() == null) {
			setLoadContentState(Status.LoadState.Loaded);
			return;
		}
		setLoadContentState(Status.LoadState.Loading);
		final int generation = ++_loadGeneration;
		_loading = TileLoader.getInstance().load(_layoutElementDescription.getFileSource().getAbsoluteFilePath(),
				MAX_SIZE, new TileLoader.Listener() {
					@Override
					public void onBitmapLoaded(String path, Bitmap bitmap) {
						if (generation != _loadGeneration) {
							return;
						}
						_loading = null;
						setImageBitmap(bitmap);
						setLoadContentState(bitmap != null ? Status.LoadState.Loaded : Status.LoadState.Error);
					}
				});
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
		_loadGeneration++;
		if (_loading != null) {
			_loading.cancel(true);
			_loading = null;
		}
		if (_layoutElementDescription != null && _layoutElementDescription.getFileSource() != null) {
			setImageBitmap(null);
			setLoadContentState(Status.LoadState.NotLoaded);
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	protected long onComputeMemorySize() {
		return _bitmap == null ? 0 : _bitmap.getRowBytes() * (long) _bitmap.getHeight();
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventWell;
	}
}
