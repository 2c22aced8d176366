/*
 * Base for the quiz element kinds that share one LEElementQuizz container and context. Item and
 * container clicks do nothing by default. stopEdition sets a flag that subclasses read to stop
 * reacting to touches. buildInteractionPattern turns the description's choices and correct answers
 * into a map that is attached to each submitted result.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LEParentElementQuiz implements ILEElementQuiz {

    protected Context _context;
    protected LEElementQuizz _LEElementQuiz;
    /**
     * Starts false and is only ever set to true, by stopEdition; no shown code sets it back.
     */
    protected boolean _stopEdition;

    public LEParentElementQuiz(Context context, LEElementQuizz LEElementQuiz) {
        super();
        this._context = context;
        this._LEElementQuiz = LEElementQuiz;
        this._stopEdition = false;
    }

    @Override
    public void onItemClick(int position) {
        // Nothing to do
    }

    @Override
    public void onLayoutElementClick() {
        // Nothing to do
    }

    @Override
    public void stopEdition() {
        _stopEdition = true;
    }

    /**
     * Element types are matched case-insensitively. The three choice types share the choices
     * builder and "textChoice" uses the fill-in builder. Any other type yields a map holding only
     * the type marker.
     */
    protected Map<String, Object> buildInteractionPattern(String elementType) {
        Map<String, Object> result = new HashMap<>();

        final String questionId = _LEElementQuiz.getElementQuizId();
        // The description is cast to LEElementQuizzDescription, so it must be of that type for
        // every element kind.
        List<String> allSources = (((LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription())).getChoices();
        List<String> allCorrectResponses = (((LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription())).getCorrectAnswer();

        if (elementType.equalsIgnoreCase("multichoice")
                || elementType.equalsIgnoreCase("choices")
                || elementType.equalsIgnoreCase("checkboxes")) {
            result = buildInteractionForChoices(questionId, allSources, allCorrectResponses);
        } else if (elementType.equalsIgnoreCase("textChoice")) {
            result = buildInteractionForFillIn(questionId, allSources, allCorrectResponses);
        } else {
            result.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_OTHER");
        }

        return result;
    }

    private Map<String, Object> buildInteractionForChoices(String questionId, List<String> allSources, List<String> correctResponse) {
        Map<String, Object> result = new HashMap<>();

        // LinkedHashMap keeps the choices in source order. With question id "q1" and sources [A,
        // B], the keys are "q1-0" and "q1-1".
        Map<String, String> allSourcesFinal = new LinkedHashMap<String, String>();
        List<String> correctResponseFinal = new ArrayList<String>();

        int index = 0;
        // Unlike the fill-in builder, this path needs both lists to be non-null.
        correctResponseFinal.addAll(correctResponse);

        for (String source : allSources) {
            allSourcesFinal.put(questionId + "-" + index, source);
            index++;
        }

        /** ** Fill pattern ** */
        result.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_MULTICHOICES");
        result.put("choices", allSourcesFinal);
        result.put("responsePattern", correctResponseFinal);

        return result;
    }

    private Map<String, Object> buildInteractionForFillIn(String questionId, List<String> allSources, List<String> correctResponse) {
        Map<String, Object> result = new HashMap<>();

        List<String> correctResponseFinal = new ArrayList<String>();

        // A null or empty answer list gives an empty response pattern rather than a missing key.
        if (correctResponse != null && correctResponse.size() > 0) {
            correctResponseFinal.addAll(correctResponse);
        }

        /** ** Fill pattern ** */
        result.put("EDUCATION_INTERACTION_TYPE_SOURCE", "EDUCATION_INTERACTION_FILLIN");
        result.put("responsePattern", correctResponseFinal);

        return result;
    }
}
