/*
 * Writes a minimal PDF by hand into a temporary folder and builds page elements for it through
 * LayoutElementFactory. It then preloads two of them: page 0 of the one-page file must reach
 * Loaded, and page 3 must reach Error. Loading ends away from the test thread, so each check polls
 * the element's description status while running the main looper.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** A PDF page of the document becomes a page element that opens its file and loads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LEBackgroundPDFTest {

	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();

	/**
	 * The anonymous subclass sets the description's fields in an instance initializer. The 200x300
	 * rect is the same size as the PDF's MediaBox.
	 */
	private LEBackgroundPDFDescription page(final File dir, final String file, final int index) {
		return new LEBackgroundPDFDescription() {
			{
				_id = "pdf";
				_rect = new Constants.Rect(0, 0, 200, 300);
				_fileSource = new FileSource(dir.getAbsolutePath(), file);
				_pageIndex = index;
			}
		};
	}

	/**
	 * Polls for at most 5 seconds, idling the main looper so that results posted back to it
	 * arrive. On timeout it returns the current state, so an element still Loading fails the
	 * caller's assertEquals instead of hanging the test.
	 */
	private static Status.LoadState waitForLoad(LayoutElement<?> le) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (le.getLayoutElementDescription().getStatus().getLoadState() == Status.LoadState.Loading
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return le.getLayoutElementDescription().getStatus().getLoadState();
	}

	@Test
	public void pdfPageLoadsAndMissingPageFails() throws Exception {
		File dir = _folder.newFolder();
		FileOutputStream out = new FileOutputStream(new File(dir, "doc.pdf"));
		// ISO-8859-1 gives one byte per character. The file holds one Pages node with Count 1 and
		// one Page, so only index 0 exists.
		out.write(("%PDF-1.4\n1 0 obj << /Type /Pages /Kids [2 0 R] /Count 1 >> endobj\n"
				+ "2 0 obj << /Type /Page /Parent 1 0 R /MediaBox [0 0 200 300] >> endobj\n%%EOF\n").getBytes("ISO-8859-1"));
		out.close();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		LayoutElement<?> le = LayoutElementFactory.getLayoutElement(page(dir, "doc.pdf", 0), activity);
		assertEquals(LEBackgroundPDF.class, le.getClass());
		le.setFactorScale(1);
		le.preload();
		assertEquals(Status.LoadState.Loaded, waitForLoad(le));

		// Index 3 is past the only page (index 0), so this load is expected to end in Error rather
		// than Loaded.
		LayoutElement<?> missing = LayoutElementFactory.getLayoutElement(page(dir, "doc.pdf", 3), activity);
		missing.preload();
		assertEquals(Status.LoadState.Error, waitForLoad(missing));
	}
}
