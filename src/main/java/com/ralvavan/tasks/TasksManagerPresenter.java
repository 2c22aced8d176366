package com.ralvavan.tasks;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.BaseAdapter;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.EventArgs2;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IPresenter;

/**
 * This object inserts itself between TasksManager and its view,
 * thus it re-creates a classic MVP structure.
 * TasksManager is the Model, ITasksManagerView the View, and this presenter
 * the Presenter
 */
public class TasksManagerPresenter implements IPresenter<TasksManager, ITasksManagerView> {

	private TasksManager _taskManager;
	private Context _context;

	int _nbTasksRunning = 0;
	int _progressing = 0;
	private ITasksManagerView _view = null;

	/**
	 * Incremented on ADDED and decremented on cancel or exception. Both counters are reset to 0
	 * when a completion leaves the manager with no tasks.
	 */
	private int _nbTasks = 0;
	private int _nbTasksCompleted = 0;
	private boolean _showOnlyRunningTask = true;
	private boolean _notifEnabled = true;

	public TasksManagerPresenter() {

	}

	public TasksManagerPresenter(Context context, TasksManager taskManager, ITasksManagerView view) {
		setModel(taskManager);
		setView(view);

		_context = context.getApplicationContext();
	}

	@Override
	public void setAdapter(BaseAdapter adapter) {
	}

	/**
	 * Null is ignored and the current factory is kept.
	 */
	public void setTaskViewFactory(TaskViewFactory taskViewFactory) {
		if (taskViewFactory != null) {
			_taskViewFactory = taskViewFactory;
		}
	}

	@Override
	public TasksManager getModel() {
		return _taskManager;
	}

	@Override
	public ITasksManagerView getView() {
		return _view;
	}

	/**
	 * This counts a completed task, resets the counters once no task is left,
	 * and shows the completion status of the head task.
	 */
	SimpleEvent allTasksCompletedListener = new SimpleEvent() {
		@Override
		public void performed(final Object sender) {
			// A null sender is ignored and is not counted as completed.
			if (sender != null) {
				final Task<?, ?, ?> t = (Task<?, ?, ?>) sender;

				int nbTaskLeft = _taskManager.getTasks().size();

				_nbTasksCompleted++;

				// The reset comes after the increment, so finishing the last task leaves both
				// counters at 0. Progress then stops being forwarded.
				if (nbTaskLeft == 0) {
					_nbTasks = 0;
					_nbTasksCompleted = 0;
				}

				if(_taskViewFactory != null && _notifEnabled){
					// The status view is built for the head task, so the TaskInfo is read from the
					// head's tag.
					ITaskStatus v = _taskViewFactory.create(_context, t.head());
					if(v != null){
						v.setStatus(ITaskView.TaskStatus.COMPLETED);
					}
				}
			}
		}
	};

	/**
	 * This decrements the number of tasks and shows the cancelled status.
	 */
	SimpleEvent cancelListener = new SimpleEvent() {
		@Override
		public void performed(Object sender) {

			final Task<?, ?, ?> t = (Task<?, ?, ?>) sender;

			// There is no lower bound, and a cancel leaves the completed count unchanged.
			_nbTasks--;

			if(_taskViewFactory != null && _notifEnabled){
				ITaskStatus view = _taskViewFactory.create(_context, t);
				if(view != null){
					view.setStatus(ITaskView.TaskStatus.CANCELLED);
				}
			}
		}
	};

	/**
	 * This displays exception message when reception of an event.
	 */
	GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>() {

		@Override
		public void performed(Object sender, EventArgs<Exception> args) {
			final Task<?, ?, ?> t = (Task<?, ?, ?>) sender;

			_nbTasks--;

			// Without a view, neither the error message nor the error notification is shown.
			if (_view != null) {
				_view.setErrorMessage(args.getValue1().getMessage());

				if(_taskViewFactory != null && _notifEnabled){
					ITaskStatus v = _taskViewFactory.create(_context, t);
					if(v != null){
						v.setStatus(ITaskView.TaskStatus.FAILED);
						v.setErrorMessage(args.getValue1().getMessage());
					}
				}
			}
		}
	};

	/**
	 * A new TaskNotifView is built for every status event.
	 */
	private TaskViewFactory _taskViewFactory = new TaskViewFactory() {		
		@Override
		public ITaskStatus create(Context context, Task<?, ?, ?> task) {
			return new TaskNotifView(context, task);
		}
	};

	/**
	 * This registers the listeners on added tasks and updates the number of tasks.
	 */
	GenericEvent2<ChangeType, Task<?, ?, ?>> changeEventListener = new GenericEvent2<ChangeType, Task<?, ?, ?>>() {
		@Override
		public void performed(Object sender, EventArgs2<ChangeType, Task<?, ?, ?>> args) {

			Task<?, ?, ?> t = args.getValue2();

			if (args.getValue1() == ChangeType.ADDED) {
				// Only ADDED is handled. The same listener instances, held in fields, are
				// registered on every task.
				t.addWeakGlobalProgressListener(progressListener);
				t.addWeakCancelListener(cancelListener);
				t.addWeakExceptionListener(exceptionListener);
				t.addWeakAllTasksCompleteListener(allTasksCompletedListener);					
				
				_nbTasks++;
			}
		}
	};

	/**
	 * This update the view corresponding to the right task when reception of an event.
	 */
	GenericEvent<GlobalProgress> progressListener = new GenericEvent<GlobalProgress>() {
		@Override
		public void performed(Object sender, EventArgs<GlobalProgress> eArgs) {
			// we select only the upper task of the
			// list and see how it progresses
			Task<?, ?, ?> task = (Task<?, ?, ?>) sender;

			GlobalProgress progress = eArgs.getValue1();
			Task<?, ?, ?> head = task.head();

			if (progress.getProgress() instanceof SimpleProgress) {
				SimpleProgress sP = (SimpleProgress) progress.getProgress();
				// The (int) cast truncates, so + 0.5 rounds. For example, progress 40, weight 1,
				// size 4 and global progress 2 give 10 + 50 + 0.5, which is 60.
				int globalPogress = (int) (sP.getProgress().intValue() * task.getProgressWeight() / progress.size() + (progress.getGlobalProgress() * (100 / progress.size())) + 0.5);
				if (_view != null) {
					// Once the counters are reset, no progress reaches the view.
					if (_nbTasks > 0) {
						_view.setProgress(head, globalPogress, _nbTasksCompleted, _nbTasks, progress);
					}
				}
			}
		}
	};

	@Override
	public void setModel(TasksManager entity) {
		_taskManager = entity;
		// A null model throws here, and the default constructor leaves the model null.
		entity.addWeakChangeEventListener(changeEventListener);
	}

	@Override
	public void setView(ITasksManagerView view) {
		_view = view;
	}

	public void enableNotif() {
		_notifEnabled = true;
	}

	public void disableNotif() {
		_notifEnabled = false;
	}
	
	public void removeNotif(String notifTag) {
		NotificationManager nm = (NotificationManager) _context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only a notification posted with this tag and id 0 is removed.
		nm.cancel(notifTag, 0);
	}
}
