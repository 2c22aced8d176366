package com.ralvavan.dp.reader.services.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles centralization, delete and copy-index requests. Each branch must end with
 * addMessageInQueue so the next queued request is dispatched.
 */
public class KioskSearchIntentService extends AFPriorityService {

	private CentralizedIndexDB _centralizedIndexDB;
	private String _cacheFolderPath;
	
	/**
	 * Maps each local index database path to its issue folder name. It is cleared at the start
	 * of each copy request.
	 */
	public Map<String, String> _infoIndexedIssues = new HashMap<String, String>();

	public KioskSearchIntentService() {
		super("KioskSearchIntentService");
	}

	private ResultReceiver _searchResultReceiver;

	@Override
	protected void onHandleIntent(Intent intent) {

		// On recup dans le bundle l'info demandé et on le traite
		String requestService = intent.getStringExtra("AndroidRalvavan.SearchRequestIN");

		if (!TextUtils.isEmpty(requestService)) {
			//CENTRALISATION-------------------------------------------------------------------------------------------------------------
			if (requestService.equals("AndroidRalvavan.SearchRequest_Centralization")) {

				// Overwritten on every centralization request, and null when the request carried
				// no receiver.
				_searchResultReceiver = (ResultReceiver) intent.getParcelableExtra("AndroidRalvavan.SearchRequest_ResultReceiver");
				
				final int completeIndex = intent.getIntExtra("AndroidRalvavan.SearchRequest_CompleteIndex", 0);

				
				final String aveDocPath = intent.getStringExtra("AndroidRalvavan.SearchRequest_AveDocumentPath");

				if (!TextUtils.isEmpty(aveDocPath)) {
					// Building Document object
					AVEDocumentController documentController = new AVEDocumentController(this, aveDocPath);
					
					// addMessageInQueue is called from this callback, so the next request waits
					// until indexing is finished even though onHandleIntent has already returned.
					documentController.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {
						
						@Override
						public void onAVEDocumentParsed(boolean successful, AVEDocument document) {

							if (!successful || document == null) {
								// on notifie le service qu'il a traité la demande
								addMessageInQueue();
								return;
							}

							// Building ZaveIndex object
							ZaveIndex zaveIndex = new ZaveIndex(KioskSearchIntentService.this, document);

							// Preparing database
							zaveIndex.open();
							
							//On regarde si le document doit être indexé ou non
							boolean isMustBeIndexed = zaveIndex.mustBeIndexed();
							
							// Code 2 is sent before indexing starts. Code 1 is sent after the
							// database is closed, whether or not indexing happened.
							if (isMustBeIndexed) {
								// Sending result
								if (_searchResultReceiver != null){
									Bundle infoBundle = new Bundle();
									infoBundle.putString("AndroidRalvavan.SearchRequest_AveDocumentPath", aveDocPath);
									
									_searchResultReceiver.send(2, infoBundle);
								}
								
								// Launch indexation
								zaveIndex.indexIssue();
								
								//On regarde si la demande de centralisation est complete ou non
								//Si tel est le cas, on marque l'indexation comme complète
								if (completeIndex == 1) {
									zaveIndex.setIndexIssueCompleted();	
								}
							}
							
							// Close database
							zaveIndex.close();
							
							// Sending result
							if (_searchResultReceiver != null){
								Bundle infoBundle = new Bundle();
								infoBundle.putString("AndroidRalvavan.SearchRequest_AveDocumentPath", aveDocPath);
								
								_searchResultReceiver.send(1, infoBundle);
							}
							
							// on notifie le service qu'il a traité la demande
							addMessageInQueue();
						}
					});
					
					// Parse document
					documentController.parseDocumentAsync();
				} else {
					// on notifie le service qu'il a traité la demande
					addMessageInQueue();
				}
			} 
			//SUPPRESSION-------------------------------------------------------------------------------------------------------------
			else if (requestService.equals("AndroidRalvavan.SearchRequest_Delete")) {
				
				String issueID = intent.getStringExtra("AndroidRalvavan.SearchRequest_IssueID");
				String cachePath = intent.getStringExtra("AndroidRalvavan.SearchRequest_CachePath");
				
				// Both values are required. Without them nothing is deleted, but the queue still
				// advances.
				if (!TextUtils.isEmpty(issueID) && !TextUtils.isEmpty(cachePath)) {
					CentralizedIndexDB centralizedIndexDB = CentralizedIndexDB.getInstance(this, cachePath);
					
					// Opening database
					centralizedIndexDB.openDatabase();

					// Delete indexed information
					centralizedIndexDB.deleteIndexedIssueById(issueID);

					// Closing database
					centralizedIndexDB.closeDatabase();
				}
				

				// on notifie le service qu'il a traité la demande
				addMessageInQueue();
			}
			//INITIALISATION -------------------------------------------------------------------------------------------------------------
			else if (requestService.equals("AndroidRalvavan.SearchRequest_CopyIndex")) {

				_cacheFolderPath = intent.getStringExtra("AndroidRalvavan.SearchRequest_CachePath");
				
				if (!TextUtils.isEmpty(_cacheFolderPath)) {
					initService();
				}

				// on notifie le service qu'il a traité la demande
				addMessageInQueue();
			}
		}
	}

	/**
	 * Collects per-issue index databases from subfolders of the cache and copies each into the
	 * centralized database. Copying stops at the first sign of a higher-priority request, and that
	 * flag is reset.
	 */
	public void initService() {

		_centralizedIndexDB = CentralizedIndexDB.getInstance(this, _cacheFolderPath);
		
		// Opening database
		_centralizedIndexDB.openDatabase();

		_infoIndexedIssues.clear();

		// Iterating issues in cache
		File indexFolder = new File(_cacheFolderPath);

		if (indexFolder.exists() && indexFolder.isDirectory()) {

			for (File currentExtractedIssueFolder : indexFolder.listFiles()) {

				String currentExtractedIssueName = currentExtractedIssueFolder.getName();

				if (currentExtractedIssueFolder.isDirectory() && isCorrect(currentExtractedIssueName)) {
					
					String pathToCurrentExtractedIssueFolder = _cacheFolderPath + File.separator + currentExtractedIssueName;

					recordIndexedIssue(pathToCurrentExtractedIssueFolder, currentExtractedIssueName);
				}
			}

			if (_infoIndexedIssues != null && _infoIndexedIssues.size() > 0){
				
				for (Map.Entry<String, String> current : _infoIndexedIssues.entrySet()) {
					
					// Checked only between copies, so a copy already running finishes. The
					// remaining entries are skipped.
					if (!_highRequestReceived) {
						_centralizedIndexDB.copyIndexIssue(current.getKey(), current.getValue());	
					} 
					else {
						Log.w("Search_Debug", "(KSIntentService) STOP copying local indexes");
						_highRequestReceived = false;
						break;
					}
				}
			}
		}

		_centralizedIndexDB.closeDatabase();
	}

	/**
	 * Any dot rejects the name: "issue12" passes, "issue.zip" does not.
	 */
	public boolean isCorrect(String extractedIssueName) {
		//Si on detecte une extension (à travers un "." dans la chaine)
		if (extractedIssueName.indexOf(".") < 0) {
			return true;
		} else {
			return false;
		}
	}


	public void recordIndexedIssue(String extractedIssuesPath, String extractedIssueName){

		//On regarde si le document possède une base d'index locale
		String indexDBPath = getIndexDBPath(extractedIssuesPath);

		if (!TextUtils.isEmpty(indexDBPath)) {
			
			// Keyed by database path, so each issue folder is recorded at most once.
			_infoIndexedIssues.put(indexDBPath, extractedIssueName);
		}
	}

	/**
	 * Returns the visible search.db path if it exists, otherwise the hidden .search.db path,
	 * otherwise null. The visible one wins when both exist.
	 */
	public String getIndexDBPath(String extractedIssuesPath) {
		
		// Chemin de l'index visible
		String searchDBPath = extractedIssuesPath + File.separator + "search.db";
		// Chemin de l'index non visible
		String hiddenSearchDBPath =  extractedIssuesPath + File.separator + ".search.db";

		File localSearchDB = new File(searchDBPath);
		File localHiddenSearchDB = new File(hiddenSearchDBPath);
		
		//On vérifie si l'index locale visible est bien présente
		if (!localSearchDB.exists()) {
			
			//Sinon on vérifie si l'index locale non visible est bien présente
			if (localHiddenSearchDB.exists()) {
				searchDBPath = hiddenSearchDBPath;
			} else {
				searchDBPath = null;
			}
		}

		return searchDBPath;
	}
}
