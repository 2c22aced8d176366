package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * A user's annotation (bookmark, note) on a page of an issue. The path is the page reference
 * "article/spread/page".
 */
public interface IAnnotation {
	AnnotationTypeEnum getType();

	void setType(AnnotationTypeEnum type);

	String getId();

	void setId(String id);

	String getPath();

	void setPath(String path);

	ReaderLocation getLocation();

	String getTitle();

	void setTitle(String title);

	String getNote();

	void setNote(String note);

	String getText();

	String getMetadata();

	void setMetadata(String metadata);

	String getUserId();

	void setUserId(String userId);

	String getIssueId();

	void setIssueId(String issueId);

	Long getCreationDate();

	void setCreationDate(Long creationDate);

	Long getModificationDate();

	void setModificationDate(Long modificationDate);

	boolean isDeleted();

	void isDeleted(boolean deleted);
}
