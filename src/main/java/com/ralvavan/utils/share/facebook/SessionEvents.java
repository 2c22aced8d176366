/*
 * Stand-in for the SessionEvents helper of the Facebook SDK's example applications (no registry
 * serves it). Written from its callers: it hands login and logout events to the registered
 * listeners.
 */
package com.ralvavan.utils.share.facebook;

import java.util.ArrayList;
import java.util.List;

public class SessionEvents {

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	private static final List<AuthListener> sAuthListeners = new ArrayList<AuthListener>();
	private static final List<LogoutListener> sLogoutListeners = new ArrayList<LogoutListener>();

	public static synchronized void addAuthListener(AuthListener listener) {
		if (!sAuthListeners.contains(listener))
			sAuthListeners.add(listener);
	}

	public static synchronized void removeAuthListener(AuthListener listener) {
		sAuthListeners.remove(listener);
	}

	public static synchronized void addLogoutListener(LogoutListener listener) {
		if (!sLogoutListeners.contains(listener))
			sLogoutListeners.add(listener);
	}

	public static synchronized void removeLogoutListener(LogoutListener listener) {
		sLogoutListeners.remove(listener);
	}

	// Listeners may remove themselves while called, so copies are walked.
	private static synchronized List<AuthListener> authListeners() {
		return new ArrayList<AuthListener>(sAuthListeners);
	}

	private static synchronized List<LogoutListener> logoutListeners() {
		return new ArrayList<LogoutListener>(sLogoutListeners);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners())
			listener.onAuthSucceed();
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : authListeners())
			listener.onAuthFail(error);
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : logoutListeners())
			listener.onLogoutBegin();
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners())
			listener.onLogoutFinish();
	}
}
