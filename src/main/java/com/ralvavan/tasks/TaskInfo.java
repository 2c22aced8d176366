/*
 * Holds the texts, icons and click intents that the notification views use to describe one task in
 * each of its states: progressing, success, cancel and exception. Values arrive through a
 * constructor or through the grouped setters (setImages, setProgressing, setSuccess, setCancel,
 * setException), and getters read them back; the object does no work with them itself.
 * TaskNotifView and TasksManagerNotifView look up an instance in a task's tag map under the key
 * TaskInfo.class.getName() and read titles, texts, icons and intents from it when they build
 * notifications.
 */
package com.ralvavan.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class TaskInfo {

	/**
	 * Drawable resource id for the notification icon; the no-argument constructor sets it to -1.
	 * TaskNotifView passes it to NotificationStackWrapper, and TasksManagerNotifView uses it as
	 * the small icon of the progress notification.
	 */
	private int _iconResource;
	/**
	 * Large icon shown beside the notification text; null is allowed and is passed as is to
	 * setLargeIcon.
	 */
	private Bitmap _iconBitmap;
	/**
	 * Stored alongside the bitmap and returned by getIconBitmapUri.
	 */
	private Uri _iconBitmapUri;
	/**
	 * Only setSuccess sets the three stacked success values; no constructor touches them, so they
	 * stay null until it is called. TaskNotifView reads the stacked text and summary when it posts
	 * completed, cancelled and failed notifications.
	 */
	private String _stackedTitleSuccess;
	private String _stackedTextSuccess;
	private String _stackedSummarySuccess;

	/**
	 * Title and text shown while the task runs; TasksManagerNotifView joins them as title, a
	 * space, the text, then the ellipsis text.
	 */
	private String _titleForTask;
	private String _txtForTask;

	/**
	 * TaskNotifView posts a completed notification only when both the success title and text are
	 * non-empty.
	 */
	private String _titleForSuccess;
	private String _txtForSuccess;

	/**
	 * The cancelled notification likewise needs both cancel title and text to be non-empty.
	 */
	private String _titleForCancel;
	private String _txtForCancel;
	/**
	 * setErrorMessage in TaskNotifView uses these exception texts without checking whether they
	 * are empty.
	 */
	private String _titleForException;
	private String _txtForException;

	/**
	 * Click intents for each state; any may be null. A null progressing intent makes
	 * TasksManagerNotifView keep its own default content intent.
	 */
	private Intent _intentProgressing;
	private Intent _intentCompleted;
	private Intent _intentCancelled;
	private Intent _intentException;

	/**
	 * Set only by the two constructors that take notifTag; otherwise it stays null.
	 */
	private String _notifTag;
	/**
	 * Suffix appended after the progress text; it defaults to "..." and is replaced by the
	 * txtForEllipse constructor argument or by setTextForEllipse.
	 */
	private String _txtForEllipse;
	/**
	 * Appended after the short time in the stacked title that TaskNotifView builds; for example, a
	 * time of 10:42 with the default " - " gives "10:42 - ".
	 */
	private String _stackedSeparator;
	/**
	 * Small status bar icon, set only by setImages, so it is 0 until that call.
	 */
	private int _smallIconResource;

	/**
	 * @return the _intentProgressing
	 */
	public Intent getIntentProgressing() {
		return _intentProgressing;
	}

	/**
	 * @return the _intentCompleted
	 */
	public Intent getIntentCompleted() {
		return _intentCompleted;
	}

	/**
	 * @return the _intentCancelled
	 */
	public Intent getIntentCancelled() {
		return _intentCancelled;
	}

	/**
	 * @param _intentCancelled
	 *            the _intentCancelled to set
	 */
	public void setIntentCancelled(Intent _intentCancelled) {
		this._intentCancelled = _intentCancelled;
	}

	/**
	 * @return the _intentException
	 */
	public Intent getIntentException() {
		return _intentException;
	}

	/**
	 * @param _intentException
	 *            the _intentException to set
	 */
	public void setIntentException(Intent _intentException) {
		this._intentException = _intentException;
	}

	/**
	 * @return the _titleForSuccess
	 */
	public String getTitleForSuccess() {
		return _titleForSuccess;
	}

	/**
	 * @return the _txtForSuccess
	 */
	public String getTextForSuccess() {
		return _txtForSuccess;
	}

	/**
	 * @return the _iconResource
	 */
	public int getIconResource() {
		return _iconResource;
	}

	/**
	 * @return the _titleForCancel
	 */
	public String getTitleForCancel() {
		return _titleForCancel;
	}

	/**
	 * @return the _txtForCancel
	 */
	public String getTextForCancel() {
		return _txtForCancel;
	}

	/**
	 * @return the _titleForTask
	 */
	public String getTitleForTask() {
		return _titleForTask;
	}

	/**
	 * @return the _txtForTask
	 */
	public String getTextForTask() {
		return _txtForTask;
	}

	/**
	 * @return the _titleForException
	 */
	public String getTitleForException() {
		return _titleForException;
	}

	/**
	 * @return the _txtForException
	 */
	public String getTextForException() {
		return _txtForException;
	}

	/**
	 * @return the _iconBitmap
	 */
	public Bitmap getIconBitmap() {
		return _iconBitmap;
	}

	/**
	 * @return the _iconBitmapUri
	 */
	public Uri getIconBitmapUri() {
		return _iconBitmapUri;
	}

	/**
	 * @return the _notifTag
	 */
	public String getNotifTag() {
		return _notifTag;
	}

	/**
	 * Builds an empty instance: icon -1, no bitmaps or intents, and empty strings. TaskNotifView's
	 * non-empty checks therefore skip completed and cancelled notifications until texts are set.
	 */
	public TaskInfo() {
		this(-1, null, null, null, null, null, null, "", "", "", "", "", "", "", "");
	}

	/**
	 * Assigns every argument and fixes the ellipsis to "..." and the separator to " - ". The tag,
	 * the stacked success values and the small icon keep their defaults.
	 */
	public TaskInfo(int icon, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled, Intent intentException, String
			titleForTask, String txtForTask, String titleForSuccess, String txtForSuccess, String titleForCancel, String txtForCancel, String titleForException, String txtForException) {
		this._intentProgressing = intentProgressing;
		this._intentCompleted = intentCompleted;
		this._intentCancelled = intentCancelled;
		this._intentException = intentException;

		this._iconResource = icon;
		this._iconBitmap = iconBitmap;
		this._iconBitmapUri = iconBitmapUri;

		this._titleForTask = titleForTask;
		this._txtForTask = txtForTask;

		this._titleForSuccess = titleForSuccess;
		this._txtForSuccess = txtForSuccess;

		this._titleForCancel = titleForCancel;
		this._txtForCancel = txtForCancel;

		this._titleForException = titleForException;
		this._txtForException = txtForException;

		this._txtForEllipse = "...";
		this._stackedSeparator = " - ";
	}	

	/**
	 * Delegates with null for the exception intent, leaving it to setException or
	 * setIntentException, then adds the notification tag.
	 */
	public TaskInfo(String notifTag, int icon, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled,
			String titleForTask, String txtForTask, String titleForSuccess, String txtForSuccess, String titleForCancel, String txtForCancel, String titleForException,
			String txtForException) {
		this(icon, iconBitmap, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled, null, titleForTask, txtForTask, titleForSuccess, txtForSuccess, titleForCancel,
				txtForCancel, titleForException, txtForException);
		this._notifTag = notifTag;
	}

	/**
	 * The delegated constructor first sets the ellipsis to "..."; the assignment below must come
	 * after it so the given ellipsis wins.
	 */
	public TaskInfo(String notifTag, int icon, Bitmap iconBitmap, Uri iconBitmapUri, Intent intentProgressing, Intent intentCompleted, Intent intentCancelled,
			String titleForTask, String txtForTask, String titleForSuccess, String txtForSuccess, String titleForCancel, String txtForCancel, String titleForException,
			String txtForException, String txtForEllipse) {
		this(icon, iconBitmap, iconBitmapUri, intentProgressing, intentCompleted, intentCancelled, null, titleForTask, txtForTask, titleForSuccess, txtForSuccess, titleForCancel,
				txtForCancel, titleForException, txtForException);
		this._notifTag = notifTag;
		this._txtForEllipse = txtForEllipse;
	}

	/**
	 * @param _intentCompleted
	 *            the _intentCompleted to set
	 */
	public void setIntentCompleted(Intent _intentCompleted) {
		this._intentCompleted = _intentCompleted;
	}

	/**
	 * @return the _txtForEllipse
	 */
	public String getTextForEllipse() {
		return _txtForEllipse;
	}

	/**
	 * @param _txtForEllipse
	 *            the _txtForEllipse to set
	 */
	public void setTextForEllipse(String _txtForEllipse) {
		this._txtForEllipse = _txtForEllipse;
	}

	/**
	 * @return the stackedTitleSuccess
	 */
	public String getStackedTitleSuccess() {
		return _stackedTitleSuccess;
	}

	/**
	 * @return the stackedTextSuccess
	 */
	public String getStackedTextSuccess() {
		return _stackedTextSuccess;
	}

	/**
	 * @return the stackedSummarySuccess
	 */
	public String getStackedSummarySuccess() {
		return _stackedSummarySuccess;
	}

	/**
	 * @return the stackedSeparator
	 */
	public String getStackedSeparator() {
		return _stackedSeparator;
	}

	/**
	 * @param stackedSeparator
	 *            the stackedSeparator to set
	 */
	public void setStackedSeparator(String stackedSeparator) {
		this._stackedSeparator = stackedSeparator;
	}

	/**
	 * @return the smallIconResource
	 */
	public int getSmallIconResource() {
		return _smallIconResource;
	}

	/**
	 * Replaces all image fields in one call, including the small icon, which no other member sets.
	 */
	public void setImages(int iconResource, Bitmap iconBitmap, Uri iconBitmapUri, int smallIconResource) {
		this._iconResource = iconResource;
		this._iconBitmap = iconBitmap;
		this._iconBitmapUri = iconBitmapUri;
		this._smallIconResource = smallIconResource;
	}

	/**
	 * Sets the running-state title, text and click intent together.
	 */
	public void setProgressing(String titleForTask, String txtForTask, Intent onClickIntent) {
		this._titleForTask = titleForTask;
		this._txtForTask = txtForTask;
		this._intentProgressing = onClickIntent;
	}

	/**
	 * Besides the main success texts and intent, sets the stacked values that TaskNotifView passes
	 * to NotificationStackWrapper.
	 */
	public void setSuccess(String titleForSuccess, String txtForSuccess, Intent onClickIntent, String stackedTitleSuccess, String stackedTextSuccess, String stackedSummarySuccess) {
		this._titleForSuccess = titleForSuccess;
		this._txtForSuccess = txtForSuccess;
		this._intentCompleted = onClickIntent;
		this._stackedTitleSuccess = stackedTitleSuccess;
		this._stackedTextSuccess = stackedTextSuccess;
		this._stackedSummarySuccess = stackedSummarySuccess;
	}

	public void setCancel(String titleForCancel, String txtForCancel, Intent onClickIntent) {
		this._titleForCancel = titleForCancel;
		this._txtForCancel = txtForCancel;
		this._intentCancelled = onClickIntent;
	}

	/**
	 * Delegates with a null intent, so any exception intent set earlier is dropped.
	 */
	public void setException(String titleForException, String txtForException) {
		setException(titleForException, txtForException, null);
	}

	public void setException(String titleForException, String txtForException, Intent intentException) {
		this._titleForException = titleForException;
		this._txtForException = txtForException;
		this._intentException = intentException;
	}
}
