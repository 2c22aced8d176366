package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.elementquizdescription.LECheckboxDescription;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Loading a document folder into the model, as the reader and the search service do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AVEDocumentControllerTest {

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private final Context _context = RuntimeEnvironment.getApplication();

	private static String sample() throws Exception {
		return new File(AVEDocumentControllerTest.class.getResource("/reader/sample/sample.proj").toURI()).getParent();
	}

	/** Parses asynchronously and waits for the listener; returns {successful, document}. */
	private Object[] parse(String path) throws Exception {
		final Object[] result = new Object[2];
		AVEDocumentController controller = new AVEDocumentController(_context, path);
		controller.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {
			@Override
			public void onAVEDocumentParsed(boolean successful, AVEDocument document) {
				result[0] = successful;
				result[1] = document;
			}
		});
		controller.parseDocumentAsync();
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result;
	}

	private String folder(String proj) throws Exception {
		File dir = _tmp.newFolder();
		FileOutputStream out = new FileOutputStream(new File(dir, "doc.proj"));
		out.write(proj.getBytes("UTF-8"));
		out.close();
		return dir.getPath();
	}

	@Test
	public void loadsTheSampleInPortrait() throws Exception {
		Object[] result = parse(sample());
		assertEquals(true, result[0]);
		AVEDocument doc = (AVEDocument) result[1];

		assertEquals("Sample issue", doc.getDocTitle());
		assertEquals(2, doc.getArticles().size());
		assertEquals("V", doc.getBestLayout(_context).getCode());
		assertTrue(((SpreadBarDescription) doc.getBestLayout(_context).getBrowseBar()).useArrows());
		assertEquals(2, doc.getArticle(1).getNbrTotalScreen());

		Page page = doc.getPage(_context, 1, 1);
		assertEquals("p3", page.getIndex());
		assertEquals("1/1/0", page.getLocation().getPath());
		assertTrue(new File(page.getPreviewFilePath()).exists());
		assertEquals(doc.getReaderSettings(), page.getReaderSettings());
		LEImageDescription image = (LEImageDescription) doc.getPage(_context, 1, 0).getLayoutElements().get(0);
		assertEquals("pages/p3_thumb.png", image.getFileSource().getRelativePath());
		assertTrue(new File(image.getFileSource().getAbsoluteFilePath()).exists());

		LETextDescription text = (LETextDescription) doc.getPage(_context, 0, 0).getLayoutElements().get(0);
		assertEquals("Sample <b>issue</b>", text.getBrutContent());
		assertEquals(0, text.getBackgroundColor());
		assertEquals(80f, text.getRect().size.width, 0f);
		assertEquals("story", ((AveActionGoToMarker) text.getActions().get(0)).getMarkerId());

		assertEquals(1, doc.getAnchor("story").getArticleIndex());
		assertEquals("1/0/0", doc.getTocContent().getChildren().get(1).getLocation().getLocation());
		assertEquals("Second page", doc.getTocContent().getChildren().get(1).getChildren().get(0).getTitle());
		assertTrue(doc.getMenuBar().containsItem(11));
		assertEquals(0xFF202020, doc.getMenuBar().getBackgroundColor());
		assertEquals(3f, doc.getReaderSettings().getZoomMax(), 0f);
	}

	@Test
	public void landscapeShowsSpreadsWithTheirScenes() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		AVEDocument doc = (AVEDocument) parse(sample())[1];

		assertEquals("H", doc.getBestLayout(_context).getCode());
		Spread spread = (Spread) doc.getPage(_context, 1, 0);
		assertEquals(2, spread.getPages().size());
		assertEquals("2;3", spread.getName());
		assertEquals("1;2", spread.getPageIndex());
		assertEquals(192f, spread.getSize().width, 0f);
		assertEquals("1/0/1", spread.getPages().get(1).getLocation().getPath());
		assertEquals(2, spread.getThumbnailFilePath().split(";").length);
		assertTrue(doc.hasAllPreviews(_context));
		assertEquals(2, doc.getArticle(1).getNbrTotalPages());

		assertEquals(spread, doc.getScenes().get("sc1"));
		assertEquals(0.5f, doc.getSceneRect().get("sc1").size.width, 0f);
		assertEquals("sc1", doc.getSceneIdOfLayoutElement("p2h-img"));
		assertEquals(new android.graphics.Point(1, 0), doc.getLayoutElementByPage().get("p2h-img"));
		assertEquals("sc1", spread.getReadingMotions().get(0).getReadingZones().get(0).getSceneID());
	}

	@Test
	public void theHostGuiFileSetsTheBars() throws Exception {
		File gui = new File(folder("<document><menuBar height=\"64\" position=\"0\"><item type=\"16\"/></menuBar>"
				+ "<readerSettings zoomMax=\"5\"/></document>"), "doc.proj");
		Bundle extras = new Bundle();
		extras.putString("ExtraOptionGui", gui.getPath());
		ReaderExtraOptions.getInstance().readExtras(extras);
		try {
			AVEDocument doc = (AVEDocument) parse(sample())[1];
			assertEquals(64, doc.getMenuBar().getHeight());
			assertTrue(doc.getMenuBar().containsItem(16));
			assertFalse(doc.getMenuBar().containsItem(11));
			assertEquals(5f, doc.getPage(_context, 0, 0).getReaderSettings().getZoomMax(), 0f);
			assertEquals(2, doc.getArticles().size());
		} finally {
			Field instance = ReaderExtraOptions.class.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Test
	public void readsQuizAnswersKeyByKey() throws Exception {
		String dir = folder("<document><article><layout><page id=\"q\">"
				+ "<layoutElement class=\"LEElementQuizzDescription\" id=\"q1\" question=\"Capital?\" layoutElementIds=\"a;b\">"
				+ "<checkbox typeId=\"multiChoice\"><value key=\"oneAnswerOnly\" value=\"1\"/>"
				+ "<value key=\"checkImage\" value=\"1\"/><value key=\"path\" value=\"on.png\"/>"
				+ "<answer correct=\"true\" score=\"2\">Paris</answer><answer correct=\"false\" score=\"-1\">Lyon</answer>"
				+ "</checkbox></layoutElement></page></layout></article></document>");
		AVEDocument doc = (AVEDocument) parse(dir)[1];

		LEElementQuizzDescription question = (LEElementQuizzDescription) doc.getPage(_context, 0, 0).getLayoutElements().get(0);
		assertEquals(Arrays.asList("a", "b"), question.getLayoutElementIds());
		assertEquals(Arrays.asList("Paris", "Lyon"), question.getChoices());
		assertEquals(Arrays.asList("Paris"), question.getCorrectAnswer());
		assertEquals(-1.0, question.getScores().get("Lyon"), 0);
		LECheckboxDescription checkbox = (LECheckboxDescription) question.getLEElementQuiz();
		assertTrue(checkbox.getOneAnswerOnly());
		assertEquals(dir + File.separator + "on.png", checkbox.getCheckImagePath());
	}

	@Test
	public void aFolderThatCannotBeReadFails() throws Exception {
		Object[] noProj = parse(_tmp.newFolder().getPath());
		assertEquals(false, noProj[0]);
		assertNull(noProj[1]);

		assertEquals(false, parse(folder("<document titel=\"typo\"/>"))[0]);
		assertEquals(false, parse(folder("<document><article><layout><page id=\"x\" size=\"10\"/></layout></article></document>"))[0]);
		assertEquals(false, parse(folder("<document><article><layout><page class=\"Article\"/></layout></article></document>"))[0]);
		assertFalse((Boolean) parse(folder("<document><article>"))[0]);
	}
}
