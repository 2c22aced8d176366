/*
 * Describes a drop-down or typed-answer quiz element. updateValue stores the default text and two
 * matching switches, setElementType folds the type into one of two kinds, and isCorrectAnswer
 * compares a choice against each correct answer from the parent using the case and accent rules
 * those switches pick. Both switches start false, so matching ignores case and accents unless the
 * settings turn them on.
 */
package com.ralvavan.dp.reader.model.layoutelements.elementquizdescription;

import android.text.TextUtils;

import java.text.Normalizer;

public class LEDropDownDescription extends LEParentQuizDescription {

    protected String _defaultText;
    protected boolean _hasCaseSensitive;
    protected boolean _hasCheckAccents;

    public LEDropDownDescription(String elementType) {
        super(elementType);
    }

    @Override
    public void updateValue(String valueType, String value) {
        super.updateValue(valueType, value);
        if (valueType.equalsIgnoreCase("defaultText")) {
            _defaultText = value;
        } else if (valueType.equalsIgnoreCase("caseSensitive")) {
            // An empty value leaves the switch as it was; 1 turns it on and any other number turns
            // it off.
            if (!TextUtils.isEmpty(value)) {
                _hasCaseSensitive = Integer.parseInt(value) == 1;
            }
        } else if (valueType.equalsIgnoreCase("checkAccents")) {
            if (!TextUtils.isEmpty(value)) {
                _hasCheckAccents = Integer.parseInt(value) == 1;
            }
        }
    }


    @Override
    public void setElementType(String elementType) {
        // multiChoice or choices, in any case, becomes multiChoice; anything else, null included,
        // becomes textChoice. The constructor and the typeId key set the type directly and skip
        // this folding.
        if (elementType != null && (elementType.equalsIgnoreCase("multiChoice")
                || elementType.equalsIgnoreCase("choices"))) {
            _elementType = "multiChoice";
        } else {
            _elementType = "textChoice";
        }
    }


    @Override
    public boolean isCorrectAnswer(String choice) {
        boolean result = false;
        // With no correct answers the loop never runs and the result is false.
        for (String tmpStringCorrect : getCorrectAnswer()) {
            String tmpAnswer = tmpStringCorrect;
            String tmpChoice = choice;
            if (_hasCaseSensitive && _hasCheckAccents) {
                result = tmpAnswer.equals(tmpChoice);
            } else if (_hasCaseSensitive && !_hasCheckAccents) {
                tmpAnswer = Normalizer.normalize(tmpAnswer, Normalizer.Form.NFD);
                tmpChoice = Normalizer.normalize(tmpChoice, Normalizer.Form.NFD);
                tmpAnswer = tmpAnswer.replaceAll("[^\\p{ASCII}]", "");
                tmpChoice = tmpChoice.replaceAll("[^\\p{ASCII}]", "");
                result = tmpAnswer.equals(tmpChoice);
            } else if (!_hasCaseSensitive && _hasCheckAccents) {
                tmpAnswer = tmpAnswer.toLowerCase();
                tmpChoice = tmpChoice.toLowerCase();
                result = tmpAnswer.equals(tmpChoice);
            } else {
                tmpAnswer = tmpAnswer.toLowerCase();
                tmpChoice = tmpChoice.toLowerCase();
                tmpAnswer = Normalizer.normalize(tmpAnswer, Normalizer.Form.NFD);
                tmpChoice = Normalizer.normalize(tmpChoice, Normalizer.Form.NFD);
                tmpAnswer = tmpAnswer.replaceAll("[^\\p{ASCII}]", "");
                tmpChoice = tmpChoice.replaceAll("[^\\p{ASCII}]", "");
                result = tmpAnswer.equals(tmpChoice);
            }
            // Any matching correct answer is enough
            if (result) {
                break;
            }
        }
        return result;
    }

    @Override
    public String getDefaultText() {
        return _defaultText;
    }

    public boolean hasCaseSensitive() {
        return _hasCaseSensitive;
    }

    public boolean hasCheckAccents() {
        return _hasCheckAccents;
    }
}
