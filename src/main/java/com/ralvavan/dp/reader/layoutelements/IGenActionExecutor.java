package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * Interface that will execute the genAction parsed
 * 
 *
 * @param <T> Type of element parsed
 */
public interface IGenActionExecutor<T> {

	/**
	 * Execute the action for the view passed
	 * @param view
	 *            The {@link View} that would be affected by the action if the action concern a View (MoveTo, ShowMethod...). Could be null.
	 * @param genAction
	 *            A
	 *            {@link AveGenAction} to execute
	 */
	public void executeGenAction(final View view, final AveGenAction genAction);
	
	/**
	 *  Execute the Generic parser result
	 *  
	 * @param action {@link AveGenAction} parsed
	 * @param result List parsed from the action parser.
	 */
	public void executeGenericParserResult(AveGenAction action, List<T> result);

}
