package com.ralvavan.dp.reader.model.layoutelements.quizz;

import java.io.Serializable;

/**
 * Where and as whom quiz results are sent (an xAPI learning record store).
 */
public class QuizzConnectionData implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _endPoint;
	protected String _userName;
	protected String _password;
	protected String _actorName;
	protected String _actorMail;
	protected String _accountHomePage;
	protected String _accountName;

	public QuizzConnectionData(String endPoint, String userName, String password, String actorName, String actorMail, String accountHomePage, String accountName)
	{
		_endPoint = endPoint;
		_userName = userName;
		_password = password;
		_actorName = actorName;
		_actorMail = actorMail;
		_accountHomePage = accountHomePage;
		_accountName = accountName;
	}

	public String getEndPoint()
	{
		return _endPoint;
	}

	public String getUserName()
	{
		return _userName;
	}

	public String getPassword()
	{
		return _password;
	}

	public String getActorName()
	{
		return _actorName;
	}

	public String getActorMail()
	{
		return _actorMail;
	}

	public String getAccountHomePage()
	{
		return _accountHomePage;
	}

	public String getAccountName()
	{
		return _accountName;
	}
}
