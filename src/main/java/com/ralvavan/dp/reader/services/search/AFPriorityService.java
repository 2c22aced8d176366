package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.util.ArrayDeque;

/**
 * Runs queued intents one at a time on a single worker thread. The next one is chosen from three
 * deques by priority: 1 is high, 2 is medium, and anything else is low. A subclass must call
 * addMessageInQueue once per handled request, or no further request is dispatched.
 */
public abstract class AFPriorityService extends Service {

	private Message _currentMessage;
	
	private String _name;
	private boolean _redelivery;

	private volatile Looper _serviceLooper;
	private volatile ServiceHandler _serviceHandler;

	private boolean _serviceLauched;
	private int _startId;

    protected ArrayDeque<Message> _highMessages = new ArrayDeque<Message>();
    protected ArrayDeque<Message> _mediumMessages = new ArrayDeque<Message>();
    protected ArrayDeque<Message> _lowMessages = new ArrayDeque<Message>();

	/**
	 * Counts messages handed to the handler and not yet released through addMessageInQueue. When
	 * it is zero, a newly queued request is dispatched at once instead of waiting.
	 */
	private int _countSendMessage = 0;
	
	/**
	 * Set when a request with a smaller priority number arrives while another is being handled.
	 * Subclasses poll it to cut long work short.
	 */
	protected boolean _highRequestReceived = false;
	
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			onHandleIntent((Intent) msg.obj);
		}

		public void stopHandler(int startId) {
			stopSelf(startId);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public AFPriorityService(String name) {
		super();
		_name = name;
	}


	@Override
	public void onCreate() {
		super.onCreate();

		HandlerThread thread = new HandlerThread("IntentService[" + _name + "]");
		HandlerThread.setDefaultUncaughtExceptionHandler(new NoCrashBoxException(this));
		thread.start();

		_serviceLooper = thread.getLooper();
		_serviceHandler = new ServiceHandler(_serviceLooper);
	}

	@Override
	public synchronized void onStart(Intent intent, int startId) {
		Message msg = _serviceHandler.obtainMessage();

		msg.arg1 = startId;
        // A missing priority defaults to 3 (low). A smaller number means a higher priority.
        msg.arg2 = intent.getIntExtra("AndroidRalvavan.SearchRequest_Priority", 3);
        
		msg.obj = intent;
		
		// Only the medium deque is searched for a request with the same document path. A duplicate
		// is dropped before its receiver is told anything.
		if (alreadyInQueue(intent) == true) {
			return;
		}
		
		
        ResultReceiver resultReceiver =
        		intent.getParcelableExtra("AndroidRalvavan.SearchRequest_ResultReceiver");
		
        // When a request is already being handled, the new request's receiver gets code 3 straight
        // away.
        if (resultReceiver != null && _currentMessage != null) {
			resultReceiver.send(3, null);
        }
        
        // Only the very first request skips the deques. _serviceLauched is never reset, so every
        // later request is queued first.
        if (!_serviceLauched) {
			_serviceLauched = true;
			
			_startId = msg.arg1;
			_currentMessage = msg;
			_countSendMessage++;
			_serviceHandler.sendMessage(msg);
        } 
        else {
            checkAndAddPriority(msg);
            
        	//Si aucun message n'a encore été envoyé au Handler 
            //alors on demande d'envoyé le message en le supprimant de la liste à traiter
            if (_countSendMessage == 0) {
            	// addMessageInQueue clears _currentMessage and sends the head of the highest
            	// non-empty deque.
            	_countSendMessage++;
            	addMessageInQueue();
            } else {

                //sinon, on mémorise le message courant (comme étant le premier de la liste)...
            	Message copyCurrentMsg = Message.obtain(_currentMessage);

                // The current request is not interrupted, so it is not queued again.
                if (msg.arg2 >= _currentMessage.arg2) {
                	copyCurrentMsg.recycle();
                }
                //Si le message courant est une basse priorité, on l'ajoute a la liste basse priorité
                else if (_currentMessage.arg2 == 3) {
                	_lowMessages.addFirst(copyCurrentMsg);
                } 
                //Si le message courant est une moyenne priorité, on l'ajoute a la liste moyenne priorité
                else if (_currentMessage.arg2 == 2) {
                	_mediumMessages.addFirst(copyCurrentMsg);
                } 
                //Si le message courant est une forte priorité, on l'ajoute a la liste forte priorité
                else if (_currentMessage.arg2 == 1) {
                	_highMessages.addFirst(copyCurrentMsg);
				} 
                
                //On regarde si le message reçu a une plus forte priorité que le message courant ou non
                //et si tel est le cas, on averti le message courant en cour de traitement
                //(par le booléen _highRequestReceived) 
                if (msg.arg2 < _currentMessage.arg2) {
					_highRequestReceived = true;
                }
			}
        }    
	}

	/**
	 * _redelivery is private and never assigned, so this always returns START_NOT_STICKY.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return _redelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper drops any messages still waiting in the handler.
		_serviceLooper.quit();
	}

	/**
	 * Binding is not provided by this service, so this returns null.
	 * 
	 * @see android.app.Service#onBind
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Implementations call {@link #addMessageInQueue()} once the request has
	 * been handled so that the next queued request is sent.
	 * 
	 * @param intent
	 *            The value passed to {@link android.content.Context#startService(Intent)}.
	 */
	protected abstract void onHandleIntent(Intent intent);


    /**
     * Picks high first, then medium, then low, taking from the head of each deque. When all three
     * are empty, it asks to stop with the start id of the last dispatched request.
     */
    protected synchronized void addMessageInQueue() {
    	
    	//On décrémente le compteur de message à envoyer au Handler
		_countSendMessage--;
		_currentMessage = null;
		Message addedMessage = null;
		
		//S'il y a des messages HAUTE PRIORITE, on les prends en priorité
		if (_highMessages != null && _highMessages.size() > 0) {
			addedMessage = _highMessages.pollFirst();
		} 
		//Sinon si on a pas récupéré de message, mais qu'il y a des messages MOYENNE PRIORITE
		//on les prends en priorité
		else if (addedMessage == null &&
				_mediumMessages != null && _mediumMessages.size() > 0) {
			addedMessage = _mediumMessages.pollFirst();
		} 
		//Sinon si on a pas récupéré de message, mais qu'il y a des messages BASSE PRIORITE
		//on les prends en priorité
		else if (addedMessage == null &&
				_lowMessages != null && _lowMessages.size() > 0) {
			addedMessage = _lowMessages.pollFirst();
		}
		//Sinon, on s'arrete
		else {
			// stopSelf(startId) stops the service only if no later start id has been delivered.
			_serviceHandler.stopHandler(_startId);
		}

		//Si on a récup un message, on l'envoie
		if (addedMessage != null) {
			// Remembers the dispatched request's start id, so the eventual stopSelf uses the most
			// recent one.
			_startId = addedMessage.arg1;
			
			_currentMessage = addedMessage;
			_countSendMessage++;
			_serviceHandler.sendMessage(addedMessage);
		}
    }


	/**
	 * Any priority other than 1 or 2, including the default 3, lands in the low deque.
	 */
	public void checkAndAddPriority(Message msg) {
		// On ajoute le message à la liste correspondant à la priorité
		// du message
		if (msg.arg2 == 1) { // HIGH PRIORITE
			_highMessages.add(msg);
		} 
		else if (msg.arg2 == 2) { // MEDIUM PRIORITE

			_mediumMessages.add(msg);
		} 
		else { // LOW PRIORITE
			_lowMessages.add(msg);
		} 

	}
	
	/**
	 * True when a medium-priority request for the same document path is already waiting. Null or
	 * empty paths in the deque never match.
	 */
	public boolean alreadyInQueue(Intent intent) {
		
		//On récupère le chemin du document de la requête reçue
        String currentDocPath = intent.getStringExtra("AndroidRalvavan.SearchRequest_AveDocumentPath");
        String docPath = null;
		
        //On parcours la liste des elements ajouté à la liste de traitement
		for (Message message : _mediumMessages) {
			
			//On récupère le chemin du document correspondant à l'elèment présent dans la liste
			docPath = ((Intent)message.obj).getStringExtra("AndroidRalvavan.SearchRequest_AveDocumentPath");
			
			//Si le chemin du document de l'élément en cours de traitement et de l'element present dans la liste sont
			//les mêmes, on ne l'ajoute pas à la liste des éléments à traiter (et donc, il ne sera pas buildé une deuxième fois)
			if (!TextUtils.isEmpty(docPath) && docPath.equals(currentDocPath)) {
				return true;
			}
		}

		return false;
	}
}
