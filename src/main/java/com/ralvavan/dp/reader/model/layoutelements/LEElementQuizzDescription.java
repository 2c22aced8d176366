/*
 * Quiz question element whose answer logic lives in an ILEElementQuizDescription. The choice,
 * answer, score, default-text and type getters all forward to it, while the question, display name
 * and linked element ids are kept here.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.ILEElementQuizDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One question of a quiz: the question, the answers (checkbox, dropdown or free text description)
 * and the image elements bound to the answers.
 */
public class LEElementQuizzDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	private String _question;
	private String _displayName;
	/**
	 * Starts as an empty list, not null.
	 */
	private List<String> _layoutElementIds = new ArrayList<String>();
	/**
	 * Must be set through setLEElementQuiz before any forwarding getter is called, since each one
	 * dereferences it directly.
	 */
	private ILEElementQuizDescription _leElementQuiz;

	public void setLEElementQuiz(ILEElementQuizDescription elementQuiz)
	{
		_leElementQuiz = elementQuiz;
	}

	public ILEElementQuizDescription getLEElementQuiz()
	{
		return _leElementQuiz;
	}

	public List<String> getChoices()
	{
		return _leElementQuiz.getChoices();
	}

	public List<String> getCorrectAnswer()
	{
		return _leElementQuiz.getCorrectAnswer();
	}

	public Map<String, Double> getScores()
	{
		return _leElementQuiz.getScores();
	}

	/**
	 * The verdict comes entirely from the delegate; this class adds no checking of its own.
	 */
	public boolean isCorrectAnswer(String answer)
	{
		return _leElementQuiz.isCorrectAnswer(answer);
	}

	public String getDefaultText()
	{
		return _leElementQuiz.getDefaultText();
	}

	public String getElementType()
	{
		return _leElementQuiz.getElementType();
	}

	public List<String> getLayoutElementIds()
	{
		return _layoutElementIds;
	}

	public String getQuestion()
	{
		return _question;
	}

	public String getDisplayName()
	{
		return _displayName;
	}
}
