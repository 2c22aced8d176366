/*
 * Contract for a question's answer widget: LEElementQuizz calls buildUI right after creating it,
 * then forwards lifecycle, clicks and actions.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.os.Handler;

import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;

/**
 * Answer widget of one quiz question, hosted by an LEElementQuizz.
 */
public interface ILEElementQuiz {

	void buildUI();

	void setFactorScale(Handler handler, double factorScale);

	void onPreload();

	void onStart();

	void onItemClick(int position);

	void onLayoutElementClick();

	void stopEdition();

	void sendCheckResult(LEQuizz sender);

	void sendScoreToSubmit(LEQuizz sender);

	/**
	 * Takes no arguments: the host calls it just after storing the question's number.
	 */
	void executeGenAction();

	void showAnswer();

	void checkAnswer();

	void resetState();

	void restoreState();

	void saveState();
}
