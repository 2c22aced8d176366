/*
 * Shared base for quiz element descriptions. Answers are kept in insertion order with a correct
 * flag, and scores per answer are kept in a second map. A score key is stored against the answer
 * most recently passed to addAnswer, so each answer's score must be sent after that answer is
 * added. The score bounds are computed from these maps on each call.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class LEParentQuizDescription implements ILEElementQuizDescription {

	protected String _elementType;
	protected Map<String, Boolean> _answers; // <answer, is correct>
	protected Map<String, Double> _scores;
	protected double _minScore;
	protected double _maxScore;

	/**
	 * Before any addAnswer call this is null, so an early score is stored under a null key.
	 */
	private String _tmpValue;

	public LEParentQuizDescription(String elementType) {
		_elementType = elementType;
		_answers = new LinkedHashMap<>();
		_scores = new LinkedHashMap<>();
		_minScore = 0.0;
		_maxScore = 0.0;
	}

	@Override
	public void updateValue(String valueType, String value) {
		if (valueType.equalsIgnoreCase("typeId")) {
			_elementType = value;
		} else if (valueType.equalsIgnoreCase("score")) {
			if (!TextUtils.isEmpty(value)) {
				_scores.put(_tmpValue, Double.valueOf(value));
			}
		}
	}

	@Override
	public void addAnswer(String answer, boolean isGoodAnswer) {
		_tmpValue = answer;
		_answers.put(answer, isGoodAnswer);
	}

	@Override
	public void removeAnswer(String answer) {
		// Both maps lose the answer, so a removed answer no longer counts toward either score
		// bound.
		_scores.remove(answer);
		_answers.remove(answer);
	}

	@Override
	public List<String> getCorrectAnswer() {
		List<String> result = new ArrayList<>();
		for (String currentAnswer : _answers.keySet()) {
			if (_answers.get(currentAnswer)) {
				result.add(currentAnswer);
			}
		}
		return result;
	}

	@Override
	public boolean isCorrectAnswer(String answer) {
		// Answers that were never added count as wrong.
		return _answers.containsKey(answer) ? _answers.get(answer) : false;
	}

	@Override
	public List<String> getChoices() {
		// Returns a copy in insertion order, so editing it does not change the answers.
		return new LinkedList<>(_answers.keySet());
	}

	@Override
	public void setElementType(String elementType) {
		_elementType = elementType;
	}

	@Override
	public String getElementType() {
		return _elementType;
	}

	@Override
	public Map<String, Double> getScores() {
		return _scores;
	}

	@Override
	public double getMaxScore() {
		// Starting at 0 means an empty or all-negative map gives 0; scores 2 and 5 give 5.
		double maxScore = 0;
		for (Double currentScore : _scores.values()) {
			maxScore = Math.max(maxScore, currentScore);
		}
		return maxScore;
	}

	@Override
	public double getMinScore() {
		double minScore = 0;
		// Sums only the negative scores of wrong answers. With A=2 correct and B=-1, C=-3 and D=4
		// wrong, the result is -4.
		for (Map.Entry<String, Double> score : _scores.entrySet()) {
			final List<String> correctAnswers = getCorrectAnswer();
			if (!correctAnswers.contains(score.getKey())) {
				minScore += Math.min(0, score.getValue());
			}
		}
		return minScore;
	}
}
