/*
 * Serves an ISearch binder to bound clients, and all of them share one stub. createIndex starts
 * parsing the document at the given path, and the listener runs once parsing ends. Only on success
 * does it build a ZaveIndexDB from the parsed document, open it and create its index. The stub
 * keeps the latest database in documentSearch.
 */
package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.ralvavan.dp.reader.engine.search.ZaveIndexDB;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.utils.crypto.InputStreamFactory;

public class DocumentsIndexManagerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return myRemoteServiceStub;
	}

	ZaveIndexDB documentSearch;
	
	/**
	 * One stub per service instance, returned by every onBind, so each new successful parse
	 * replaces the documentSearch seen by all clients.
	 */
	protected ISearch.Stub myRemoteServiceStub = new ISearch.Stub() {

		@Override
		public void createIndex(String aveDocumentPath) throws RemoteException {

			AVEDocumentController documentController = new AVEDocumentController(
					DocumentsIndexManagerService.this, aveDocumentPath);

			documentController
					.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {

						@Override
						public void onAVEDocumentParsed(boolean successful,
								AVEDocument document) {
							// Runs only when parsing succeeded. Each parsed document
							// replaces documentSearch.
							if (!successful) {
								return;
							}
							documentSearch = new ZaveIndexDB(
									DocumentsIndexManagerService.this, document);
							documentSearch.open();
							documentSearch.createIndex();

						}
					});
			documentController.parseDocumentAsync();

		}

		@Override
		public void deleteIndex(String id) throws RemoteException {

		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Static release, done on destroy after super.onDestroy.
		InputStreamFactory.release();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	static {
		// Runs once when the class loads, before any onCreate, and sets 4 * 1024 * 1024 =
		// 4,194,304 bytes.
		PdfContainerNewLib.INITIAL_MEMORY = 4 * 1024 * 1024;
	}
}
