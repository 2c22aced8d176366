/*
 * Stand-in for the learning record store (xAPI) client that sends the statements of a quiz to the
 * LRS given in the quiz connection data: an outside service that cannot be had. It receives the
 * statements that the quiz hands over (start, one score per part, end) and logs them; nothing is
 * sent over the network.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.util.Log;

import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;

import java.util.Map;

public class LRSStatementSender implements QuizzWebServerControllerListener {

	private static final String TAG = "LRSStatementSender";

	@Override
	public void onRequestReceived(Map<String, Object> request) {
		Log.i(TAG, "xAPI statement for " + request.get("EDUCATION_DATAMAP_ENDPOINT") + ": "
				+ request.get("EDUCATION_DATAMAP_VERB_ID") + " " + request.get("EDUCATION_DATAMAP_OBJECT_ID")
				+ " score " + request.get("EDUCATION_DATAMAP_RESULT_SCORE"));
	}
}
