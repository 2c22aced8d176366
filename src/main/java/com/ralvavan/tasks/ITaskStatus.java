package com.ralvavan.tasks;

/**
 * Shows how a task ended.
 */
public interface ITaskStatus {

	void setStatus(ITaskView.TaskStatus status);

	void setErrorMessage(String message);
}
