/*
 * Mutable record of one app, user and reference with the date of its last annotation change.
 * SynchronizationManager builds one for each reference it reconciles and saves it to both stores.
 */
package com.ralvavan.dp.reader.model.annotations;

/**
 * Date of the last annotation change of an app, user and issue (reference).
 */
public class ReferenceCaches {
	private String _appId;
	/**
	 * Defaults to the empty string rather than null, so an entry whose user is never set still has
	 * a user id.
	 */
	private String _userId = "";
	private String _refId;
	private Long _modificationDate;

	public String getAppId() {
		return _appId;
	}

	public void setAppId(String appId) {
		_appId = appId;
	}

	public String getUserId() {
		return _userId;
	}

	public void setUserId(String userId) {
		_userId = userId;
	}

	public String getRefId() {
		return _refId;
	}

	public void setRefId(String refId) {
		_refId = refId;
	}

	public Long getModificationDate() {
		return _modificationDate;
	}

	public void setModificationDate(Long modificationDate) {
		_modificationDate = modificationDate;
	}
}
