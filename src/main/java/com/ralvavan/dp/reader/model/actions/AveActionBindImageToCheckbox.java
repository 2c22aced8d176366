/*
 * Carries the data of a quiz checkbox bound to an image: the answer, its score, the checked,
 * updated and stop-edition flags, and the two bitmaps to show. The reader fills these fields
 * through the setters.
 */
package com.ralvavan.dp.reader.model.actions;

import android.graphics.Bitmap;

/**
 * Binds an image element to a quiz checkbox answer: clicking the image checks or unchecks the
 * answer, and the image shows the check or uncheck bitmap.
 */
public class AveActionBindImageToCheckbox extends AveActionDescription
{
	private static final long serialVersionUID = 1L;

	private String _checkboxId;
	private boolean _check;
	private String _answer;
	private Double _score;
	private boolean _isUpdated;
	private boolean _stopEdition;
	/**
	 * Transient, so both bitmaps are null after deserialization and have to be set again.
	 */
	private transient Bitmap _checkImage;
	private transient Bitmap _uncheckImage;

	public String getContentID()
	{
		// Returns the content id kept by the base class, the same value as getContentId.
		return _contentId;
	}

	public void setCheckboxId(String checkboxId)
	{
		_checkboxId = checkboxId;
	}

	public boolean isCheck()
	{
		return _check;
	}

	public void setCheck(boolean check)
	{
		_check = check;
	}

	/**
	 * Sets whether the answer starts checked.
	 */
	public void setHasToBeChecked(boolean hasToBeChecked)
	{
		// Writes the same field as setCheck, so the later of the two calls wins.
		_check = hasToBeChecked;
	}

	public String getAnswer()
	{
		return _answer;
	}

	public void setAnswer(String answer)
	{
		_answer = answer;
	}

	public Double getScore()
	{
		return _score;
	}

	public void setScore(Double score)
	{
		_score = score;
	}

	public boolean isUpdated()
	{
		return _isUpdated;
	}

	public void setIsUpdated(boolean isUpdated)
	{
		_isUpdated = isUpdated;
	}

	public boolean isStopEdition()
	{
		return _stopEdition;
	}

	public void setStopEdition(boolean stopEdition)
	{
		_stopEdition = stopEdition;
	}

	public Bitmap getCheckImage()
	{
		return _checkImage;
	}

	public void setCheckImage(Bitmap checkImage)
	{
		_checkImage = checkImage;
	}

	public Bitmap getUncheckImage()
	{
		return _uncheckImage;
	}

	public void setUncheckImage(Bitmap uncheckImage)
	{
		_uncheckImage = uncheckImage;
	}
}
