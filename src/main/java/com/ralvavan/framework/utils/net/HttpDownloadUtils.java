package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads one URL to a file and reports start, progress and finish to registered listeners.
 * Cancellation is polled between reads.
 */
public class HttpDownloadUtils {
	
	/**
	 * The minimum delay to notifies the listeners.<br/>
	 * Value is in Milliseconds
	 */
	public int PROGRESS_REFRESH_MIN_DELAY = 500;

	/**
	 * Interface used to notify a download is started / is progressing / finished.
	 */
	public interface ProgressListener {

		/**
		 * Fired when the file download starts.
		 * @param fileSize Size of the downloaded file in bytes.
		 */
		void onStart(long fileSize);

		/**
		 * Fired when the file is finished downloading.
		 * @param downloadedBytes Downloaded file size in bytes
		 * @param fileSize Size of the downloaded file in bytes.
		 * @param complete {@code true} if the file download is completed,
		 *                 {@code false} if it was canceled before finishing
		 */
		void onFinish(int downloadedBytes, int fileSize, boolean complete);

		/**
		 * Fired periodically to notify the download progress
		 * @param downloadedBytes Downloaded size in bytes
		 * @param fileSize Size of the downloaded file in bytes
		 * @param percent Download progress in percent
		 */
		void onProgress(int downloadedBytes, int fileSize, float percent);

	}

	/** Listeners list **/
	private CopyOnWriteArrayList<ProgressListener> _progressListeners;

	/** Boolean used to keep track of cancellation request */
	private AtomicBoolean _cancel;

	public HttpDownloadUtils() {
		// Notification loops iterate a snapshot, so listeners can be added from another thread
		// during a download.
		_progressListeners = new CopyOnWriteArrayList<ProgressListener>();
		_cancel = new AtomicBoolean();
	}

	/**
	 * Add new listener used to be notified when file download is started / finished / progressing
	 * @param listener ProgressListener to add
	 */
	public void addProgressListener(ProgressListener listener) {
		if (listener != null) {
			_progressListeners.add(listener);
		}
	}

	public void performStart(long downloadSize) {
		for (ProgressListener progress : _progressListeners) {
			progress.onStart(downloadSize);
		}
	}

	public void performFinish(int loadedSize, int fileSize, boolean downloadSuccess) {
		for (ProgressListener progress : _progressListeners) {
			progress.onFinish(loadedSize, fileSize, downloadSuccess);
		}
	}

	public void performProgress(int loadedSize, int fileSize, float progressPourcent) {
		for (ProgressListener progress : _progressListeners) {
			progress.onProgress(loadedSize, fileSize, progressPourcent);
		}
	}

	public void cancel() {
		// Nothing resets this flag, so after cancel() any later download on this instance stops
		// before reading.
		_cancel.set(true);
	}

	/**
	 * @return {@code true} if the download was canceled
	 */
	public boolean isCanceled() {
		return _cancel.get();
	}

    public void downloadFile(String fileURL, String saveDir, String destinationFileName) throws NotEnoughSpaceDiskException, HttpException, IOException {
        if (fileURL != null && !_cancel.get()) {

            // check that the save dir exists
            File dir = saveDir != null ? new File(saveDir) : null;
            if (dir == null || !dir.exists() || !dir.isDirectory()) {
                throw new FileNotFoundException("Directory not found: " + saveDir);
            }

            URL url = new URL(fileURL);
            int CHUNK_SIZE = 4096;
            boolean fileDownloadingComplete = false;
            int httpStatus = -1;
            HttpURLConnection httpConn = null;

            // unknown value is -1
            int fileSize = -1;
            int downloadedFileSize = 0;
            BufferedInputStream in = null;
            BufferedOutputStream out = null;

            int bytesRead;
            byte[] buffer = new byte[CHUNK_SIZE];

            try {
                httpConn = (HttpURLConnection) url.openConnection();
                httpStatus = httpConn.getResponseCode();
                // A cancel requested before the response arrives ends the call without an
                // exception and without writing a file.
                if (httpStatus == HttpURLConnection.HTTP_OK && !_cancel.get()) {
                    String disposition = httpConn.getHeaderField("Content-Disposition");
                    String contentType = httpConn.getContentType();

                    // -1 when the server sends no length, or a length beyond int range. Progress
                    // is then never reported.
                    fileSize = httpConn.getContentLength();

                    String filename = destinationFileName;
                    if (TextUtils.isEmpty(filename)) {
                        if (disposition != null) {
                            // extracts the relative file name from Content-Disposition header
                            // with the format : attachment; filename="filename.pdf"
                            int index = disposition.indexOf("filename=");
                            if (index > 0) {
                                // Skips the 9 characters of filename= and drops the surrounding
                                // quotes when present. For example, attachment;
                                // filename="a.pdf" gives a.pdf. A match at position 0 is not used.
                                filename = disposition.substring(index + 9);
                                if (filename.length() > 1 && filename.startsWith("\"") && filename.endsWith("\"")) {
                                    filename = filename.substring(1, filename.length() - 1);
                                }
                            }
                        } else {
                            // extracts file name from URL
                            filename = fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
                        }
                    }
                    if (TextUtils.isEmpty(filename)) {
                        // Used when the header has no filename= or the URL ends with "/".
                        filename = "downloaded_file_" + System.currentTimeMillis();
                    }

                    String saveFilePath = saveDir + File.separator + filename;
                    // Rejects names from the header or URL that resolve outside saveDir, such as
                    // "../x".
                    if (!isInsideDirectory(dir, new File(saveFilePath))) {
                        throw new IOException("Invalid file name: " + filename);
                    }

                    Log.i("HttpDownloadUtils", "Content-Type = " + contentType);
                    Log.i("HttpDownloadUtils", "Content-Disposition = " + disposition);
                    Log.i("HttpDownloadUtils", "Content-Length = " + fileSize);
                    Log.i("HttpDownloadUtils", "fileName = " + filename);

                    float lastModifiedTime = SystemClock.uptimeMillis();

                    // Checked before the output file is created, so a lack of space leaves nothing
                    // on disk.
                    checkAvailableSpace(saveDir, fileSize);

                    // opens input stream from the HTTP connection
                    in = new BufferedInputStream(httpConn.getInputStream());
                    // opens an output stream to save into file
                    out = new BufferedOutputStream(new FileOutputStream(saveFilePath));

                    performStart(fileSize);

                    // Cancel is tested before each 4096-byte read. A cancelled download leaves the
                    // partial file in place.
                    while (!_cancel.get() && (bytesRead = in.read(buffer)) != -1) {
                        out.write(buffer, 0, bytesRead);
                        downloadedFileSize += bytesRead;

                        // sends progress info to listeners
                        if (fileSize > 0) {
                            final float percentage = (float) downloadedFileSize / fileSize * 100;
                            // don't notify too often
                            long now = SystemClock.uptimeMillis();
                            // Notifies at most once per PROGRESS_REFRESH_MIN_DELAY ms, plus once
                            // on the chunk that reaches the announced length.
                            if (PROGRESS_REFRESH_MIN_DELAY + lastModifiedTime < now || downloadedFileSize == fileSize) {
                                performProgress(downloadedFileSize, fileSize, percentage);
                                lastModifiedTime = SystemClock.uptimeMillis();
                            }
                        }

                    }

                    out.close();

                    // True only when the loop ended at end of stream, not through cancel.
                    fileDownloadingComplete = !_cancel.get();
                } else {
                    if (!_cancel.get()) {
                        throw new HttpException(httpStatus);
                    }
                }
            } finally {
                // Download finished, close streams
                performFinish(downloadedFileSize, fileSize, fileDownloadingComplete);

                FileUtils.closeQuietly(in);
                FileUtils.closeQuietly(out);

                try {
                    // null if the connection could not be opened
                    httpConn.disconnect();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. True only
     * when some ancestor of the file is the directory itself.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        File canonicalDir = directory.getCanonicalFile();
        File parent = file.getCanonicalFile().getParentFile();
        while (parent != null) {
            if (parent.equals(canonicalDir)) {
                return true;
            }
            parent = parent.getParentFile();
        }
        return false;
    }

    private void checkAvailableSpace(String directoryPath, int fileSizeToSave) throws NotEnoughSpaceDiskException {
        float availableMemory = FileUtils.megabytesAvailable(directoryPath);
        // Integer division: anything under 1 MiB, and the unknown size -1, counts as 0. 3,670,016
        // bytes (3.5 MiB) counts as 3.
        float fileSizeToSaveMo = fileSizeToSave / (1024 * 1024);

        if (fileSizeToSaveMo > availableMemory) {
            throw new NotEnoughSpaceDiskException();
        }
    }

    public class NotEnoughSpaceDiskException extends RuntimeException {
    }
}
