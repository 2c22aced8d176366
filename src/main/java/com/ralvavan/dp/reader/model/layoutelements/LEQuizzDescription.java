package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz: its question elements, attempts, scores, the boxes showing the attempts left, the
 * actions run on success, on a bad try and on failure, and the activity reported to the LRS.
 */
public class LEQuizzDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	private int _maxAttempt = 1;
	private boolean _autoSaved;
	private List<String> _layoutElementIds = new ArrayList<String>();
	private List<String> _attemptBoxesList = new ArrayList<String>();
	private double _maxScore;
	private double _passScore;
	private String _activityId;
	private String _activityName;
	private String _activityDescription;
	private List<AveActionDescription> _successActions = new ArrayList<AveActionDescription>();
	private List<AveActionDescription> _badTryActions = new ArrayList<AveActionDescription>();
	private List<AveActionDescription> _failActions = new ArrayList<AveActionDescription>();

	public int getMaxAttempt()
	{
		return _maxAttempt;
	}

	public boolean isAutoSaved()
	{
		return _autoSaved;
	}

	public List<String> getLayoutElementIds()
	{
		return _layoutElementIds;
	}

	public List<String> getAttemptBoxesList()
	{
		return _attemptBoxesList;
	}

	public double getMaxScore()
	{
		return _maxScore;
	}

	public double getPassScore()
	{
		return _passScore;
	}

	/**
	 * @param type "successActions", "badTryActions" or "failActions".
	 * @return the actions of that kind, or null for another type.
	 */
	public List<AveActionDescription> getAveActionDescriptionFromType(String type)
	{
		if ("successActions".equals(type))
			return _successActions;
		if ("badTryActions".equals(type))
			return _badTryActions;
		if ("failActions".equals(type))
			return _failActions;
		return null;
	}

	public String getActivityId()
	{
		return _activityId;
	}

	public String getActivityName()
	{
		return _activityName;
	}

	public String getActivityDescription()
	{
		return _activityDescription;
	}
}
