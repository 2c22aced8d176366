/*
 * A LinearLayout bar of image buttons, each of which saves or shares a picture supplied by a
 * listener. Next to its children it keeps _viewKeys, a list of string keys in the same positions,
 * so that a child can be removed by DefaultButtonType or by key. Each add and remove override
 * updates that list together with the children. On click, a ShareButton disables itself, asks the
 * listener for a file on a new thread, and hands the file, body, subject and URL to a DefaultShare
 * set up for its type, or shows a toast when saving. It then re-enables itself on the UI thread.
 */
package com.ralvavan.utils.share.clipping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.R;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.IShare;
import com.ralvavan.utils.share.ShareServiceFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class ClippingMenuBarLayout extends LinearLayout {

	/**
	 * ShareButton calls these methods from a worker thread, not the UI thread.
	 */
	public interface OnShareButtonListener {

		/**
		 * 
		 * Called before launching the share service, for every button except
		 * DefaultButtonType.TYPE_SAVE_FILE
		 * 
		 * @param buttonType current button clicked
		 * @return the body
		 */
		String getShareBody(DefaultButtonType buttonType);

		/**
		 * 
		 * Prepares the resource and returns the file
		 * 
		 * @param buttonType current button clicked
		 * @return the file to share
		 */
		File onTakePicture(DefaultButtonType buttonType);

		/**
		 * 
		 * Called before launching the share service, for every button except
		 * DefaultButtonType.TYPE_SAVE_FILE
		 * 
		 * @param buttonType current button clicked
		 * @return the link
		 */
		String getShareURL(DefaultButtonType buttonType);

		/**
		 * 
		 * Called before launching the share service, for every button except
		 * DefaultButtonType.TYPE_SAVE_FILE
		 * 
		 * @param buttonType current button clicked
		 * @return the subject
		 */
		String getShareSubject(DefaultButtonType buttonType);
	}

	public enum DefaultButtonType {
		TYPE_SHARE_FACEBOOK, TYPE_SHARE_TWITTER, TYPE_SHARE_MAIL, TYPE_SAVE_FILE, TYPE_SHARE_ALL;

        /**
         * Returns a drawable id, corresponding to the the button icon,
         * @param type given type of button
         * @return the button icon
         */
		public static int getDefaultIconeRessource(DefaultButtonType type) {
			// Each of the five constants maps to its own drawable; ShareButton's constructor
			// treats -1 as a request for this default.
			int result = -1;
			switch (type) {
			case TYPE_SAVE_FILE:
				result = R.drawable.afau_clipping_save_button;
				break;
			case TYPE_SHARE_FACEBOOK:
				result = R.drawable.afau_clipping_share_facebook_button;
				break;
			case TYPE_SHARE_TWITTER:
				result = R.drawable.afau_clipping_share_twitter_button;
				break;
			case TYPE_SHARE_MAIL:
				result = R.drawable.afau_clipping_share_mail_button;
				break;
			case TYPE_SHARE_ALL:
				result = R.drawable.abc_ic_menu_share_mtrl_alpha;
				break;

			default:
				break;
			}

			return result;
		}
	}
	
	/**
	 * An ImageView that holds its type, its share target and the listener that is asked for
	 * content when it is clicked.
	 */
	class ShareButton extends ImageView {
		DefaultButtonType _service;
		IShare _share;
		OnShareButtonListener _listener;

		/**
		 * A ressourceId of -1 selects the default icon of the button type.
		 * @param context
		 * @param ressourceId
		 * @param par
		 * @param listener
		 */
		public ShareButton(final Context context, int ressourceId, final DefaultButtonType par, final OnShareButtonListener listener) {
			super(context);
			// -1 is the sentinel that selects the type's default icon.
			if(ressourceId == -1){
				ressourceId = DefaultButtonType.getDefaultIconeRessource(par);
			}
			_listener = listener;
			_service = par;
			setImageResource(ressourceId);
			initializeIShare(par);
			setLayoutParams(createLayoutParams());
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {

					// With a null listener a click does nothing, and the button stays enabled.
					if (_listener != null) {
						ShareButton.this.setEnabled(false); // Disable current btn
						// File preparation and the share call run on a new thread, so they do not
						// block the UI thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								File f = _listener.onTakePicture(_service);
								// Share types with a file post it. TYPE_SAVE_FILE with a file only
								// shows a toast. A null file shares nothing but still reaches the
								// re-enable below.
								if (f != null && DefaultButtonType.TYPE_SAVE_FILE != _service && _share != null) {
									Uri path = Uri.fromFile(f);
									String body = _listener.getShareBody(_service);
									String sharesubject = _listener.getShareSubject(_service);
									String sharelink = _listener.getShareURL(_service);
									_share.post(body, sharesubject, sharelink, path, null);
								} else if (f != null && DefaultButtonType.TYPE_SAVE_FILE == _service) {
									// View.post moves the Toast onto the UI thread.
									post(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(getContext(), R.string.afau_clipping_saved, Toast.LENGTH_SHORT).show();
										}
									});
								}
								// Re-enabling is posted to the UI thread, because setEnabled
								// changes the view.
								post(new Runnable() {
									
									@Override
									public void run() {
										ShareButton.this.setEnabled(true); // Re-enable current btn
									}
								});								
							}
						}).start();
					}
				}
			});

		}

		protected LayoutParams createLayoutParams() {
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Adds a 15dp margin, converted to pixels, on the left and right.
			layoutParams.setMargins(Pixels.convertDipsToPixels(15), 0,
					Pixels.convertDipsToPixels(15), 0);

			return layoutParams;
		}

		protected void initializeIShare(final DefaultButtonType buttonType) {

			// The cast requires the button's context to be an Activity. TYPE_SAVE_FILE drops the
			// share object, and TYPE_SHARE_ALL keeps a DefaultShare with no service added.
			_share = new DefaultShare((Activity) getContext());
			switch (buttonType) {
			case TYPE_SAVE_FILE:
				_share = null;
				break;
			case TYPE_SHARE_FACEBOOK:
				((DefaultShare) _share)
						.addShareService(ShareServiceFactory.ShareServiceEnum.FACEBOOK);
				break;
			case TYPE_SHARE_TWITTER:
				((DefaultShare) _share)
						.addShareService(ShareServiceFactory.ShareServiceEnum.TWITTER);
				break;
			case TYPE_SHARE_MAIL:
				((DefaultShare) _share).addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Entry i holds the key of child i.
	 */
	List<String> _viewKeys = new LinkedList<String>();

	/**
	 * The view tag id under which each child's key string is stored.
	 */
	public static final int SHAREVIEW_TAG_KEY = R.id.afau_clipping_menubar_element_tag;
	public OnShareButtonListener _shareButtonsListener;

	public ClippingMenuBarLayout(final Context context,
			final OnShareButtonListener listener) {
		this(context);
		_shareButtonsListener = listener;
	}

	public ClippingMenuBarLayout(final Context context) {
		super(context);
	}

	public ClippingMenuBarLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public ClippingMenuBarLayout(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addView(final View child, int index,
            final ViewGroup.LayoutParams params) {
		// ViewGroup's other addView overloads pass through this one, so the key is read from each
		// child's tag.
		addView(child, index, params, (String)child.getTag(SHAREVIEW_TAG_KEY));
	}

	public void addView(final View child, int index,
			final ViewGroup.LayoutParams params, String id) {
		super.addView(child, index, params);
		// With no tag, the key is the index followed by the view id. For example, index 2 and id 7
		// give "27", and index -1 with no id gives "-1-1". Keys can repeat, and lookups then find
		// the first match.
		String key = id == null ? "" + index + child.getId() : id;
		// Keys are kept in the same order as the children
		if (index < 0) {
			_viewKeys.add(key);
		} else {
			_viewKeys.add(index, key);
		}
	}

	@Override
	public void removeViewAt(final int index) {
		super.removeViewAt(index);
		_viewKeys.remove(index);
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
		_viewKeys.clear();
	}

	@Override
	public void removeView(final View view) {
		// The index is taken before super removes the view, because afterwards indexOfChild
		// returns -1.
		_viewKeys.remove(indexOfChild(view));
		super.removeView(view);
	}

	@Override
	public void removeViews(final int start, final int count) {

		// Removes at start each time because the list shifts left. The loop stops at the child
		// count, so a count past the end removes only the keys that exist. For start 1 and count 2
		// with 4 children, it removes the keys at 1 twice.
		for (int i = start; i >= 0 && i < start + count && i < getChildCount(); i++) {
			_viewKeys.remove(start);
		}
		super.removeViews(start, count);
	}

	@Override
	public void removeAllViewsInLayout() {
		super.removeAllViewsInLayout();
		_viewKeys.clear();
	}

	@Override
	public void removeViewInLayout(final View view) {

		// Looked up before the removal for the same reason as in removeView.
		_viewKeys.remove(indexOfChild(view));
		super.removeViewInLayout(view);
	}

	@Override
	public void removeViewsInLayout(final int start, final int count) {
		// Same bounded shifting removal as in removeViews.
		for (int i = start; i >= 0 && i < start + count && i < getChildCount(); i++) {
			_viewKeys.remove(start);
		}
		super.removeViewsInLayout(start, count);
	}

	/**
	 * Removes the first child tagged with this type's name and does nothing if there is none.
	 */
	public void removeView(final DefaultButtonType element) {
		if (_viewKeys.contains(element.name())) {
			int index = _viewKeys.indexOf(element.name());
			removeViewAt(index);
		}
	}

	public void removeViewByKey(final String key) {
		if (_viewKeys.contains(key)) {
			int index = _viewKeys.indexOf(key);
			removeViewAt(index);
		}
	}

	/**
	 * -1 selects the type's default icon.
	 */
	public void addView(final DefaultButtonType element) {
		addView(element, -1);
	}

	public void addViewAtPosition(final DefaultButtonType element,
								  final int position) {
		addView(element, -1, position);

	}

	public void addView(final DefaultButtonType element,
			int ressourceId) {
		// The bar listener is copied into the button now; a later setShareButtonsListener call
		// leaves existing buttons unchanged.
		ShareButton shareview = new ShareButton(getContext(), ressourceId,
				element, _shareButtonsListener);
		shareview.setTag(SHAREVIEW_TAG_KEY, element.name());
		// Routes through the addView override, so the tag set above becomes the key.
		addView(shareview);
	}

	public void addView(final DefaultButtonType element,
			  int ressourceId, final int position) {
		ShareButton shareview = new ShareButton(getContext(), ressourceId,
				element, _shareButtonsListener);
		shareview.setTag(SHAREVIEW_TAG_KEY, element.name());
		// position is used as the child index, and -1 appends.
		addView(shareview, position);
	}

	public void addView(final DefaultButtonType element,
			final OnShareButtonListener listener) {
		addView(element, -1, listener);
	}

	public void addViewAtPosition(final DefaultButtonType element, final int position, final OnShareButtonListener listener) {
		addView(element, -1, position, listener);
	}

	public void addView(final DefaultButtonType element, int ressourceId,
			final OnShareButtonListener listener) {

		// The listener given here replaces the bar-wide one for this button.
		ShareButton shareview = new ShareButton(getContext(), ressourceId,
				element, listener);
		shareview.setTag(SHAREVIEW_TAG_KEY, element.name());
		addView(shareview);
	}

	public void addView(final DefaultButtonType element, int ressourceId, final int position,
			final OnShareButtonListener listener) {

		ShareButton shareview = new ShareButton(getContext(), ressourceId,
				element, listener);
		shareview.setTag(SHAREVIEW_TAG_KEY, element.name());
		addView(shareview, position);
	}

	/**
	 * Lets any view be added under a chosen key, which removeViewByKey can later use.
	 */
	public void addView(final View view, final String key) {

		view.setTag(SHAREVIEW_TAG_KEY, key);
		addView(view);
	}

	public OnShareButtonListener getShareButtonsListener() {
		return _shareButtonsListener;
	}

	public void setShareButtonsListener(
			final OnShareButtonListener shareButtonsListener) {
		_shareButtonsListener = shareButtonsListener;
	}
	
	/**
	 * Adds five buttons in this order: save, mail, Facebook, Twitter and share-all. Each uses its
	 * default icon and the given listener and is keyed by its type name.
	 */
	public static ClippingMenuBarLayout createDefaultMenuBar(Context context, OnShareButtonListener listener) {
		ClippingMenuBarLayout layout = new ClippingMenuBarLayout(context);
		layout.setShareButtonsListener(listener);
		layout.addView(DefaultButtonType.TYPE_SAVE_FILE);
		layout.addView(DefaultButtonType.TYPE_SHARE_MAIL);
		layout.addView(DefaultButtonType.TYPE_SHARE_FACEBOOK);
		layout.addView(DefaultButtonType.TYPE_SHARE_TWITTER);
		layout.addView(DefaultButtonType.TYPE_SHARE_ALL);
		return layout;
	}

}
