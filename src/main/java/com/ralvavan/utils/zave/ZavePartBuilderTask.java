/*
 * Background task that downloads and unpacks the parts of an item that are still missing from its
 * parts folder. process loads the part list and skips parts whose unpack folder, named by part id,
 * already exists. For the remaining parts it builds the chain this → download → unzip → download →
 * unzip, ending with a task that creates the ".downloaded" marker and then the optional end task.
 * Parts already present add their progress share at once, and if all parts are present the marker
 * is written directly. A failed unzip deletes its target folder so the part is fetched again on
 * the next run.
 */
package com.ralvavan.utils.zave;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ZavePartBuilderTask extends Task<String, SimpleProgress, String> {

	// Use to store parts info (id, path)
	class Part {
		String _id;
		String _partName;
	}

	private String _firstPart;

	private List<ZavePart> _parts;
	private Context _context;
	private String _zavePath;
	private String _downloadUrl;

	/**
	 * Tail of the task chain; each new download, and finally the marker task, is linked after it.
	 */
	private UnzipTask _lastUnzipTask;

	private Task<String[], ?, ?> _endTask;

	/**
	 * Progress budget shared across all parts, used when a part has no known total size.
	 */
	private int _totalProgress;


	public ZavePartBuilderTask(Context context, String zavePath, String downloadUrl) {
		this(context, zavePath, downloadUrl, null);
	}

	public ZavePartBuilderTask(Context context, String zavePath, String downloadUrl, Task<String[], ?, ?> endTask) {
		this._context = context;
		this._zavePath = zavePath;
		this._endTask = endTask;
		if (!TextUtils.isEmpty(downloadUrl)) {
			final Uri downloadUri = Uri.parse(downloadUrl);
			// Keeps the URL up to its last path segment as the base for part names: "a/b/file.zip"
			// becomes "a/b/".
			_downloadUrl = downloadUrl.substring(0, downloadUrl.lastIndexOf(downloadUri.getLastPathSegment()));
		}
	}

	public void setFirstDownloadedPart(String part) {
		_firstPart = part;
	}

	/**
	 * With no list set, loads one from disk; with a list from setParts, persists it instead, which
	 * ZavePartPersistor.saveParts does only when no saved list exists yet.
	 */
	private void parseParts() {
		if (_parts == null) {
			_parts = ZavePartPersistor.getParts(_zavePath);
		} else {
			ZavePartPersistor.saveParts(_zavePath, _parts);
		}
	}

	public void setParts(List<ZavePart> parts) {
		this._parts = parts;
	}

	protected String getZavePartsFolderPath(String path) {
		return ZaveDownloadManager.createZavePartFolder(path);
	}

	/**
	 * Pending unless the parts folder exists, a part list is known, and the folder's entry count,
	 * minus the "zip" download folder, equals the part count.
	 */
	public boolean hasPendingTask() {
		this.parseParts();
		boolean res = true;
		String zavePartFolder = this.getZavePartsFolderPath(_zavePath);

		File partsDir = new File(zavePartFolder);

		if (partsDir.exists() && _parts != null) {
			List<String> parts = new ArrayList<String>(Arrays.asList(partsDir.list()));
			parts.remove("zip");
			if (parts.size() != _parts.size()) {
				res = true;
			} else {
				res = false;
			}
		}

		return res;
	}

	public float getCompletionPercent() {
		float res = 0;
		parseParts();
		if (!TextUtils.isEmpty(_zavePath)) {
			String zavePartFolder = this.getZavePartsFolderPath(_zavePath);

			List<String> parts = new ArrayList<String>();
			File partsDir = new File(zavePartFolder);

			if (partsDir.exists()) {
				parts = new ArrayList<String>(Arrays.asList(partsDir.list()));
				if (_parts != null && _parts.size() > 0) {
					for (ZavePart part : _parts) {
						if (parts.contains(part.getId())) {
							if (part.getZaveSize() > 0) {
								// Each present part adds its size as a percent of _zaveSize, or an
								// equal slice of _totalProgress when that size is unknown; for
								// example, a total of 100 over 4 parts with 2 present gives 50.
								double partPercent = (part.getZavePartSize() * 100L) / ((part.getZaveSize() * 1.0F));
								res += partPercent;
							} else {
								res += _totalProgress / ((_parts.size() * 1.0F));
							}

						}
					}
				}
			}
		}
		return res;
	}

	@Override
	protected String process(String params) throws Exception {
		parseParts();
		if (_parts != null) {
			Task<?, ?, ?> firstDownloadedPart = null;
			int nbPartCompleted = 0;
			final int nbTasks = _parts.size();

			final int nbDownloadZipTasks = nbTasks * 2;
			// Default weights give each part a share of total/n, split 95% to download and 5% to
			// unzip: a total of 100 over 4 parts gives 23.75 plus 1.25, which is 25 per part.
			double downloadWeight = (_totalProgress / (nbDownloadZipTasks * 1.0)) * 1.9;
			double zipWeight = (_totalProgress / (nbDownloadZipTasks * 1.0)) * 0.1;
			final String zavePartFolder = this.getZavePartsFolderPath(_zavePath);
			List<String> parts = null;

			File partsDir = new File(zavePartFolder);
			if (partsDir.exists()) {
				parts = new ArrayList<String>(Arrays.asList(partsDir.list()));
			}

			for (final ZavePart part : _parts) {
				if (part.getZaveSize() > 0) {
					double partPercent = (part.getZavePartSize() * 100L) / ((part.getZaveSize() * 1.0F));
					// With a known total size, the part's percent share is split 90/10 instead.
					downloadWeight = partPercent * 0.9;
					zipWeight =  partPercent * 0.1;
				}
				
				final String sourceId = part.getId();
				if (!parts.contains(sourceId)) {
					String path = part.getPartName();

					final String urlPath = _downloadUrl + path;
					String destDir = zavePartFolder + File.separator + "zip" + File.separator;
					final String zipPath = destDir + path;
					File destDirFile = new File(destDir);
					if (!destDirFile.exists()) {
						destDirFile.mkdirs();
					}
					final String unzipPartPath = zavePartFolder + File.separator + sourceId;

					// Parts whose name or id resolves outside the zip folder or the parts folder,
					// for example through "..", are skipped.
					if (!isInsideFolder(destDirFile, new File(zipPath))
							|| !isInsideFolder(new File(zavePartFolder), new File(unzipPartPath))) {
						continue;
					}

					if (!new File(unzipPartPath).exists()) {
						final DownloadUrlTask downloadTask = new DownloadUrlTask(_context, urlPath, zipPath);
						downloadTask.setProgressWeight(downloadWeight);
						
						HashMap<String, Object> map = (HashMap<String, Object>) downloadTask.getTag();
						 if (map == null) {
							 map = new HashMap<String, Object>();
							 downloadTask.setTag(map);
						 }
						 map.put("partId", sourceId);
						 map.put("urlPath", urlPath);
						 
						 final UnzipTask unzipTask = new UnzipTask(_context, zipPath, unzipPartPath, true);
						unzipTask.setProgressWeight(zipWeight);
						
						HashMap<String, Object> map1 = (HashMap<String, Object>) unzipTask.getTag();
						 if (map1 == null) {
							 map1 = new HashMap<String, Object>();
							 unzipTask.setTag(map1);
						 }
						 map1.put("partId", sourceId);
						 map1.put("urlPath", urlPath);
						
						unzipTask.addWeakExceptionListener(_exceptionListener);
						
						// Remember the download task of the part requested first
						if (!TextUtils.isEmpty(_firstPart) && _firstPart.equals(sourceId)) {
							firstDownloadedPart = downloadTask;
						}

						// Links the chain inside SafeHandler.postAndWait: each download is
						// followed by its unzip, the first download hangs off this task, and each
						// later download hangs off the previous unzip.
						SafeHandler.getInstance().postAndWait(new Runnable() {
							
							@Override
							public void run() {
								downloadTask.linkedTo(unzipTask, true);
								if (_lastUnzipTask == null) {
									ZavePartBuilderTask.this.linkedTo(downloadTask);
								} else {
									_lastUnzipTask.linkedTo(downloadTask);
								}
								_lastUnzipTask = unzipTask;
							}
						});
					}

					// We declare we are start to treat the first part
					if (firstDownloadedPart != null) {
						setPlayBackHead(firstDownloadedPart);
					}
				} else {
					nbPartCompleted++;
					// Present parts count as done and add their full share to the global progress.
					getGlobalProgress().addGlobalProgress(downloadWeight + zipWeight);
				}
			}

			if (_lastUnzipTask != null) {
				SafeHandler.getInstance().postAndWait(new Runnable() {
					
					@Override
					public void run() {	
						// Creates the marker file after the last unzip and before the optional end
						// task.
						Task<String, SimpleProgress, String[]> markerTask = new Task<String, SimpleProgress, String[]>() {
							
							@Override
							protected String[] process(String params) throws Exception {
									File downloadedCheck = new File(_zavePath + File.separator + ".downloaded");
									
									if (!downloadedCheck.exists()) {
										downloadedCheck.createNewFile();
									}
									
									return null;
								}
							};
						_lastUnzipTask.linkedTo(markerTask);
						if (_endTask != null) {
							markerTask.linkedTo(_endTask);
						}
					}
				});
			}
			// When every part was already present no chain is built, so the marker is written
			// here.
			if (nbPartCompleted > 0 && _parts != null && nbPartCompleted == _parts.size()) {
				File downloadedCheck = new File(_zavePath + File.separator + ".downloaded");
				if (!downloadedCheck.exists()) {
					downloadedCheck.createNewFile();
				}
			}
		}
		return null;
	}

	public void setTotalProgress(int totalProgress) {
		this._totalProgress = totalProgress;
	}

	/**
	 * Deletes children first, because File.delete fails on a non-empty directory.
	 */
	private static void deleteRecursively(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		f.delete();
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		// The trailing separator stops a sibling such as "/a/bc" from passing as inside "/a/b".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	FileFilter dirFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	};

	 GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>() {
	
	 @Override
	 public void performed(Object sender, EventArgs<Exception> args) {
	 try {
	 // Deletes the unzip target after a failure, so the part counts as missing on the next run.
	 // The folder is removed together with its contents.
	 if (sender instanceof UnzipTask) {
	 UnzipTask unzipTask = (UnzipTask) sender;
	 String path = unzipTask.getTargetPath();
	 File f = new File(path);
	 deleteRecursively(f);
	 }
	 } catch (Exception e) {
	 e.printStackTrace();
	 }
	
	 }
	 };
}
