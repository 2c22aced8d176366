package com.ralvavan.tasks;

import android.app.Notification;

/**
 * The view of a whole {@link TasksManager}: one progress display for the running task chain.
 */
public interface ITasksManagerView {

	void setPresenter(Object presenter);

	/**
	 * @return the id of the view's notification
	 */
	int getId();

	Notification getNotification();

	void setErrorMessage(String msg);

	/**
	 * @param head
	 *            head of the running chain
	 * @param progress
	 *            progress of the chain, 0 to 100
	 * @param nbTaskCompleted
	 *            number of chains completed
	 * @param nbTasks
	 *            number of chains posted
	 */
	void setProgress(Task<?, ?, ?> head, int progress, int nbTaskCompleted, int nbTasks, GlobalProgress globalProgress);
}
