/*
 * Holds a checkbox quiz element's settings, which arrive as key and value pairs through
 * updateValue after the parent has handled the shared keys, and reports the best score that can be
 * reached. A checkImage or uncheckImage key sets a mode flag that decides which image path the
 * next path key fills, so each mode key must arrive before its path.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import java.util.List;
import java.util.Map;

public class LECheckboxDescription extends LEParentQuizDescription {

	private boolean _isCheckImage;
	private String _checkImagePath;
	private String _uncheckImagePath;
	private boolean _oneAnswerOnly = false;

	public LECheckboxDescription(String elementType) {
		super(elementType);
	}

	@Override
	public void updateValue(String valueType, String value) {
		super.updateValue(valueType, value);

		if (valueType.equals("oneAnswerOnly")) {
			// Only 1 turns the flag on, and later values never turn it off.
			if (Integer.parseInt(value) == 1)
				_oneAnswerOnly = true;
		} else if (valueType.equals("checkImage") || valueType.equals("uncheckImage")) {
			// The value picks the target, not which of the two keys arrived: 0 sends the next path
			// to the uncheck image, and any other number sends it to the check image.
			if (Integer.parseInt(value) == 0)
				_isCheckImage = false;
			else
				_isCheckImage = true;
		} else if (valueType.equals("path")) {
			if (_isCheckImage)
				_checkImagePath = value;
			else
				_uncheckImagePath = value;
		}
	}

	@Override
	public double getMaxScore() {
		double maxScore = 0;
		// Adds the positive scores of the correct answers. With A=2 and B=-1 correct and C=3
		// wrong, the result is 2.
		for (Map.Entry<String, Double> score : _scores.entrySet()) {
			final List<String> correctAnswers = getCorrectAnswer();
			if (correctAnswers.contains(score.getKey())) {
				maxScore += Math.max(0, score.getValue());
			}
		}
		return maxScore;
	}

	@Override
	public String getDefaultText() {
		return null;
	}

	public String getCheckImagePath() {
		return _checkImagePath;
	}

	public String getUncheckImagePath() {
		return _uncheckImagePath;
	}

	public boolean getOneAnswerOnly(){
		return _oneAnswerOnly;
	}
}
