package com.ralvavan.dp.reader.model.layoutelements.quizz;

/**
 * The connection used when the host gives none: a record store on this machine and an anonymous
 * test actor.
 */
public class QuizzTestConnectionData extends QuizzConnectionData
{
	private static final long serialVersionUID = 1L;

	public QuizzTestConnectionData()
	{
		super("http://localhost:8080/xapi/", "", "", "test", "test@localhost", "http://localhost", "test");
	}
}
