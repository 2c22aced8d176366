package com.ralvavan.dp.reader.services.search;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

/**
 * Builds centralization intents for KioskSearchIntentService and starts them.
 */
public class IndexationManager {
	
	private Context _context;
	
	private ResultReceiver _resultReceiver;
	private boolean _resultReceiverBind = false;

	
	public IndexationManager(Context context, ResultReceiver resultReceiver) {
		_context = context;
		_resultReceiver = resultReceiver;
	}
	
	/***
	 * (main) Envoie une requête au service de recherche pour demander l'indexation du
	 * document (centralisation)
	 * 
	 * @param aveDocumentPath
	 * @param complete
	 */
	public void requestCentralization(String aveDocumentPath, boolean complete) {
	    
		// on lance le service d'indexation asynchrone
	    Intent indexIntent = new Intent(_context, KioskSearchIntentService.class);

        //si on a un resultReceiver, alors on l'ajoute à chaque requête
        if (_resultReceiver != null) {
        	indexIntent.putExtra("AndroidRalvavan.SearchRequest_ResultReceiver", _resultReceiver);
        	_resultReceiverBind = true;
        }

        //On déclare que c'est la centralisation que l'on souhaite lancer
        indexIntent.putExtra("AndroidRalvavan.SearchRequestIN", 
        		"AndroidRalvavan.SearchRequest_Centralization");

        // A complete request is high priority (1) and asks for the index to be marked complete.
        // Otherwise it is medium priority (2), the only level checked for duplicate document
        // paths.
        if (complete) {
        	indexIntent.putExtra("AndroidRalvavan.SearchRequest_Priority", 1);
        	indexIntent.putExtra("AndroidRalvavan.SearchRequest_CompleteIndex", 1);
        } 
        else {
        	indexIntent.putExtra("AndroidRalvavan.SearchRequest_Priority", 2);
        	indexIntent.putExtra("AndroidRalvavan.SearchRequest_CompleteIndex", 0);
        }
        
        //On ajoute le chemin du document à indexer dans le bundle pour pouvoir l'indexer
        //par la suite
        indexIntent.putExtra("AndroidRalvavan.SearchRequest_AveDocumentPath", aveDocumentPath);
        	
        
        //Puis on lance le service d'indexation
        _context.startService(indexIntent);
	}
}
