package com.ralvavan.tasks;

/**
 * Kind of change of the task list of a {@link TasksManager}.
 */
public enum ChangeType {
	/** A task chain was posted. */
	ADDED,
	/** A task chain ended (completed, cancelled or failed) and left the manager. */
	REMOVED
}
