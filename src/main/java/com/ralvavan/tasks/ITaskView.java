package com.ralvavan.tasks;

/**
 * A view of one task.
 */
public interface ITaskView {

	/**
	 * How a task ended.
	 */
	enum TaskStatus {
		COMPLETED, CANCELLED, FAILED
	}
}
