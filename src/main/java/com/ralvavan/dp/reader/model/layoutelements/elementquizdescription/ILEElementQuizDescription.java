package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Answers of one quiz question, filled key by key while the document is read.
 */
public interface ILEElementQuizDescription extends Serializable
{
	void updateValue(String valueType, String value);

	void addAnswer(String answer, boolean isGoodAnswer);

	void removeAnswer(String answer);

	List<String> getCorrectAnswer();

	boolean isCorrectAnswer(String answer);

	List<String> getChoices();

	void setElementType(String elementType);

	String getElementType();

	Map<String, Double> getScores();

	double getMaxScore();

	double getMinScore();

	String getDefaultText();
}
