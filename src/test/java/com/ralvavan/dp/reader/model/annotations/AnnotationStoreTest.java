/*
 * Saves annotations through the device's annotation repository, built on an AnnotationDataBridge
 * over the test application. It reads them back with the same kind of criteria that selects one
 * issue and one user and leaves out soft-deleted rows. The test checks that a note's fields
 * survive the round trip and that rows of another issue or user are not returned. It also checks
 * that saving a deleted copy under the same id hides that note.
 */
package com.ralvavan.dp.reader.model.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;

import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.utils.dao.ObjectCriteria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The annotation store of the device, queried as the annotations manager loads an issue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnnotationStoreTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own store object.
	 */
	private final IAnnotationsEntities _store = new AnnotationsEntities(new AnnotationDataBridge(RuntimeEnvironment.getApplication()));

	/**
	 * The conditions use ? placeholders, which getParams fills in order: the issue id, then the
	 * user id. The deleted=0 clause is what keeps soft-deleted annotations out of the results.
	 */
	private static ObjectCriteria issue(final String issueId, final String userId) {
		return new ObjectCriteria() {
			@Override
			public String getStringConditions() {
				return "ref_id=? and user_id=? and deleted=0";
			}

			@Override
			public String[] getParams() {
				return new String[]{issueId, userId};
			}
		};
	}

	/**
	 * Every annotation gets the empty user id, which matches queries made with issue(id, "").
	 */
	private static Annotation annotation(AnnotationTypeEnum type, String id, String issueId, String path) {
		Annotation a = new Annotation(type);
		a.setId(id);
		a.setIssueId(issueId);
		a.setUserId("");
		a.setPath(path);
		a.setTitle(id);
		a.setModificationDate(1000L);
		return a;
	}

	@Test
	public void savedAnnotationsComeBackForTheirIssueUntilDeleted() {
		Annotation note = annotation(AnnotationTypeEnum.NOTE, "n1", "42", "1/2/0");
		note.setNote("text");
		note.setSelectionPoints(new PointF[]{new PointF(1.5f, 2f), new PointF(3f, 4f)});
		_store.getAnnotationRepository().save(note);
		_store.getAnnotationRepository().save(annotation(AnnotationTypeEnum.BOOKMARK, "BOOKMARK#1/2/0", "42", "1/2/0"));
		// This bookmark belongs to issue 43, so the query for issue 42 finds only two rows: the
		// note and the first bookmark.
		_store.getAnnotationRepository().save(annotation(AnnotationTypeEnum.BOOKMARK, "BOOKMARK#0/0/0", "43", "0/0/0"));

		List<IAnnotation> found = _store.getAnnotationRepository().find(issue("42", ""));
		assertEquals(2, found.size());
		// The order of the results is not relied on, so the note is picked out by its id.
		Annotation back = (Annotation) (found.get(0).getId().equals("n1") ? found.get(0) : found.get(1));
		assertEquals(AnnotationTypeEnum.NOTE, back.getType());
		assertEquals("text", back.getNote());
		assertEquals("1/2/0", back.getPath());
		assertEquals(Long.valueOf(1000L), back.getModificationDate());
		assertEquals(1.5f, back.getSelectionPoints()[0].x, 0f);
		// The path "1/2/0" is read back as a page-position location whose spread number is 2, the
		// second segment of the path.
		assertEquals(2, ((com.ralvavan.dp.reader.model.locations.PagePositionLocation) back.getLocation()).getNumSpread());

		// saving the same id again replaces the row; a soft-deleted annotation is not loaded any more
		note.isDeleted(true);
		_store.getAnnotationRepository().save(note);
		found = _store.getAnnotationRepository().find(issue("42", ""));
		assertEquals(1, found.size());
		assertEquals(AnnotationTypeEnum.BOOKMARK, found.get(0).getType());
		// No row was saved for user "someone", so the same issue queried for that user comes back
		// empty.
		assertTrue(_store.getAnnotationRepository().find(issue("42", "someone")).isEmpty());
	}
}
