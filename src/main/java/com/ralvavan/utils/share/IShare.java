package com.ralvavan.utils.share;

import android.net.Uri;

/**
 * Something that publishes a text, a link and a file.
 */
public interface IShare {

	/**
	 * May be called from any thread.
	 *
	 * @param body    text to share
	 * @param subject subject (mail) or title
	 * @param link    URL added after the text, may be null
	 * @param file    attached file, may be null
	 * @param extra   service-specific value, may be null
	 */
	void post(String body, String subject, String link, Uri file, Object extra);
}
