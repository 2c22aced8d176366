/*
 * Hosts one quiz question's answer widget, which the factory builds from the description's element
 * type, and passes it this element's lifecycle calls, taps, list item clicks, scale changes and
 * named generic actions. Nothing is forwarded until a description with an element type has been
 * set: before that the widget is null and every forwarding method does nothing. The
 * elementQuizIdentifier action parses the question's number into _elementQuizId, which
 * createElementIdentifier then joins to the element id. The load and save touch flags are raised
 * only by the "load" and "save" actions and lowered only through their setters.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.ILEElementQuiz;
import com.ralvavan.dp.reader.layoutelements.quizz.elementquiz.LEElementQuizFactory;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import java.util.List;
import java.util.Map;

/**
 * One question of a quiz. Shows the answer widget of the question's type (drop-down, check boxes,
 * free text) and runs the generic actions that its quiz (LEQuizz) sends: elementQuizIdentifier,
 * check, getScore, save, load, reset, show, stopEdition.
 */
public class LEElementQuizz extends LayoutElement<LEElementQuizzDescription> implements
		AdapterView.OnItemClickListener, IGenActionExecutor<Map<String, String>> {

	/**
	 * Null until setLayoutElementDescription receives a description with an element type and the
	 * factory returns a widget; also null if the factory returns none.
	 */
	private ILEElementQuiz _elementQuiz;
	/**
	 * Empty until an elementQuizIdentifier result carries a "number", so before then
	 * createElementIdentifier ends with a bare "-".
	 */
	private String _elementQuizId = "";
	/**
	 * Set by the "load" action and the "save" action respectively; the "ForCreation" variants
	 * leave both flags untouched.
	 */
	private boolean _loadTouch = false;
	private boolean _saveTouch = false;

	/**
	 * Scrolls are never claimed here, and only single taps that the base well reports as handled
	 * reach the widget.
	 */
	private final LayoutElementEventWellListener<LEElementQuizz> _eventWell = new LayoutElementEventWellListener<LEElementQuizz>(
			this) {
		@Override
		public boolean beginGesture(GestureType type, GestureDirection direction, Constants.Point position) {
			boolean handled = super.beginGesture(type, direction, position);
			if (handled && type == GestureType.SingleTapUp && _elementQuiz != null) {
				_elementQuiz.onLayoutElementClick();
			}
			return handled;
		}

		@Override
		public boolean isHandledScroll(GestureType type, GestureDirection direction) {
			return false;
		}
	};

	public LEElementQuizz(Context context) {
		super(context);
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
		// Read before the super call, which assigns the description. The widget is then built only
		// once, and later descriptions do not rebuild it.
		boolean first = _layoutElementDescription == null;
		super.setLayoutElementDescription(layoutElementDescription);
		if (first && _layoutElementDescription != null && _layoutElementDescription.getElementType() != null) {
			_elementQuiz = LEElementQuizFactory.getInstance().createLEElementQuiz(
					_layoutElementDescription.getElementType(), getContext(), this);
			if (_elementQuiz != null) {
				_elementQuiz.buildUI();
			}
		}
	}

	public ILEElementQuiz getElementQuiz() {
		return _elementQuiz;
	}

	public String getElementQuizId() {
		return _elementQuizId;
	}

	/**
	 * @return the id of this question in the quiz results: element id and number in the quiz
	 */
	public String createElementIdentifier() {
		// E.g. element ID "q1" and number "3" give "q1-3".
		return getLayoutElementDescription().getID() + "-" + _elementQuizId;
	}

	/**
	 * @return the text size of the question (the given default: questions carry no text style)
	 */
	public float getTextSize(float defaultSize) {
		return defaultSize;
	}

	public boolean isTextStyleExists() {
		return false;
	}

	/**
	 * Styles a text of the answer widget; the size is in scaled pixels, times the element's scale.
	 */
	public void setTextViewStyle(TextView textView, int color, int gravity, float size, String kind) {
		textView.setTextColor(color);
		textView.setGravity(gravity);
		// The size is multiplied by the parent scale, e.g. 14 at scale 1.5 gives 21 sp.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (getTextSize(size) * getParentScale()));
	}

	public boolean isLoadTouch() {
		return _loadTouch;
	}

	public void setLoadTouch(boolean loadTouch) {
		_loadTouch = loadTouch;
	}

	public boolean isSaveTouch() {
		return _saveTouch;
	}

	public void setSaveTouch(boolean saveTouch) {
		_saveTouch = saveTouch;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (_elementQuiz != null) {
			_elementQuiz.onItemClick(position);
		}
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		if (_elementQuiz != null) {
			// _handler is inherited from LayoutElement and handed to the widget with the new
			// factor.
			_elementQuiz.setFactorScale(_handler, factorScale);
		}
	}

	@Override
	public void onPreload() {
		if (_elementQuiz != null) {
			_elementQuiz.onPreload();
		}
		// The element reports Loaded even when no widget exists, so a question without a widget
		// still counts as loaded.
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
		if (_elementQuiz != null) {
			_elementQuiz.onStart();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return _eventWell;
	}

	@Override
	public void executeGenAction(View sender, final AveGenAction genericAction) {
		// With no widget every action is dropped, including elementQuizIdentifier, so the
		// question's number is never set.
		if (_elementQuiz == null) {
			return;
		}
		String name = genericAction.getActionName();
		if ("elementQuizIdentifier".equals(name)) {
			// This element is registered as the parser's executor, and the parsed rows are read in
			// executeGenericParserResult.
			GenActionDataParser parser = new GenActionDataParser(genericAction);
			parser.setIGenActionExecutor(this);
			parser.execute();
		} else if ("check".equals(name)) {
			_elementQuiz.checkAnswer();
			// The answer is always checked, but the result goes back only when the sender is an
			// LEQuizz.
			if (sender instanceof LEQuizz) {
				_elementQuiz.sendCheckResult((LEQuizz) sender);
			}
		} else if ("getScore".equals(name)) {
			if (sender instanceof LEQuizz) {
				_elementQuiz.sendScoreToSubmit((LEQuizz) sender);
			}
		} else if ("save".equals(name)) {
			// The flag is raised before saveState runs, so it is already set while the state is
			// saved.
			_saveTouch = true;
			_elementQuiz.saveState();
		} else if ("saveForCreation".equals(name)) {
			_elementQuiz.saveState();
		} else if ("load".equals(name)) {
			_loadTouch = true;
			_elementQuiz.restoreState();
		} else if ("loadForCreation".equals(name)) {
			_elementQuiz.restoreState();
		} else if ("reset".equals(name) || "resetSelection".equals(name)) {
			_elementQuiz.resetState();
		} else if ("show".equals(name)) {
			_elementQuiz.showAnswer();
		} else if ("stopEdition".equals(name)) {
			_elementQuiz.stopEdition();
		}
	}

	@Override
	public void executeGenericParserResult(AveGenAction action, List<Map<String, String>> result) {
		// Only the first row is read. Other action names, an empty result or a missing "number"
		// leave the id unchanged.
		if ("elementQuizIdentifier".equals(action.getActionName()) && !result.isEmpty()
				&& result.get(0).get("number") != null) {
			_elementQuizId = result.get(0).get("number");
			// Called after the id is stored, so the widget sees the new value.
			_elementQuiz.executeGenAction();
		}
	}
}
