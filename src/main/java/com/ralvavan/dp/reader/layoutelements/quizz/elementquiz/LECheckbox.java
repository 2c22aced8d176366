/*
 * Presents a quiz question's answer choices as checkboxes, or as radio buttons when only one
 * answer may be chosen, with each choice driven by an AveActionBindImageToCheckbox action. buildUI
 * reads the image paths, the single-answer flag and the choices from the description and decodes
 * the two bitmaps. executeGenAction then builds one action per answer ID, keys it by content ID in
 * _leImageButtonsListeners and performs it through the owning LEElementQuiz. updateCheck records
 * the checked IDs in _checkAnswersId; saveState persists that list and restoreState replays it by
 * toggling actions, while scoring, reset and reporting all walk the same action map. buildUI must
 * run before executeGenAction, because the actions take the bitmaps and _answers that it loads.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.elementquiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.model.actions.AveActionBindImageToCheckbox;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LECheckboxDescription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LECheckbox extends LEParentElementQuiz {

    /**
     * Path of selected checkbox image
     */
    private String _checkImagePath;

    /**
     * Path of unselected checkbox image
     */
    private String _uncheckImagePath;

    /**
     * Images used in android application
     */
    private Bitmap _checkButton;
    /**
     * Both bitmaps are decoded once in buildUI and handed to every action that executeGenAction
     * creates, so all choices share the same two images.
     */
    private Bitmap _uncheckButton;

    /**
     * Indicate if only one answer can be selected
     */
    private boolean _oneAnswerOnly;

    /**
     * Indicate if user selection has to be save
     */
    private boolean _autoSave = false;

    /**
     * Indicate if answer is correct or not yet
     */
    private boolean _isCorrect = false;

    /**
     * Answer choices, in the same order as the answers ID
     */
    private List<String> _answers;

    /**
     * Actions bound to each answer, indexed by content ID
     */
    private Map<String, AveActionBindImageToCheckbox> _leImageButtonsListeners = new LinkedHashMap<String, AveActionBindImageToCheckbox>();

    /**
     * List of checked answers ID to save state of current checkbox
     */
    private List<String> _checkAnswersId = new ArrayList<String>();

    /**
     * List of all answers ID
     */
    private List<String> _allAnswersId = new ArrayList<String>();

    /**
     *
     *
     *
     * Constructor / Build UI
     *
     *
     *
     */

    public LECheckbox(Context context, LEElementQuizz leElementQuiz) {
        super(context, leElementQuiz);
        // Stays false until buildUI reads the real flag, so the bitmap getters only pick radio
        // images after buildUI has run.
        _oneAnswerOnly = false;
    }

    @Override
    public void buildUI() {
        // The casts assume the quiz part of the description is an LECheckboxDescription; any other
        // type fails here with a ClassCastException.
        _checkImagePath = ((LECheckboxDescription) _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz()).getCheckImagePath();
        _uncheckImagePath = ((LECheckboxDescription) _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz()).getUncheckImagePath();
        _oneAnswerOnly = ((LECheckboxDescription) _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz()).getOneAnswerOnly();
        _answers = _LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getChoices();
        // Must follow the three field reads above, because both getters choose their image from
        // _checkImagePath, _uncheckImagePath and _oneAnswerOnly.
        _checkButton = getCheckBitmap();
        _uncheckButton = getUncheckBitmap();
    }

    @Override
    public void setFactorScale(Handler currentHandler, double factorScale) {
        // Do nothing here
    }

    @Override
    public void onPreload() {
        // Do nothing here
    }

    @Override
    public void onStart() {
        // Do nothing here
    }

    /**
     * A non-empty custom path is decoded from disk, and BitmapFactory returns null if that file
     * cannot be decoded. Otherwise the platform's off drawable is used, the radio style for
     * single-answer questions and the checkbox style for the rest.
     */
    public Bitmap getUncheckBitmap() {
        Bitmap uImage;
        BitmapFactory.Options options = new BitmapFactory.Options();


        if (!TextUtils.isEmpty(_uncheckImagePath)) {
            uImage = BitmapFactory.decodeFile(_uncheckImagePath, options);
        } else {
            if (_oneAnswerOnly) {
                uImage = BitmapFactory.decodeResource(_context.getResources(), android.R.drawable.radiobutton_off_background);
            } else {
                uImage = BitmapFactory.decodeResource(_context.getResources(), android.R.drawable.checkbox_off_background);
            }
        }

        return uImage;
    }

    /**
     * Mirrors getUncheckBitmap for the checked state, falling back to the platform's on drawables
     * when no custom path is set.
     */
    public Bitmap getCheckBitmap() {
        Bitmap uImage;
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (!TextUtils.isEmpty(_checkImagePath)) {
            uImage = BitmapFactory.decodeFile(_checkImagePath, options);
        } else {
            if (_oneAnswerOnly) {
                uImage = BitmapFactory.decodeResource(_context.getResources(), android.R.drawable.radiobutton_on_background);
            } else {
                uImage = BitmapFactory.decodeResource(_context.getResources(), android.R.drawable.checkbox_on_background);
            }
        }
        return uImage;
    }

    /**
     * Checked correct answers add only the positive part of their score and checked wrong answers
     * add only the negative part. For example, correct at 2 adds 2, correct at -1 adds 0, wrong at
     * -0.5 adds -0.5 and wrong at 1 adds 0. This method also sets _isCorrect as a side effect.
     */
    private double getTotalScore() {
        double score = 0;
        _isCorrect = false;
        int validated = 0;
        int invalidated = 0;
        // Get list of correct answer
        List<String> correctAnswers = ((LEElementQuizzDescription) _LEElementQuiz.getLayoutElementDescription()).getCorrectAnswer();

        // Get score for each item
        for(java.util.Map.Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
            AveActionBindImageToCheckbox avb = aveAction.getValue();
            if (avb.isCheck()) {
                if (correctAnswers.contains(avb.getAnswer())) {
                    score += Math.max(0, avb.getScore());
                    validated ++;
                } else {
                    score += Math.min(0, avb.getScore());
                    invalidated ++;
                }
            }
        }

        // Correct means no wrong answer is checked and the number of checked correct answers
        // equals the size of the correct list. With correct {A,B}, checking A and B passes, while
        // checking only A, or A, B and a wrong C, does not.
        if (invalidated == 0 && validated == correctAnswers.size()) {
            _isCorrect = true;
        }
        return score;
    }

    @Override
    public void showAnswer() {
        // Lifts the edition lock for the duration, because the actions only toggle while editing
        // is allowed. The lock is reapplied afterwards only if it was on before.
        boolean stopped = _stopEdition;
        if (stopped) stopEdition(false);
        List<String> correctAnswers = (((LEElementQuizzDescription)_LEElementQuiz.getLayoutElementDescription()).getCorrectAnswer());
        // Performing an action flips its checked state, as elsewhere in this class. So correct
        // answers that are unchecked and wrong answers that are checked are each performed once,
        // which leaves exactly the correct set checked.
        for (java.util.Map.Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
            if (correctAnswers.contains(aveAction.getValue().getAnswer())) {
                if (!aveAction.getValue().isCheck()) {
                    _LEElementQuiz.performOnAveAction(aveAction.getValue());
                }
            } else {
                if (aveAction.getValue().isCheck()) {
                    _LEElementQuiz.performOnAveAction(aveAction.getValue());
                }
            }
        }
        if (stopped) stopEdition(true);
    }

    @Override
    public void checkAnswer() {
        List<String> correctAnswers = (((LEElementQuizzDescription)_LEElementQuiz.getLayoutElementDescription()).getCorrectAnswer());
        for (java.util.Map.Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
            if (correctAnswers.contains(aveAction.getValue().getAnswer())) {
            }
        }
    }

    @Override
    public void resetState() {
        boolean stopped = _stopEdition;
        if (stopped) stopEdition(false);
        // Single-answer mode returns to the default of executeGenAction, where the first action in
        // insertion order is checked. This needs at least one action; otherwise next() throws
        // NoSuchElementException.
        if (_oneAnswerOnly) {
            String answerId = _leImageButtonsListeners.keySet().iterator().next();
            if (_leImageButtonsListeners.get(answerId).isCheck() == false) {
                _LEElementQuiz.performOnAveAction(_leImageButtonsListeners.get(answerId));
            }
        } else {
            // Multi-answer mode returns to no selection by toggling off every checked action.
            for (java.util.Map.Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
                AveActionBindImageToCheckbox avb = aveAction.getValue();
                if (avb.isCheck()) {
                    _LEElementQuiz.performOnAveAction(aveAction.getValue());
                }
            }
        }
        if (stopped) stopEdition(true);
    }

    @Override
    public void restoreState() {
        // Once set, every later executeGenAction replays the saved state straight after building
        // its actions.
        _autoSave = true;
        String state;
        String token = LEQuizz.getUserPersistanceKey();
        // Without a user persistence key nothing is read and the current checks are left as they
        // are.
        if (!TextUtils.isEmpty(token)) {
            // The load-touch flag is one-shot: it reads the permanent key once and then clears the
            // flag, so later restores read the temporary key.
            if (_LEElementQuiz.isLoadTouch()) {
                state = LEPersistance.getInstance(_context).getLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_" + token, "");
                _LEElementQuiz.setLoadTouch(false);
            } else {
                state = LEPersistance.getInstance(_context).getLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_tmp_" + token, "");
            }

            if(_leImageButtonsListeners.size()>=0){
                // An empty or absent saved value means nothing was chosen, so every checked action
                // is toggled off.
                if (TextUtils.isEmpty(state)) {
                    // Uncheck all answers blocs if there are no save
                    for (java.util.Map.Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
                        if (aveAction.getValue().isCheck()) {
                            _LEElementQuiz.performOnAveAction(aveAction.getValue());
                        }
                    }
                } else {
                    // Check or uncheck answers blocs depending on save
                    List<String> answersChoosen = new ArrayList<String>(java.util.Arrays.asList(state.split("ralvavanSeparator")));
                    for (java.util.Map.Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
                        AveActionBindImageToCheckbox avb = aveAction.getValue();
                        // Each action is toggled only when its current state differs from the
                        // saved one, so restoring twice is harmless.
                        if (answersChoosen.contains(avb.getContentID())) {
                            if (!avb.isCheck()) {
                                _LEElementQuiz.performOnAveAction(avb);
                            }
                        } else {
                            if (avb.isCheck()) {
                                _LEElementQuiz.performOnAveAction(avb);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void saveState() {
        String token = LEQuizz.getUserPersistanceKey();

        if (!TextUtils.isEmpty(token)) {
            // Each ID is followed by the separator; for example, [a, b] becomes
            // "aralvavanSeparatorbralvavanSeparator". An empty selection saves "", which
            // restoreState reads as uncheck all.
            String choosenChoice = "";

            // Building string to save
            for (String answer : _checkAnswersId) {
                choosenChoice += answer + "ralvavanSeparator";
            }

            // Saving state
            if (_LEElementQuiz.isSaveTouch()) {
                LEPersistance.getInstance(_context).addLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_" + token, choosenChoice);
                _LEElementQuiz.setSaveTouch(false);
            } else {
                LEPersistance.getInstance(_context).addLEEntry(_LEElementQuiz.getLayoutElementDescription().getID(), "quizz_element_value_tmp_" + token, choosenChoice);
            }
        }
    }

    /***
     *  Sends to the quiz the number of correct checked answers and the number of checked answers
     */
    @Override
    public void sendCheckResult(LEQuizz Sender) {

        int validated = 0;
        int invalidated = 0;
        // Get list of correct answer
        List<String> correctAnswers = (((LEElementQuizzDescription)_LEElementQuiz.getLayoutElementDescription()).getCorrectAnswer());

        // Count checked answers
        for(java.util.Map.Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
            AveActionBindImageToCheckbox avb = aveAction.getValue();
            // Unchecked answers are not counted in either total.
            if (avb.isCheck() && correctAnswers.contains(avb.getAnswer())) {
                validated ++;
            } else if (avb.isCheck() && !correctAnswers.contains(avb.getAnswer())) {
                invalidated ++;
            }
        }

        // The second argument is the total of checked answers. For example, two correct and one
        // wrong checked sends (2, 3).
        Sender.setCheckResult(validated, validated + invalidated);
    }

    /**
     * @return the comma-separated answers of all checked items
     */
    public String createTincanResponse() {
        String answerID = "";
        String answer = "";
        boolean check = false;
        // counter is incremented before use, so counter-1 is the 1-based position of the current
        // item in map insertion order.
        int counter = 1;
        for(java.util.Map.Entry<String, AveActionBindImageToCheckbox> aveAction : _leImageButtonsListeners.entrySet()) {
            AveActionBindImageToCheckbox avb = aveAction.getValue();
            answer = avb.getAnswer();
            check = avb.isCheck();
            counter ++;
            if (check) {
                if (!TextUtils.isEmpty(answerID)) {
                    answerID += ",";
                }

                if (!TextUtils.isEmpty(answer)) {
                    answerID += answer;
                } else {
                    // A checked choice with no answer text is named by its position. For example,
                    // if the third item is checked and has empty text, with the first checked as
                    // "A", the result is "A,NoName3".
                    answerID += "NoName" + (counter-1);
                }
            }
        }
        return answerID;
    }

    @Override
    public void sendScoreToSubmit(LEQuizz Sender) {
        LEQuizz.SubmitResult sr = new LEQuizz.SubmitResult();

        // getTotalScore must run before _isCorrect is read on the next line, because it recomputes
        // that field.
        sr.setScore(getTotalScore());
        sr.setIsCorrect(_isCorrect);
        sr.setRequireScore(true);
        sr.setQuestion(_LEElementQuiz.getLayoutElementDescription().getQuestion());
        sr.setDisplayName(_LEElementQuiz.getLayoutElementDescription().getDisplayName());
        sr.setMaxScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMaxScore());
        sr.setMinScore(_LEElementQuiz.getLayoutElementDescription().getLEElementQuiz().getMinScore());
        sr.setResultsNames(this.createTincanResponse());
        sr.setObjectId(_LEElementQuiz.createElementIdentifier());
        // Completed means at least one choice is checked, since any checked item adds a non-empty
        // name to the response.
        sr.setIsCompleted(!TextUtils.isEmpty(sr.getResultsNames()));
        sr.setInteractionPattern(buildInteractionPattern(_LEElementQuiz.getLayoutElementDescription().getElementType()));

        Sender.addScoreToSubmit(sr);
    }

    @Override
    public void executeGenAction() {

        Map<String, Double> answers = ((LEElementQuizzDescription)_LEElementQuiz.getLayoutElementDescription()).getScores();

        _allAnswersId = ((LEElementQuizzDescription)_LEElementQuiz.getLayoutElementDescription()).getLayoutElementIds();

        // _allAnswersId and _answers are read in parallel by index, so _answers must have at least
        // as many entries as there are answer IDs.
        for (int i=0; i<_allAnswersId.size(); i++) {

            AveActionBindImageToCheckbox aveSpecificAction = new AveActionBindImageToCheckbox();

            /*
             *  Set the trigger type of the action: click
             */
            aveSpecificAction.setTriggerType(AveActionDescription.TriggerType.Click);

            /*
             *  Set the ContentId for the action, for a click, it's an ID of the LayElt which will received the action
             */
            aveSpecificAction.setContentId(_allAnswersId.get(i));
            aveSpecificAction.setCheckboxId(_LEElementQuiz.getElementQuizId());
            // In single-answer mode the first choice starts checked and is recorded in
            // _checkAnswersId. updateCheck relies on that list holding the current choice at index
            // 0.
            if (_oneAnswerOnly && i==0) {
                aveSpecificAction.setHasToBeChecked(true);
                _checkAnswersId.add(_allAnswersId.get(i));
            }

            aveSpecificAction.setCheckImage(_checkButton);
            aveSpecificAction.setUncheckImage(_uncheckButton);

            aveSpecificAction.setAnswer(_answers.get(i));
            aveSpecificAction.setScore(answers.get(_answers.get(i)));

            /*
             *  Keep the action indexed by its content ID
             */
            _leImageButtonsListeners.put(aveSpecificAction.getContentID(), aveSpecificAction);

            /*
             *  Perform the action through the LEElementQuiz
             */
            _LEElementQuiz.performOnAveAction(aveSpecificAction);
        }

        // Only true after restoreState has run once, so the first build shows defaults and any
        // rebuild reapplies the saved choices.
        if (_autoSave) {
            restoreState();
        }

        // Pushes an active lock onto the actions that were just created.
        if (_stopEdition) stopEdition(_stopEdition);
    }

    public void updateCheck(String itemCheckID, boolean isChecked) {
        // In single-answer mode, checking a new item replaces the remembered ID. The previously
        // checked action is marked as updated and performed so that it toggles off.
        if (_oneAnswerOnly && isChecked) {
            String lastItem = _checkAnswersId.get(0);
            if (!lastItem.equals(itemCheckID)) {
                _checkAnswersId.clear();
                _checkAnswersId.add(itemCheckID);
                _leImageButtonsListeners.get(lastItem).setIsUpdated(true);
                _LEElementQuiz.performOnAveAction(_leImageButtonsListeners.get(lastItem));
            }
        } else if (!_oneAnswerOnly && isChecked) {
            _checkAnswersId.add(itemCheckID);
        } else if (!_oneAnswerOnly && !isChecked) {
            _checkAnswersId.remove(itemCheckID);
        }
    }

    public boolean canBeUncheck(String itemCheckID) {
        // Only the currently chosen radio item is protected; in multi-answer mode any item may be
        // unchecked.
        if (_checkAnswersId.contains(itemCheckID) && _oneAnswerOnly) {
            return false;
        }
        return true;
    }

    /**
     * Stores the lock state and copies it to every action, iterating over a snapshot of the map's
     * values.
     */
    private void stopEdition(boolean isStop) {
        _stopEdition = isStop;
        java.util.Iterator<Object> iterator = new java.util.Vector<Object>(_leImageButtonsListeners.values()).iterator();
        while (iterator.hasNext()) {
            AveActionBindImageToCheckbox action = (AveActionBindImageToCheckbox) iterator.next();
            action.setStopEdition(isStop);
        }
    }

}
