package com.ralvavan.utils.web.server;

import java.util.Map;

/**
 * Receives the statements of a quiz submission: one start, one score per part, one end.
 */
public interface QuizzWebServerControllerListener extends WebServerControllerListener {

	void onRequestReceived(Map<String, Object> request);
}
