/*
 * Callback through which the sign-in step passes back the OAuth token and verifier.
 */
package com.ralvavan.utils.share;

interface TwitterListener {

	public void authorizeSuccess(String token, String authVerifier);

}
