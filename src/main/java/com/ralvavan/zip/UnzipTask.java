package com.ralvavan.zip;

import android.content.Context;

import com.ralvavan.exceptions.NoSpaceAvailableException;
import com.ralvavan.exceptions.UnzipIOException;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A task that unzips a file into a folder. The result is the target folder path; the parameter
 * (the previous task's result) is not used.
 */
public class UnzipTask extends Task<String[], SimpleProgress, String> {

	private Context _context;
	private String _zipPath;
	private String _targetPath;
	private boolean _deleteZipAfter;

	/**
	 * @param context
	 *            context for the error messages
	 * @param zipPath
	 *            the zip file
	 * @param targetPath
	 *            the folder to unzip into, created if needed
	 * @param deleteZipAfter
	 *            true to delete the zip file once it is unzipped
	 */
	public UnzipTask(Context context, String zipPath, String targetPath, boolean deleteZipAfter) {
		_context = context;
		_zipPath = zipPath;
		_targetPath = targetPath;
		_deleteZipAfter = deleteZipAfter;
	}

	public String getTargetPath() {
		return _targetPath;
	}

	@Override
	protected String process(String[] params) throws Exception {
		File targetDir = new File(_targetPath);
		String base = targetDir.getCanonicalPath() + File.separator;
		ZipFile zip = null;
		try {
			zip = new ZipFile(_zipPath);
			int nbEntries = zip.size();
			int done = 0;
			byte[] buffer = new byte[16 * 1024];
			publishProgress(new SimpleProgress("", "", 0));
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements() && !isCancelled();) {
				ZipEntry entry = entries.nextElement();
				File file = new File(targetDir, entry.getName());
				// an entry whose name leads out of the target folder is skipped
				if (!file.getCanonicalPath().startsWith(base))
					continue;
				if (entry.isDirectory()) {
					file.mkdirs();
				}
				else {
					file.getParentFile().mkdirs();
					if (entry.getSize() > file.getParentFile().getUsableSpace())
						throw new NoSpaceAvailableException(_context);
					InputStream in = zip.getInputStream(entry);
					OutputStream out = new FileOutputStream(file);
					try {
						int n;
						while ((n = in.read(buffer)) != -1)
							out.write(buffer, 0, n);
					}
					finally {
						out.close();
						in.close();
					}
				}
				done++;
				publishProgress(new SimpleProgress("", entry.getName(), done * 100 / nbEntries));
			}
		}
		catch (NoSpaceAvailableException e) {
			throw e;
		}
		catch (IOException e) {
			UnzipIOException unzipException = new UnzipIOException(_context);
			unzipException.initCause(e);
			throw unzipException;
		}
		finally {
			if (zip != null)
				zip.close();
		}

		if (_deleteZipAfter && !isCancelled())
			new File(_zipPath).delete();
		return _targetPath;
	}
}
