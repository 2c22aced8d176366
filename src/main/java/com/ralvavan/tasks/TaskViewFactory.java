package com.ralvavan.tasks;

import android.content.Context;

/**
 * Builds the status view of a task. May return null when the task gets no view.
 */
public interface TaskViewFactory {

	ITaskStatus create(Context context, Task<?, ?, ?> task);
}
