/*
 * Checks, off the UI thread, whether a document folder matches an expected hash, and reports the
 * result through OnHashCheckedListener. generatePackageHash walks the folder and takes an MD5 of
 * each file's content: the whole file for .proj and .xml files, at most the first 40 KB for
 * others. It combines the per-file hashes in two ways, in sorted file order and in sorted hash
 * order. androidHash salts each combined hash with the package name and issue ID, and the check
 * succeeds if either result equals the expected value.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;

/*package*/final class CheckHashAsyncTask extends AsyncTask<Void, Integer, Boolean>
{
	/**
	 * Files with these extensions are hashed in full; all other files only up to 40 KB.
	 */
	private static final List<String> EXTENSIONS = new ArrayList<String>(Arrays.asList(new String[]{".proj", ".xml"}));

	private Context _context;

	private String _hashAndroid;
	private String _documentPath;
	private String _issueID;
	
	private OnHashCheckedListener _onHashCheckedListener;

	public CheckHashAsyncTask(Context c, OnHashCheckedListener onHashCheckedListener, String documentPath, String issueID, String hashAndroidFileName)
	{
		_context = c;
		_onHashCheckedListener = onHashCheckedListener;

		_documentPath = documentPath;
		_issueID = issueID;
		_hashAndroid = hashAndroidFileName;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		List<String> excludeFiles = new ArrayList<String>();
		// These files are skipped by name, wherever they are in the folder tree.
		excludeFiles.add(".nomedia");
		excludeFiles.add(".readerpersistence");

		List<String> hashes = generatePackageHash(_documentPath, excludeFiles);

		boolean isSuccess = false;
		// Stops at the first of the two package hashes that matches; if no hashes were produced
		// (the path is not a directory, or an I/O error occurred), the result is false.
		for (String h : hashes)
		{
			String hashUserBundle = androidHash(_context, _issueID, h);

			if (hashUserBundle.equals(_hashAndroid) && _hashAndroid.length() > 0)
			{
				isSuccess = true;
			}
			else
			{
				isSuccess = false;
			}

			if (isSuccess)
			{
				break;
			}

		}

		return isSuccess;
	}

	private List<String> generatePackageHash(String zaveDirectoryPath, List<String> excludeFiles)
	{
		List<String> packageHash = new ArrayList<String>();

		List<String> hashes = new ArrayList<String>();
		File zaveDir = new File(zaveDirectoryPath);
		byte[] maxBuff = new byte[40 * 1024];

		try
		{
			if (zaveDir.isDirectory())
			{
				// Recursively list all files in zave
				List<File> files = FileUtils.listFiles(zaveDir, null, new FileFilter(){

					@Override
					public boolean accept(File pathname) {
						boolean isAccepted = false;
						if (pathname.isDirectory()
								&& !pathname.getName().startsWith("."))
							isAccepted = true;

						return isAccepted;
					}

				}, true);
				// Sorting the files makes the V1 concatenation independent of the order in which
				// the file system lists them.
				Collections.sort(files);

				StringBuilder hashTmp = new StringBuilder();
				StringBuilder hashV1 = new StringBuilder();
				for (File zaveFile : files)
				{
					if (excludeFiles != null && excludeFiles.contains(zaveFile.getName()))
					{
						continue;
					}

					hashTmp.setLength(0);

					InputStream is = null;
					try
					{
						is = InputStreamFactory.getInstance().createInputStream(zaveFile.getAbsolutePath());
						byte[] buffer;

						if (EXTENSIONS.contains(FileUtils.getExtension(zaveFile)))
						{
							buffer = new byte[(int)zaveFile.length()];
							is.read(buffer);
						}
						else
						{
							// Example: a 100 KB file is capped at 40 KB and uses the shared
							// maxBuff; a 10 KB file gets its own 10 KB buffer, so its hash covers
							// only its own bytes.
							int size = Math.min((int)zaveFile.length(), 40 * 1024);
							if (size < (40 * 1024))
							{
								buffer = new byte[size];
							}
							else
							{
								buffer = maxBuff;
							}
							is.read(buffer);
						}

						hashTmp.append(CryptoUtils.md5(buffer));

						// hashV1 keeps the per-file hashes in sorted file order, while the list is
						// re-sorted by value below for V2.
						hashV1.append(hashTmp.toString());
						hashes.add(hashTmp.toString());

					}
					finally
					{
						IOUtils.closeQuietly(is);
					}
				}

				// V2
				Collections.sort(hashes);
				StringBuilder hashV2 = new StringBuilder();
				for (String h : hashes)
				{
					hashV2.append(h);
				}

				packageHash.add(MD5.getHashString(hashV1.toString()));
				packageHash.add(MD5.getHashString(hashV2.toString()));
			}
		}
		catch (IOException e)
		{
			// Both package hashes are added only after the loop, so on an I/O error an empty list
			// is returned.
			Log.e("Manifest", "Error when create Package hash : " + e.getMessage());
		}

		return packageHash;
	}

	private String androidHash(Context c, String issueId, String hash)
	{
		// Salts the package hash with this app's package name and the issue ID, so the expected
		// value is tied to both.
		return MD5.getHashString(c.getPackageName() + issueId + hash);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);

		// onPostExecute runs on the UI thread, so the listener is called there.
		performHashChecked(result);
	}

	public void performHashChecked(boolean success)
	{
		if (_onHashCheckedListener != null)
			_onHashCheckedListener.onHashChecked(success);
	}

	public static interface OnHashCheckedListener
	{
		public void onHashChecked(boolean success);
	}
}
