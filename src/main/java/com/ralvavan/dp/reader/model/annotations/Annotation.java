/*
 * Holds one reader annotation of a given type, with its owner and issue ids, text, note, metadata,
 * timestamps and deleted flag. The page reference string serves as the path, and getLocation
 * converts it lazily into a ReaderLocation that stays cached until setPath changes the reference.
 * Equality falls back to comparing non-null ids, so a copy loaded from storage can match the
 * in-memory instance.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

public class Annotation implements IAnnotation {

    protected AnnotationTypeEnum _type;
    protected String _id;
    /**
     * Starts as two zeroed points, so getSelectionPoints returns a non-null array until a caller
     * replaces it.
     */
    protected PointF[] _selectionPoints = new PointF[]{
            new PointF(), new PointF()
    };
    /**
     * Stays 0 until setColor is called.
     */
    private int _color;
    protected String _text;
    protected String _reference;
    protected String _title;
    protected String _note;
    protected String _metadata;
    protected String _userId;
    protected String _issueId;
    private ReaderLocation _readerLocation;
    /**
     * Boxed longs in milliseconds, so both dates are null until set.
     */
    protected Long _creationDate;
    protected Long _modificationDate;
    protected boolean _isDeleted;

    public Annotation() {
    }

    public Annotation(AnnotationTypeEnum type) {
        _type = type;
    }

    public AnnotationTypeEnum getType() {
        return _type;
    }

    public void setType(AnnotationTypeEnum type) {
        _type = type;
    }

    public int getColor() {
        return _color;
    }

    public void setColor(int color) {
        _color = color;
    }

    public PointF[] getSelectionPoints() {
        return _selectionPoints;
    }

    /**
     * Stores the caller's array itself, so later changes to its points show through this
     * annotation.
     */
    public void setSelectionPoints(PointF[] positions) {
        _selectionPoints = positions;
    }

    public void setText(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    @Override
    public void setNote(String note) {
        _note = note;
    }

    @Override
    public String getPath() {
        return _reference;
    }

    /**
     * Builds the location once from the reference and reuses it. It returns null while the
     * reference is null or empty and nothing is cached.
     */
    public ReaderLocation getLocation(){
        if(_readerLocation == null && !TextUtils.isEmpty(_reference)){

            _readerLocation = ReaderLocation.createReaderLocation(0);
            _readerLocation.setLocation(_reference);
        }

        return _readerLocation;
    }

    public void setPath(String reference) {
        _reference = reference;
        // Drops the cached location so the next getLocation call rebuilds it from the new
        // reference.
        _readerLocation = null;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public boolean isDeleted() {
        return _isDeleted;
    }

    /**
     * Setter overload of isDeleted; AnnotationsManager sets it to true on delete and back to false
     * on save.
     */
    public void isDeleted(boolean deleted) {
        _isDeleted = deleted;
    }

    public void setMetadata(String metadata) {
        _metadata = metadata;
    }

    public String getMetadata() {
        return _metadata;
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    @Override
    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public void setId(String id) {
        this._id = id;
    }

    public Long getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Long creationDate) {
        _creationDate = creationDate;
    }

    public Long getModificationDate() {
        return _modificationDate;
    }

    public void setModificationDate(Long modificationDate) {
        _modificationDate = modificationDate;
    }

    @Override
    public String getNote() {
        return _note;
    }

    /**
     * Identity comes first. Otherwise any IAnnotation with the same non-null id counts as equal,
     * while two annotations with null ids are equal only when they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        boolean res = super.equals(o);

        if (!res && o instanceof IAnnotation){
			res = getId() != null && getId().equals(((IAnnotation) o).getId());
        }

        return res;
    }
}
