/*
 * A lazily created singleton binds to DocumentsIndexManagerService and holds the ISearch proxy
 * once connected. On disconnect it clears the proxy and rebinds. Any connection resets the retry
 * count and runs a stored pending request.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class DocumentsIndexMangerClient {

	private ISearch _search;
	AsyncRequest _pendingRequest;

	Context _context;

	private static DocumentsIndexMangerClient _instance = null;

	public static DocumentsIndexMangerClient getInstance(Context context) {
		if (_instance == null) {
			_instance = new DocumentsIndexMangerClient(context);
		}
		return _instance;
	}

	private DocumentsIndexMangerClient(Context context) {
		_context = context;

		bindService();
	}

	/**
	 * Consecutive disconnects: counts 0, 1 and 2 rebind, and from 3 on no rebind happens.
	 */
	int _retryConnection = 0;

	ServiceConnection _connection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			_search = null;
			if (_retryConnection < 3) {
				bindService();
			}
			_retryConnection++;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			_retryConnection = 0;
			_search = ISearch.Stub.asInterface(service);

			if (_pendingRequest != null) {
				_pendingRequest.process(_search);
			}
		}

	};

	private void bindService() {
		// _search is null on both callers (construction, and disconnect, which clears it first),
		// so this binds.
		if (!isBound()) {
			Intent intent = new Intent(_context,
					DocumentsIndexManagerService.class);
			_context.bindService(intent, _connection, Context.BIND_AUTO_CREATE);
		}
	}

	public void release() {
		try {
			_context.unbindService(_connection);
			// If unbinding throws, _instance stays set and getInstance keeps returning this
			// client.
			_instance = null;
		} catch (Exception e) {

		}
	}

	interface AsyncRequest {
		public void process(ISearch service);
	}

	public boolean isBound() {
		return _search != null;
	}

}
