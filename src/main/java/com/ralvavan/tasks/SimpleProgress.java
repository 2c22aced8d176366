package com.ralvavan.tasks;

/**
 * A progress step: a label, a detail text and a percentage.
 */
public class SimpleProgress {

	private final String _label;
	private final String _detail;
	private final int _progress;

	/**
	 * @param label
	 *            what the task is doing
	 * @param detail
	 *            more about it, e.g. "1 MB / 3 MB"
	 * @param progress
	 *            percentage, 0 to 100
	 */
	public SimpleProgress(String label, String detail, int progress) {
		_label = label;
		_detail = detail;
		_progress = progress;
	}

	public Integer getProgress() {
		return _progress;
	}

	@Override
	public String toString() {
		return _label + " " + _detail + " " + _progress + "%";
	}
}
