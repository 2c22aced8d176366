/*
 * Coordinates a quiz made of child layout elements listed in its description. It forwards generic
 * actions such as save, load, show, reset, check and getScore to every child as one batch. It then
 * reads back what the children report through setCheckResult or addScoreToSubmit, and turns that
 * into a result popup or a series of score-submission maps for a quiz web-server listener. Results
 * are read right after forwarding, so only reports made during that call count. Attempt state
 * (type and remaining tries) is loaded from per-user persistence in onPreload and shown in attempt
 * boxes on start. It is updated on each submit and written back on submit and on destroy. Static
 * fields hold the user key, context and element id of the most recently loaded quiz, which the
 * static persistence helpers use.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LEQuizz extends LayoutElement<LEQuizzDescription> implements IGenActionExecutor<Map<String, String>> {
	/**
	 * Actor mail of the current user, set in onPreload; it is appended to every attempt-related
	 * persistence key so each user keeps separate attempt records.
	 */
	private static String _userPersistanceKey;

	/**
	 * Request kinds built by getMapToSubmit; a submit sends one start, then one score request per
	 * collected score, then one end, in that order.
	 */
	public enum QuizzSubmitRequestType {
		startSubmit, scoreSubmit, endSubmit
	}

	/**
	 * The message strings are the persisted form of the state, written in onDestroy and after a
	 * submit and read back through getByMessage.
	 */
	public enum AttemptType {
		FirstAttempt("First attempt"), NotFirstAttempt("Not first attempt"), InfiniteAttempt("Infinite attempts"), NoMoreAttempt("No more Attempt");

		private String _messageAttemptType;

		private AttemptType(String message) {
			_messageAttemptType = message;
		}

		public String getMessageAttemptType() {
			return _messageAttemptType;
		}

		/**
		 * Throws IllegalArgumentException for any stored string that matches no message, so an
		 * unrecognised persisted value makes onPreload fail.
		 */
		public static AttemptType getByMessage(String message) {
			for (AttemptType type : AttemptType.values()) {
				if (type.getMessageAttemptType().equals(message)) {
					return type;
				}
			}
			throw new IllegalArgumentException("'" + message + "' is not a valid message for the AttemptType enum.");
		}
	}

	public int _numberOfElements;
	/**
	 * Set only when the persisted state is NoMoreAttempt; onStart then sends stopEdition to every
	 * child.
	 */
	private boolean _stopEdition;
	/**
	 * 10 dp converted to pixels; popup rows use twice this value on the left and right.
	 */
	private int _popupMargin;

	private PopupWindow _checkPopup;
	private WebServerControllerListener _webServerControllerListener;

	private AttemptType _attemptType;
	/**
	 * -1 means infinite attempts, 0 means none left, any positive value is the number of submits
	 * still allowed.
	 */
	private int _remainingTries;
	/**
	 * Static, so the missing-information dialog is shown by the first quiz that starts and not
	 * again until some quiz's onDestroy resets it.
	 */
	public static boolean DO_NOT_SHOW_POPUP = false;
	private AlertDialog _missingDialog;

	/**
	 * Captured in onLoad and overwritten by every later onLoad, so the static helpers and the
	 * popup background always use the last loaded quiz.
	 */
	private static Context _context;
	private static String _layoutDescId;

	/**
	 * Default Constructor
	 * 
	 * @param context
	 */
	public LEQuizz(Context context) {
		super(context);

		_numberOfElements = 0;

		_stopEdition = false;
		_popupMargin = Pixels.convertDipsToPixels(10);
	}

	@Override
	public void onPreload() {
		// Assumes the reader settings carry quiz connection data; the user key is whatever actor
		// mail it holds, possibly empty.
		String userMail = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData().getActorMail();
		_userPersistanceKey = userMail;

		int maxAttemptsRetrieved = _layoutElementDescription.getMaxAttempt();

		// An empty default means no attempt state has been stored for this element and user.
		String attemptMessage = LEPersistance.getInstance(getContext()).getLEEntry(getLayoutElementDescription().getID(), "quizz_key_" + _userPersistanceKey, "");
		if (!TextUtils.isEmpty(attemptMessage)) {
			_attemptType = AttemptType.getByMessage(attemptMessage);
		}

		// Without a stored count the configured maximum is used as the starting number of tries.
		_remainingTries = LEPersistance.getInstance(getContext()).getLEEntry(getLayoutElementDescription().getID(), "quizz_attempt_key_" + _userPersistanceKey,
				maxAttemptsRetrieved);

		// A stored state overrides the description. InfiniteAttempt forces -1 and NoMoreAttempt
		// locks editing with 0 tries. NotFirstAttempt and a stored FirstAttempt keep the stored
		// count unchanged.
		if (_attemptType != null) {
			if (_attemptType == AttemptType.InfiniteAttempt) {
				_remainingTries = -1;
			} else if (_attemptType == AttemptType.NoMoreAttempt) {
				_stopEdition = true;
				_remainingTries = 0;
			} else if (_attemptType == AttemptType.NotFirstAttempt) {
				// should continue to play
			}
		} else {
			// Example: max attempt 0 gives InfiniteAttempt with -1 tries; max attempt 3 gives
			// FirstAttempt with 3 tries.
			if (maxAttemptsRetrieved <= 0) { // no Max attempts
				_attemptType = AttemptType.InfiniteAttempt;
				_remainingTries = -1;
			} else { // max attempts
				// build next Attempt
				_attemptType = AttemptType.FirstAttempt;
				_remainingTries = maxAttemptsRetrieved;
			}
		}
	}

	@Override
	public void onLoad() {
		// The check key contains the user key itself, so the stored value is either empty or that
		// same key; empty means this user has never loaded this quiz.
		String userExists = LEPersistance.getInstance(getContext()).getLEEntry(getLayoutElementDescription().getID(), "quiz_check_user_" + _userPersistanceKey, "");
		_context = getContext();
		_layoutDescId = getLayoutElementDescription().getID();

		// A first-time user gets the marker written and nothing restored; a returning user has
		// children restored when the auto-save flag or the description asks for it.
		if (TextUtils.isEmpty(userExists) || !userExists.equalsIgnoreCase(_userPersistanceKey)) {
			LEPersistance.getInstance(getContext()).addLEEntry(getLayoutElementDescription().getID(), "quiz_check_user_" + _userPersistanceKey, _userPersistanceKey);
		} else {
			// Defaults to false when the flag was never written for this element.
			boolean mustLoad = LEPersistance.getInstance(getContext()).getLEEntry(getLayoutElementDescription().getID(), "quiz_auto_save", false);
			if (mustLoad || _layoutElementDescription.isAutoSaved()) {
				AveGenAction action = new AveGenAction("loadForCreation");
				executeGenAction(action);
			}
		}
		// Re-arms restoring for the next load; removePersistance can clear it in between.
		LEPersistance.getInstance(getContext()).addLEEntry(getLayoutElementDescription().getID(), "quiz_auto_save", true);

		// Numbering runs after any restore, so children get their index even when nothing was
		// loaded.
		setElementChildrenIdentifier();
	}

	/**
	 * Does nothing before any quiz has loaded; otherwise it disables restoring for the last loaded
	 * quiz unless its description is auto-saved.
	 */
	public static void removePersistance() {
		if (_context != null && !TextUtils.isEmpty(_layoutDescId)) {
			LEPersistance.getInstance(_context).addLEEntry(_layoutDescId, "quiz_auto_save", false);
		}
	}

	public static void addPersistance() {
		if (_context != null && !TextUtils.isEmpty(_layoutDescId)) {
			LEPersistance.getInstance(_context).addLEEntry(_layoutDescId, "quiz_auto_save", true);
		}
	}

	/**
	 * Falls back to "NoUser" when no user key has been set or the actor mail was empty.
	 */
	public static String getUserPersistanceKey() {
		return TextUtils.isEmpty(_userPersistanceKey) ? "NoUser" : _userPersistanceKey;
	}

	@Override
	public void onStart() {
		// Keeps children read-only when the persisted state says no attempts remain.
		if (_stopEdition) {
			AveGenAction stopAction = new AveGenAction("stopEdition");
			transfertAveAction(stopAction);
		}

		// Attempt boxes are filled on every start, so they reflect the state resolved in
		// onPreload.
		displayNumberOfAttempt();

		// The flag is set before the dialog is built, so a second quiz starting before any
		// onDestroy will not show it again.
		if (!DO_NOT_SHOW_POPUP) {
			DO_NOT_SHOW_POPUP = true;
			missingInformations();
		}
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onUnload() {
		// Saves every child's state so a later onLoad can restore it with loadForCreation.
		AveGenAction action = new AveGenAction("saveForCreation");
		executeGenAction(action);
	}

	@Override
	public void onDestroy() {
		// Both windows are dismissed so they do not outlive the element.
		if (_checkPopup != null) {
			_checkPopup.dismiss();
		}
		if (_missingDialog != null) {
			_missingDialog.dismiss();
		}

		// Uses _attemptType set in onPreload, so onPreload must have run before this element is
		// destroyed.
		DO_NOT_SHOW_POPUP = false;
		LEPersistance.getInstance(getContext()).addLEEntry(getLayoutElementDescription().getID(), "quizz_key_" + _userPersistanceKey,
				_attemptType.getMessageAttemptType());
		LEPersistance.getInstance(getContext()).addLEEntry(getLayoutElementDescription().getID(), "quizz_attempt_key_" + _userPersistanceKey, _remainingTries);
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return null;
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);

		// Only a non-null listener replaces the stored one; without it submits send nothing.
		if (getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() != null) {
			_webServerControllerListener = getLayoutElementDescription().getReaderSettings().getWebServerControllerListener();
		}
	}

	/**
	 * Copies the action once per child id, targets each copy at its child, and runs all copies as
	 * one batch; with no child ids the batch is empty.
	 */
	private void transfertAveAction(AveGenAction genericAction) {
		List<AveActionDescription> actionToExecute = new ArrayList<AveActionDescription>();

		for (String currentLayoutElementId : ((LEQuizzDescription) getLayoutElementDescription()).getLayoutElementIds()) {
			AveGenAction current = new AveGenAction(genericAction);
			current.setContentId(currentLayoutElementId);
			actionToExecute.add(current);
		}

		performOnAveActions(actionToExecute);
	}

	/**
	 * Each child gets its zero-based position in the description's id list; for three children the
	 * actionData number values are 0, 1 and 2.
	 */
	private void setElementChildrenIdentifier() {
		int count = 0;
		for (String currentLayoutElementId : ((LEQuizzDescription) getLayoutElementDescription()).getLayoutElementIds()) {
			AveGenAction current = new AveGenAction("elementQuizIdentifier");
			current.setContentId(currentLayoutElementId);
			current.setTypeId("elementQuizIdentifier");
			current.setActionXml("<action typeId=\"elementQuizIdentifier\" name=\"elementQuizIdentifier\"><actionData number=\"" + count + "\"/></action>");

			performOnAveAction(current);
			count++;
		}
	}

	/************************************************************************************
	 * Quizz Functions
	 ************************************************************************************/

	public void executeGenAction(AveGenAction genericAction) {
		// Only these seven action names are forwarded to the children; any other name reaches this
		// method and is ignored.
		if (genericAction.getActionName().equals("save")) {
			transfertAveAction(genericAction);
		} else if (genericAction.getActionName().equals("saveForCreation")) {
			transfertAveAction(genericAction);
		} else if (genericAction.getActionName().equals("show")) {
			transfertAveAction(genericAction);
		} else if (genericAction.getActionName().equals("resetSelection")) {
			transfertAveAction(genericAction);
		} else if (genericAction.getActionName().equals("reset")) {
			transfertAveAction(genericAction);
		} else if (genericAction.getActionName().equals("load")) {
			transfertAveAction(genericAction);
		} else if (genericAction.getActionName().equals("loadForCreation")) {
			transfertAveAction(genericAction);
		}
	}

	/**
	 * Parser results from children are not used by the quiz.
	 */
	@Override
	public void executeGenericParserResult(AveGenAction genericAction, List<Map<String, String>> actionData) {
		// Nothing to do
	}

	@Override
	public void executeGenAction(View sender, AveGenAction genericAction) {
		// The list is cleared first so the totals come only from the setCheckResult calls children
		// make while the check is forwarded.
		if (genericAction.getActionName().equals("check")) {
			_answersResult.clear();
			transfertAveAction(genericAction);

			// buildCheckPopUp
			int nbOfCorrectAnswers = 0;
			int nbOfQuestions = 0;

			for (QuizzAnswerResult currentResult : _answersResult) {
				if (currentResult != null) {
					nbOfCorrectAnswers += currentResult.getCorrectAnswers();
					nbOfQuestions += currentResult.getNbOfQuestions();
				}
			}

			// Percent is truncated toward zero: 7 correct of 10 gives 70, 2 of 3 gives 66; with no
			// questions the divisor becomes 1, so the result is 0 percent.
			_checkPopup = buildPopupResult(nbOfCorrectAnswers, (nbOfQuestions - nbOfCorrectAnswers), (int) (((float) nbOfCorrectAnswers / (float) Math.max(nbOfQuestions, 1)) * 100));

			// Get measured width/height of popup
			_checkPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// The content is measured with unspecified size first because the popup is not shown
			// yet and its width is needed for placement.
			final int pWidth = _checkPopup.getContentView().getMeasuredWidth();
			final int pHeight = _checkPopup.getContentView().getMeasuredHeight();

			// Get popup anchor measures
			final int vHeight = sender.getHeight();
			final int[] location = new int[2];
			sender.getLocationOnScreen(location);

			// Places the popup just below the sender and shifted left by a quarter of its own
			// width; each check builds a new popup and replaces the stored reference.
			_checkPopup.showAtLocation(sender, Gravity.NO_GRAVITY, location[0] - pWidth / 4, location[1] + vHeight);
		} else if (genericAction.getActionName().equals("submit")) {
			// Cleared so only scores reported through addScoreToSubmit during the getScore
			// broadcast are submitted.
			_scoreToSubmit.clear();

			// scoreController
			AveGenAction getScoreAction = new AveGenAction("getScore");
			transfertAveAction(getScoreAction);

			// scoreToSubmitController
			submitEducationScoreController(_scoreToSubmit);
		} else {
			// Every other name goes to the single-argument overload, which forwards only its known
			// names.
			executeGenAction(genericAction);
		}
	}

	/**
	 * Builds a non-focusable, non-touchable popup with three rows: percent, correct count and
	 * incorrect count. Only the last row gets a bottom margin, so the rows are spaced evenly and
	 * the box ends with a margin.
	 */
	private PopupWindow buildPopupResult(int correctAnswer, int incorrectAnswer, int percentResult) {
		// Initialize a new instance of popup window folder
		final PopupWindow popupFolder = new PopupWindow(getContext());

		// Configure the popup window
		popupFolder.setBackgroundDrawable(ContextCompat.getDrawable(_context, R.drawable.afdpreaderengine_popup_background));
		popupFolder.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupFolder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupFolder.setOutsideTouchable(true);
		popupFolder.setFocusable(false);
		popupFolder.setTouchable(false);

		// create layout for popup content view
		final LinearLayout rootLayout = new LinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listViewParams.setMargins(2 * _popupMargin, _popupMargin, 2 * _popupMargin, 0);

		LinearLayout.LayoutParams listViewLastItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listViewLastItemParams.setMargins(2 * _popupMargin, _popupMargin, 2 * _popupMargin, _popupMargin);

		final TextView purcentCorrectAnswer = new TextView(getContext());
		purcentCorrectAnswer.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_percentresult, percentResult));
		purcentCorrectAnswer.setTextColor(Color.BLACK);

		final TextView correctAnswerView = new TextView(getContext());
		correctAnswerView.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_correctanswers, correctAnswer));
		correctAnswerView.setTextColor(Color.BLACK);

		final TextView incorrectAnswerView = new TextView(getContext());
		incorrectAnswerView.setText(getResources().getString(R.string.afdpreaderengine_lequizz_check_incorrectanswers, incorrectAnswer));
		incorrectAnswerView.setTextColor(Color.BLACK);

		// put all childs
		rootLayout.addView(purcentCorrectAnswer, listViewParams);
		rootLayout.addView(correctAnswerView, listViewParams);
		rootLayout.addView(incorrectAnswerView, listViewLastItemParams);

		// set previous layout as content view
		popupFolder.setContentView(rootLayout);

		return popupFolder;
	}

	/**
	 * Holds one child's check totals; executeGenAction sums these across children, skipping null
	 * entries.
	 */
	public class QuizzAnswerResult {
		public int _correctAnswers;
		public int _nbOfQuestions;

		public QuizzAnswerResult(int correctAnswers, int nbOfQuestions) {
			_correctAnswers = correctAnswers;
			_nbOfQuestions = nbOfQuestions;
		}

		public int getCorrectAnswers() {
			return _correctAnswers;
		}

		public int getNbOfQuestions() {
			return _nbOfQuestions;
		}
	}

	private List<QuizzAnswerResult> _answersResult = new ArrayList<LEQuizz.QuizzAnswerResult>();

	/**
	 * Called by children while a check is forwarded; the stored entries are summed after the
	 * broadcast.
	 */
	public void setCheckResult(int correctAnswer, int nbOfQuestion) {
		QuizzAnswerResult answer = new QuizzAnswerResult(correctAnswer, nbOfQuestion);
		if (!_answersResult.contains(answer)) {
			_answersResult.add(answer);
		}
	}

	/**
	 * Sends a setText action to each attempt box: "infinite" for infinite attempts, otherwise the
	 * remaining count, such as "2", or "0" once attempts are exhausted.
	 */
	private void displayNumberOfAttempt() {
		for (String attemptBoxId : ((LEQuizzDescription) getLayoutElementDescription()).getAttemptBoxesList()) {
			String attemptToDisplay = "infinite";

			if (!(_attemptType == AttemptType.InfiniteAttempt)) {
				attemptToDisplay = Integer.toString(_remainingTries);
			}

			AveGenAction attemptAction = new AveGenAction("setText");
			attemptAction.setTypeId("setText");
			attemptAction.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\""
					+ attemptToDisplay + "\"/></action>");

			attemptAction.setContentId(attemptBoxId);

			performOnAveAction(attemptAction);
		}
	}

	/**
	 * Filled by children through addScoreToSubmit during the getScore broadcast triggered by a
	 * submit.
	 */
	private List<SubmitResult> _scoreToSubmit = new ArrayList<LEQuizz.SubmitResult>();

	/**
	 * Duplicates are judged by SubmitResult.equals, so a second score with the same object id,
	 * display name and result names is dropped.
	 */
	public void addScoreToSubmit(SubmitResult scores) {
		if (!_scoreToSubmit.contains(scores)) {
			_scoreToSubmit.add(scores);
		}
	}

	/**
	 * Only scores with requireScore set count toward totals. Each is scaled by the description's
	 * max score divided by the sum of their max scores. Example: max scores 2 and 3 with
	 * description max 10 give a ratio of 2, and raw scores 1 and 3 then total 8.
	 */
	public void submitEducationScoreController(List<SubmitResult> scores) {
		double totalScore = 0;
		double totalMaxScore = 0;
		double totalMinScore = 0;
		boolean requireScore = false;

		// set total max score
		for (SubmitResult currentScore : scores) {
			if (currentScore.requireScore()) {
				totalMaxScore += currentScore.getMaxScore();
			}
		}
		// Clamps the summed max to zero or more before it becomes the divisor of the scaling
		// ratio.
		totalMaxScore = Math.max(0, totalMaxScore);
		double onePointRatio = getLayoutElementDescription().getMaxScore() / totalMaxScore;

		// set total min score
		for (SubmitResult currentScore : scores) {
			if (currentScore.requireScore()) {
				totalMinScore += currentScore.getMinScore() * onePointRatio;
			}
		}
		// The scaled minimum is capped at zero, so the reported minimum is never positive; with
		// all minimums at 0 it stays 0.
		totalMinScore = Math.min(0, totalMinScore);

		// set total score
		for (SubmitResult currentScore : scores) {
			if (currentScore.requireScore()) {
				totalScore += currentScore.getScore() * onePointRatio;
				requireScore = true;
			}
		}

		// Nothing is submitted, counted or persisted unless the listener is a quiz listener.
		if (_webServerControllerListener != null && _webServerControllerListener instanceof QuizzWebServerControllerListener) {
			// Quizz result
			SubmitResult quizzResult = new SubmitResult();
			// The reported maximum is the description's max score floored at 0, not the sum of the
			// per-question maximums.
			quizzResult.setMaxScore(Math.max(0, getLayoutElementDescription().getMaxScore()));
			quizzResult.setMinScore(totalMinScore);
			quizzResult.setRequireScore(requireScore);
			boolean achieveQuiz;
			// Pass is judged on the scaled total. A pass also opens the submission step that
			// follows even with no tries left, unless the state is already NoMoreAttempt.
			if (totalScore >= getLayoutElementDescription().getPassScore()) {
				achieveQuiz = true;
			} else {
				achieveQuiz = false;
			}

			// submit only if attempts are available
			if (!(_attemptType == AttemptType.NoMoreAttempt) && (achieveQuiz || _remainingTries > 0 || _attemptType == AttemptType.InfiniteAttempt)) {
				// edit remaining tries
				if (_remainingTries > 0) {
					// Infinite attempts keep -1 and skip this block entirely. Example with 3
					// tries: failing submits move the count to 2 and then 1, each time as
					// NotFirstAttempt; the third failure reaches 0 and becomes NoMoreAttempt.
					if (!(_attemptType == AttemptType.InfiniteAttempt)) {
						_remainingTries--;
						_attemptType = AttemptType.NotFirstAttempt;
					}
					// A pass always ends the attempts for counted quizzes, whatever tries were
					// left.
					if ((!(_attemptType == AttemptType.InfiniteAttempt) && _remainingTries <= 0) || achieveQuiz) {
						_attemptType = AttemptType.NoMoreAttempt;
					}
				}

				((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(QuizzSubmitRequestType.startSubmit, null));

				// Each collected score is sent as its own request between the start and end
				// requests.
				for (SubmitResult currentScore : scores) {
					((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(QuizzSubmitRequestType.scoreSubmit, currentScore));
				}

				// When no score requires a value, the end request reports the quiz as correct,
				// completed and scored 0.
				if (requireScore) {
					quizzResult.setIsCorrect(achieveQuiz);
					quizzResult.setScore(totalScore);
					quizzResult.setIsCompleted(achieveQuiz || _attemptType == AttemptType.NoMoreAttempt);
				} else {
					quizzResult.setIsCorrect(true);
					quizzResult.setScore(0);
					quizzResult.setIsCompleted(true);
				}

				((QuizzWebServerControllerListener) _webServerControllerListener).onRequestReceived(getMapToSubmit(QuizzSubmitRequestType.endSubmit, quizzResult));

				// Locks the children once the quiz is passed or the last counted try is used.
				if (achieveQuiz || _attemptType == AttemptType.NoMoreAttempt) {
					AveGenAction stopAction = new AveGenAction("stopEdition");
					transfertAveAction(stopAction);
				}

				// The boxes are refreshed and the new state is persisted right away, so it
				// survives even if onDestroy never runs.
				displayNumberOfAttempt();

				// New Persistance
				LEPersistance.getInstance(getContext()).addLEEntry(getLayoutElementDescription().getID(), "quizz_key_" + _userPersistanceKey,
						_attemptType.getMessageAttemptType());
				LEPersistance.getInstance(getContext()).addLEEntry(getLayoutElementDescription().getID(), "quizz_attempt_key_" + _userPersistanceKey,
						_remainingTries);

				performEndActions(achieveQuiz);
			}
		}
	}

	/**
	 * Picks which configured action list to run. A pass runs successActions, and a failure with
	 * tries left or infinite attempts runs badTryActions. Otherwise failActions run; from the
	 * submit path that is the NoMoreAttempt state after the last failing try, for example with max
	 * attempt 1.
	 */
	private void performEndActions(boolean hasAchievedQuiz) {
		String actionName = "";
		if (hasAchievedQuiz) {
			actionName = "successActions";
		} else if (_attemptType == AttemptType.NotFirstAttempt || _attemptType == AttemptType.InfiniteAttempt) {
			actionName = "badTryActions";
		} else {
			actionName = "failActions";
		}

		if (!TextUtils.isEmpty(actionName)) {
			List<AveActionDescription> actionsToExecute = ((LEQuizzDescription) _layoutElementDescription).getAveActionDescriptionFromType(actionName);

			// Missing or empty action lists are skipped without error.
			if (actionsToExecute != null && actionsToExecute.size() > 0) {
				performOnAveActions(actionsToExecute);
			}
		}
	}

	/**
	 * Checks the five connection and actor fields and, if any is empty, shows one dialog naming
	 * each missing field on its own line; the dialog is kept so onDestroy can dismiss it.
	 */
	private void missingInformations() {
		QuizzConnectionData data = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();
		String lrsEndPoint = data.getEndPoint();
		String lrsUserName = data.getUserName();
		String lrsPassword = data.getPassword();
		String studentName = data.getActorName();
		String studentEmail = data.getActorMail();

		if (TextUtils.isEmpty(lrsEndPoint) || TextUtils.isEmpty(lrsUserName) || TextUtils.isEmpty(lrsPassword) || TextUtils.isEmpty(studentName) || TextUtils.isEmpty(studentEmail)) {
			// Uses the static context captured in onLoad, so onLoad must have run before onStart.
			String missing = _context.getResources().getString(R.string.afdpreaderengine_lequiz_missing_informations);

			if (TextUtils.isEmpty(lrsEndPoint)) {
				missing += "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_endpoint);
			}
			if (TextUtils.isEmpty(lrsUserName)) {
				missing += "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_username);
			}
			if (TextUtils.isEmpty(lrsPassword)) {
				missing += "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_lrs_password);
			}
			if (TextUtils.isEmpty(studentName)) {
				missing += "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_student_name);
			}
			if (TextUtils.isEmpty(studentEmail)) {
				missing += "\n - " + _context.getResources().getString(R.string.afdpreaderengine_lequiz_student_email);
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(_context);

			alert.setTitle(_context.getResources().getString(R.string.afdpreaderengine_lequiz_missing_informations_title));
			alert.setMessage(missing);

			alert.setPositiveButton("Ok", null);

			_missingDialog = alert.create();

			_missingDialog.show();
		}
	}

	/**
	 * Builds one request map. The verb display is "launched" for start, "answered" for score and
	 * "completed" for end, and the verb id is a fixed prefix plus that display word. A score
	 * request dereferences the score for its object id, so it needs a non-null score.
	 */
	public Map<String, Object> getMapToSubmit(QuizzSubmitRequestType type, SubmitResult score) {
		String display = "completed";
		String verbId = "http://adlnet.gov/expapi/verbs/";
		if (type == QuizzSubmitRequestType.startSubmit) {
			display = "launched";
		} else if (type == QuizzSubmitRequestType.scoreSubmit) {
			display = "answered";
		}

		verbId += display;

		QuizzConnectionData data = getLayoutElementDescription().getReaderSettings().getQuizzConnectionData();

		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("EDUCATION_DATAMAP_ENDPOINT", data.getEndPoint());
		resultMap.put("EDUCATION_DATAMAP_USERNAME", data.getUserName());
		resultMap.put("EDUCATION_DATAMAP_PASSWORD", data.getPassword());

		resultMap.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE", data.getAccountHomePage());
		resultMap.put("EDUCATION_DATAMAP_ACCOUNT_NAME", data.getAccountName());

		resultMap.put("EDUCATION_DATAMAP_ACTOR_NAME", data.getActorName());
		resultMap.put("EDUCATION_DATAMAP_ACTOR_MBOX", data.getActorMail());

		// The grouping id is a fixed string, the same in every request.
		resultMap.put("EDUCATION_DATAMAP_GROUPING_ID", "http://cloudconnect.vendor.example/app/com.vendor.kiosk.hd");

		if (!(type == QuizzSubmitRequestType.startSubmit) && !(type == QuizzSubmitRequestType.endSubmit)) {
			// Score requests get the activity id joined to the score's object id with a dash and
			// name the activity as parent; start and end use the activity id alone.
			resultMap.put("EDUCATION_DATAMAP_OBJECT_ID", getLayoutElementDescription().getActivityId() + "-" + score.getObjectId());
		} else {
			resultMap.put("EDUCATION_DATAMAP_OBJECT_ID", getLayoutElementDescription().getActivityId());
		}

		if (type == QuizzSubmitRequestType.scoreSubmit) {
			resultMap.put("EDUCATION_DATAMAP_PARENT_ID", getLayoutElementDescription().getActivityId());
		}

		// Start and end describe the activity itself; score requests describe the question,
		// falling back to the combined object id when the question text is empty.
		if (!(type == QuizzSubmitRequestType.scoreSubmit)) {
			resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", getLayoutElementDescription().getActivityName());
			resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", getLayoutElementDescription().getActivityDescription());
		} else if (score != null) {
			resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", score.getDisplayName());

			if (!TextUtils.isEmpty(score.getQuestion())) {
				resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", score.getQuestion());
			} else {
				resultMap.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", getLayoutElementDescription().getActivityId() + "-" + score.getObjectId());
			}
		}

		// Only the end request carries tries; counted quizzes report the remaining count after
		// this submit's decrement together with the configured maximum.
		if (type == QuizzSubmitRequestType.endSubmit) {
			if (_attemptType == AttemptType.InfiniteAttempt) {
				resultMap.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "infinite");
				resultMap.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "infinite");
			} else {
				resultMap.put("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", Integer.toString(_remainingTries));
				resultMap.put("EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", Integer.toString(getLayoutElementDescription().getMaxAttempt()));
			}
		}

		resultMap.put("EDUCATION_DATAMAP_VERB_ID", verbId);
		resultMap.put("EDUCATION_DATAMAP_VERB_DISPLAY", display);

		// Result fields appear only when a score object is passed, so start requests carry none;
		// score values are added only when the score requires one.
		if (score != null) {
			resultMap.put("EDUCATION_DATAMAP_RESULT_SUCESS", score.isCorrect());
			resultMap.put("EDUCATION_DATAMAP_RESULT_REPONSE", score.getResultsNames());
			resultMap.put("EDUCATION_DATAMAP_RESULT_COMPLETION", score.isCompleted());

			if (score.requireScore()) {
				resultMap.put("EDUCATION_DATAMAP_RESULT_SCORE", score.getScore());
				resultMap.put("EDUCATION_DATAMAP_RESULT_SCORE_MIN", score.getMinScore());
				resultMap.put("EDUCATION_DATAMAP_RESULT_SCORE_MAX", score.getMaxScore());
			}

			if (type == QuizzSubmitRequestType.scoreSubmit) {
				resultMap.put("EDUCATION_DATAMAP_OBJECT_INTERACTION", score.getInteractionPattern());
			}
		}

		return resultMap;
	}

	/**
	 * One scored item from a child, or the aggregate quiz result. By default it is marked correct,
	 * not completed and not requiring a score.
	 */
	public static class SubmitResult {
		private String _objectId;
		private String _question;
		private double _score = 0;
		private double _minScore = 0;
		private double _maxScore = 0;
		private boolean _isCorrect = true;
		private boolean _isCompleted = false;
		private String _displayName = null;
		private String _resultsNames = null;
		private boolean _requireScore = false;

		/**
		 * Passed through unchanged as the interaction entry of score requests.
		 */
		private Map<String, Object> _interactionPattern = new HashMap<String, Object>();

		public Map<String, Object> getInteractionPattern() {
			return _interactionPattern;
		}

		public void setInteractionPattern(Map<String, Object> interactionPattern) {
			_interactionPattern = interactionPattern;
		}

		public double getScore() {
			return _score;
		}

		public void setScore(double score) {
			this._score = score;
		}

		public double getMinScore() {
			return _minScore;
		}

		public void setMinScore(double minScore) {
			this._minScore = minScore;
		}

		public double getMaxScore() {
			return _maxScore;
		}

		public void setMaxScore(double maxScore) {
			this._maxScore = maxScore;
		}

		public boolean isCorrect() {
			return _isCorrect;
		}

		public void setIsCorrect(boolean isCorrect) {
			this._isCorrect = isCorrect;
		}

		public boolean isCompleted() {
			return _isCompleted;
		}

		public void setIsCompleted(boolean isCompleted) {
			this._isCompleted = isCompleted;
		}

		public String getQuestion() {
			// Falls back from the question to the display name, then to the object id; example:
			// empty question and display name "Q1" give "Q1".
			return !TextUtils.isEmpty(_question) ? _question : !TextUtils.isEmpty(_displayName) ? _displayName : getObjectId();
		}

		public void setQuestion(String question) {
			this._question = question;
		}

		public String getObjectId() {
			return _objectId;
		}

		public void setObjectId(String elementId) {
			this._objectId = elementId;
		}

		public String getDisplayName() {
			// The display name falls back to the question, so with only one of the two set both
			// getters return the same text.
			return (TextUtils.isEmpty(_displayName) && !TextUtils.isEmpty(_question)) ? _question : _displayName;
		}

		public void setDisplayName(String displayName) {
			this._displayName = displayName;
		}

		public String getResultsNames() {
			return _resultsNames;
		}

		public void setResultsNames(String resultsNames) {
			this._resultsNames = resultsNames;
		}

		public boolean requireScore() {
			return _requireScore;
		}

		public void setRequireScore(boolean requireScore) {
			this._requireScore = requireScore;
		}

		/**
		 * Equality looks at object id, display name and result names, and treats null and empty
		 * names as the same. addScoreToSubmit uses it to drop a second score for the same object
		 * with the same names.
		 */
		@Override
		public boolean equals(Object o) {

			boolean isEqual = false;

			if (o instanceof SubmitResult) {

				SubmitResult submitResult = (SubmitResult) o;

				boolean sameDisplayName = false;
				boolean sameResultNames = false;

				// Two names match when both are non-empty and equal, or both are null or empty; so
				// null and "" count as the same name.
				if ((!TextUtils.isEmpty(_displayName) && !TextUtils.isEmpty(submitResult._displayName) && _displayName.contentEquals(submitResult._displayName))
						|| (TextUtils.isEmpty(_displayName) && TextUtils.isEmpty(submitResult._displayName))) {

					sameDisplayName = true;
				}

				if (((!TextUtils.isEmpty(_resultsNames) && !TextUtils.isEmpty(submitResult._resultsNames) && _resultsNames.contentEquals(submitResult._resultsNames))
						|| (TextUtils.isEmpty(_resultsNames) && TextUtils.isEmpty(submitResult._resultsNames)))) {

					sameResultNames = true;
				}

				// TextUtils.equals treats two nulls as equal but null and "" as different, so
				// object ids, unlike the names, must match exactly.
				if (sameDisplayName && sameResultNames && TextUtils.equals(_objectId, submitResult._objectId)) {

					isEqual = true;
				}
			}

			return isEqual;
		}

	}
}
