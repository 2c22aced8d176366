/*
 * Maps an element type string, compared without case, to the ILEElementQuiz implementation that
 * handles it, and is reached through a singleton created on first use. "multichoice", "choices"
 * and "textChoice" all produce LEDropdown, which itself branches on the type. Any other type
 * yields null.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;

public class LEElementQuizFactory
{

    private static LEElementQuizFactory _instance;

    private LEElementQuizFactory()
    {
    }

    public static LEElementQuizFactory getInstance()
    {
        // The shared instance is created on the first call, and every later call returns that same
        // object.
        if (_instance == null)
        {
            _instance = new LEElementQuizFactory();
        }
        return _instance;
    }


    public ILEElementQuiz createLEElementQuiz(String elementType, Context context, LEElementQuizz elementQuiz)
    {
        // Stays null for any unrecognized type, so callers get null rather than an exception.
        ILEElementQuiz result = null;
        if (elementType.equalsIgnoreCase("multichoice") || elementType.equalsIgnoreCase("choices"))
        {
            result = new LEDropdown(context, elementQuiz);
        }
        else if (elementType.equalsIgnoreCase("textChoice"))
        {
            result = new LEDropdown(context, elementQuiz);
        }
        else if (elementType.equalsIgnoreCase("checkboxes"))
        {
            result = new LECheckbox(context, elementQuiz);
        }
        else if (elementType.equalsIgnoreCase("freeText"))
        {
            result = new LEFreeText(context, elementQuiz);
        }

        return result;
    }

}
