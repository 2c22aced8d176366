package com.ralvavan.tasks;

import android.app.NotificationManager;
import android.content.Context;

import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.GenericEvent2;

import java.util.Iterator;

/**
 * The application's single {@link TasksManager}, with its progress notification: a
 * {@link TasksManagerPresenter} joins the manager to the view given by setNotifView.
 */
public class TasksManagerProxy {

	private static TasksManagerProxy _instance;

	private Context _context;
	private TasksManager _tasksManager;
	private TasksManagerPresenter _presenter;

	public static synchronized TasksManagerProxy getInstance(Context context) {
		if (_instance == null)
			_instance = new TasksManagerProxy(context);
		return _instance;
	}

	private TasksManagerProxy(Context context) {
		_context = context.getApplicationContext();
		_tasksManager = new TasksManager();
		_tasksManager.addWeakChangeEventListener(_changeListener);
	}

	/**
	 * Shows the progress of the running chains, and their outcomes, as notifications.
	 */
	public void setNotifView(TasksManagerNotifView notifView) {
		if (_presenter == null)
			_presenter = new TasksManagerPresenter(_context, _tasksManager, notifView);
		else
			_presenter.setView(notifView);
		if (notifView != null)
			notifView.setPresenter(_presenter);
	}

	public void postSerial(Task<?, ?, ?> task) {
		_tasksManager.postSerial(task);
	}

	public void putFirst(Task<?, ?, ?> task) {
		_tasksManager.putFirst(task);
	}

	public Iterator<Task<?, ?, ?>> getTasks() {
		return _tasksManager.getTasks().iterator();
	}

	/**
	 * Takes the ongoing progress notification away once no chain is left.
	 */
	private GenericEvent2<ChangeType, Task<?, ?, ?>> _changeListener = new GenericEvent2<ChangeType, Task<?, ?, ?>>() {
		@Override
		public void performed(Object sender, EventArgs2<ChangeType, Task<?, ?, ?>> args) {
			if (args.getValue1() == ChangeType.REMOVED && _presenter != null && _presenter.getView() != null
					&& _tasksManager.getTasks().isEmpty()) {
				NotificationManager nm = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(_presenter.getView().getId());
			}
		}
	};
}
