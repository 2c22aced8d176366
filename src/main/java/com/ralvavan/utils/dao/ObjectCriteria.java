package com.ralvavan.utils.dao;

/**
 * Selection handed to a repository's find: an SQL where clause, with '?' for each value given by
 * {@link #getParams()}.
 */
public abstract class ObjectCriteria {

	public abstract String getStringConditions();

	/**
	 * Values of the '?' of the clause, in order; null when the clause has none.
	 */
	public String[] getParams() {
		return null;
	}
}
