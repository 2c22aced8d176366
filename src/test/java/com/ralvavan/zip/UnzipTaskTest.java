package com.ralvavan.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.exceptions.UnzipIOException;
import com.ralvavan.tasks.TasksManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnzipTaskTest {

	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private String _result;
	private Exception _exception;

	private final GenericEvent<String> _completeListener = new GenericEvent<String>() {
		@Override
		public void performed(Object sender, EventArgs<String> args) {
			_result = args.getValue1();
		}
	};
	private final GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {
		@Override
		public void performed(Object sender, EventArgs<Exception> args) {
			_exception = args.getValue1();
		}
	};

	private void run(UnzipTask task) throws Exception {
		task.addWeakCompleteListener(_completeListener);
		task.addWeakExceptionListener(_exceptionListener);
		TasksManager manager = new TasksManager();
		manager.postSerial(task);
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (_result == null && _exception == null && System.currentTimeMillis() < end);
	}

	@Test
	public void unzipsFilesAndFoldersThenDeletesTheZip() throws Exception {
		File zipFile = _tmp.newFile("issue.zave");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		out.putNextEntry(new ZipEntry("pages/"));
		out.putNextEntry(new ZipEntry("pages/1.txt"));
		out.write("page one".getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("documentInfo.xml"));
		out.write("<resources/>".getBytes("UTF-8"));
		out.close();
		File target = new File(_tmp.getRoot(), "issue");

		Context context = RuntimeEnvironment.getApplication();
		run(new UnzipTask(context, zipFile.getPath(), target.getPath(), true));

		assertEquals(target.getPath(), _result);
		assertEquals("page one", new String(Files.readAllBytes(new File(target, "pages/1.txt").toPath()), Charset.forName("UTF-8")));
		assertTrue(new File(target, "documentInfo.xml").exists());
		assertFalse(zipFile.exists());
	}

	@Test
	public void brokenZipGivesUnzipIOExceptionAndIsKept() throws Exception {
		File zipFile = _tmp.newFile("broken.zave");
		Files.write(zipFile.toPath(), "not a zip".getBytes("UTF-8"));

		Context context = RuntimeEnvironment.getApplication();
		run(new UnzipTask(context, zipFile.getPath(), new File(_tmp.getRoot(), "out").getPath(), true));

		assertTrue(_exception instanceof UnzipIOException);
		assertEquals(context.getString(com.ralvavan.utils.R.string.unzip_ioerror), _exception.getMessage());
		assertEquals(null, _result);
		assertTrue(zipFile.exists());
	}
}
