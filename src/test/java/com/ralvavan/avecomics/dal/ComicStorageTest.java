/*
 * Exercises the comic storage code on top of the inherited store test setup. One test downloads
 * and unpacks an owned comic through the download service. The others fill the storage folders
 * past the account's limit and check what the cleaning service deletes or keeps. Robolectric only
 * records the services the code starts, so each test builds the service from the recorded intent
 * and calls its start command itself.
 */
package com.ralvavan.avecomics.dal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvavan.avecomics.dal.account.AFAccountManager;
import com.ralvavan.avecomics.dal.account.AFUserAccount;
import com.ralvavan.avecomics.dal.database.model.AFDBComic;
import com.ralvavan.avecomics.dal.web.AFDownloadingRunnable;
import com.ralvavan.avecomics.dal.web.AFDownloadingService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Comics on the device: downloading and unpacking them, and cleaning the storage up. */
public class ComicStorageTest extends StoreTestCase {

	/**
	 * Downloads one zave as the product screen does (the comic registered under its zave name, a
	 * listener, the download service started), and waits for the end of its extraction.
	 */
	private void download(AFDBComic comic, String downloadDir, String zaveId, String token) throws Exception {
		// The name comes from the download folder, and the comic is stored under that same key for
		// the service to find.
		String zaveName = AFDownloadingService.getZaveName(downloadDir);
		AFDownloadingService.currentDownloadedComics.put(zaveName, comic);
		final CountDownLatch end = new CountDownLatch(1);
		// -1 means no result yet; after the wait it holds the reported error code, and the test
		// expects 0.
		final AtomicInteger error = new AtomicInteger(-1);
		AFDownloadingRunnable download = new AFDownloadingRunnable(Integer.parseInt(zaveId), zaveName, token, activity);
		download.setListener(new AFDownloadingRunnable.AFDownloadRunnableListener() {
			public void onDownloadStart(int id) {}
			public void onDownloadProgress(int id, float progress) {}
			public void onDownloadEnd(int id, int resultError) {
				// Only a failed download releases the latch; after a successful one the extraction
				// follows, and its end releases it.
				if (resultError != 0) {
					error.set(resultError);
					end.countDown();
				}
			}
			public void onExtractionStart(int id) {}
			public void onExtractionProgress(int id, float progress) {}
			public void onExtractionEnd(int id, int resultError) {
				error.set(resultError);
				end.countDown();
			}
		});
		assertTrue(download.start());

		// The runnable's start asked the activity to start the download service; here the test
		// takes that intent and runs the service by hand.
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(AFDownloadingService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AFDownloadingService.class, service).create().startCommand(0, 1);
		// Waits up to 30 seconds; if it times out, the assertion fails with this message.
		assertTrue("download did not end", end.await(30, TimeUnit.SECONDS));
		assertEquals(0, error.get());
	}

	private static String[] files(String dir) {
		String[] names = new File(dir).list();
		// Sorting makes the comparison independent of the order in which the files are listed.
		Arrays.sort(names);
		return names;
	}

	@Test
	public void ownedComicIsDownloadedAndUnpacked() throws Exception {
		updateCatalogue();
		signIn(READER, READER_PASSWORD);
		AFAccountManager.getInstance().updateComics(activity, dataManager());
		AFDBComic comic = dataManager().getComicForID("101");
		String dir = comic.getDownloadDirPathAVEScreen(READER);

		download(comic, dir, comic.getScreenAveID(), sessionId());

		assertTrue(comic.isDownloadedAVEScreen(READER));
		// Compares the whole sorted listing, so any extra or missing file fails the test.
		assertArrayEquals(new String[] {".nomedia", "anime.xml", "p1.png", "p2.png", "p3.png", "screen.xml"}, files(dir));
	}

	private static void write(String path, int bytes) throws IOException {
		new File(path).getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(path);
		// The bytes are all zero; only the file size matters to the storage checks.
		out.write(new byte[bytes]);
		out.close();
	}

	@Test
	public void fullStorageIsCleanedUp() throws Exception {
		AFUserAccount account = AFAccountManager.getInstance().getUserAccount();
		account.setEmail(READER);
		account.setStorageSpaceLimit(10); // 10 000 bytes
		String ave = AFPathConstants.PATH_AVE_DIRECTORY;
		AFMemoryManager memory = AFMemoryManager.getInstance();
		// Together 4000 + 4000 + 8000 + 3000 = 19000 bytes, well above the 10000-byte limit.
		write(ave + "/preview325/p1.png", 4000);
		write(ave + "/" + READER + "/ave12_tmp", 4000);
		write(ave + "/other@mail.example/ave311/p1.png", 8000);
		write(ave + "/" + READER + "/ave311/p1.png", 3000);

		// Expected to find the usage too high and ask for the CleaningService, whose intent is
		// checked next.
		memory.checkMemoryUsage(activity);
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(CleaningService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(CleaningService.class, service).create().startCommand(0, 1);

		// previews, unfinished downloads and other users' comics go; the user's comics stay
		assertFalse(new File(ave + "/preview325").exists());
		assertFalse(new File(ave + "/" + READER + "/ave12_tmp").exists());
		assertFalse(new File(ave + "/other@mail.example").exists());
		// The user's remaining 3000 bytes are under the limit.
		assertTrue(new File(ave + "/" + READER + "/ave311/p1.png").exists());
	}

	@Test
	public void storageFullOfCoversIsCleanedUpWithoutHanging() throws Exception {
		AFUserAccount account = AFAccountManager.getInstance().getUserAccount();
		account.setEmail(READER);
		account.setStorageSpaceLimit(10); // 10 000 bytes
		AFMemoryManager memory = AFMemoryManager.getInstance();
		// This single cover already exceeds the 10000-byte limit.
		write(AFPathConstants.PATH_COVER_DIRECTORY + "/1_101.png", 12000);

		memory.checkMemoryUsage(activity);
		final Intent service = shadowOf(activity).getNextStartedService();
		// The service is created here, but its start command runs on another thread so the test
		// can give up after 10 seconds instead of blocking.
		final CleaningService cleaning = Robolectric.buildService(CleaningService.class, service).create().get();
		Thread start = new Thread() {
			@Override
			public void run() {
				cleaning.onStartCommand(service, 0, 1);
			}
		};
		// A daemon thread keeps a cleanup that never ends from holding the JVM open.
		start.setDaemon(true);
		start.start();
		start.join(10000);

		assertFalse("the cleanup still runs", start.isAlive());
		// The cover stays even though the storage is still over the limit.
		assertTrue(new File(AFPathConstants.PATH_COVER_DIRECTORY + "/1_101.png").exists());
	}
}
