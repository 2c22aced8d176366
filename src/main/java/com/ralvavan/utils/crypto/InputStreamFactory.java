/*
 * Stand-in. The original opens issue content files that may be stored encrypted and hands the
 * native PDF engine what it needs to decrypt them; that content scheme is hidden and is not
 * rebuilt here. This stand-in opens every file as plain data: it works for unencrypted content
 * only, and tells the PDF engine that no part of a file is encrypted.
 */

package com.ralvavan.utils.crypto;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamFactory {

	private static InputStreamFactory _instance;

	public static synchronized InputStreamFactory getInstance() {
		if (_instance == null)
			_instance = new InputStreamFactory();
		return _instance;
	}

	public static synchronized void release() {
		_instance = null;
	}

	/**
	 * Stream of the content of a file of the issue.
	 */
	public InputStream createInputStream(String path) throws IOException {
		return new BufferedInputStream(new FileInputStream(path));
	}

	/**
	 * Stream of the file's bytes as stored.
	 */
	public InputStream createFileInputStream(String path) throws IOException {
		return new FileInputStream(path);
	}

	/**
	 * Decrypted part of a PDF: none here.
	 */
	public byte[] getPdfDecryptedData(String path) {
		return null;
	}

	public int getResultSizeDecryptedOf(String path) {
		return 0;
	}

	public int getSizeCryptedOf(String path) {
		return 0;
	}

	public int getPdfOffsetCrypted(String path) {
		return 0;
	}
}
