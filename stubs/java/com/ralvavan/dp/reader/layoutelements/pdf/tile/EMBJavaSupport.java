/*
 * Stand-in for the native PDF SDK binding (a JNI renderer that cannot be had). Only the members
 * that PdfContainerNewLib calls. It lets the reader run without the renderer: a document opens
 * with the page count and the first page size declared in the file (/Type /Page objects,
 * /MediaBox; one A4 page when none is found), every page renders as a blank white sheet, the
 * page <-> device mapping is computed, the text layer is empty (search finds nothing), and the
 * licence unlock always refuses.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.SparseArray;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.SegmentHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.errorException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.invalidLicenseException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.memoryException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.parameterException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.statusException;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.exception.toBeContinuedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EMBJavaSupport {

	private static final float DEFAULT_WIDTH = 595f;
	private static final float DEFAULT_HEIGHT = 842f;
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
	private static final Pattern MEDIABOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

	private static int sNextHandle = 1;
	/** file handle -> path, document handle -> {pages, width, height}, page handle -> {width, height}. */
	private static final SparseArray<String> sFiles = new SparseArray<String>();
	private static final SparseArray<float[]> sDocs = new SparseArray<float[]>();
	private static final SparseArray<float[]> sPages = new SparseArray<float[]>();

	public static class RectangleF extends RectF {

		public static RectangleF fromRectF(RectF src) {
			RectangleF r = new RectangleF();
			r.set(src);
			return r;
		}
	}

	public static class Rectangle {
		public int left;
		public int top;
		public int right;
		public int bottom;
	}

	public static class Point extends android.graphics.Point {

		public Point() {
			super();
		}

		public Point(int x, int y) {
			super(x, y);
		}
	}

	public static class PointF extends android.graphics.PointF {

		public PointF(float x, float y) {
			super(x, y);
		}
	}

	private static synchronized int newHandle() {
		return sNextHandle++;
	}

	// Library

	public static void FSMemInitFixedMemory(int size) throws parameterException {
		if (size <= 0) {
			throw new parameterException("memory size " + size);
		}
	}

	public static void FSInitLibrary(int hInstance) {
	}

	/** There is no licence server to ask: the unlock always refuses. */
	public static void FSUnlock(String serial, String key) throws invalidLicenseException {
		throw new invalidLicenseException();
	}

	public static void FSDestroyLibrary() {
	}

	public static void FSMemDestroyMemory() {
	}

	// Document

	public static void FPDFInitPdfDecrypt(byte[] decrypted, int offset, int cryptedSize, int decryptedSize)
			throws parameterException {
		if (decrypted == null) {
			throw new parameterException("no buffer");
		}
	}

	public static int FSFileReadAlloc(String path) throws memoryException {
		int handle = newHandle();
		sFiles.put(handle, path);
		return handle;
	}

	public static void FSFileReadRelease(int fileHandle) {
		sFiles.remove(fileHandle);
	}

	/**
	 * The password is ignored here, whereas the native library needs it to open a
	 * password-protected document.
	 */
	public static int FPDFDocLoad(int fileHandle, String password) throws errorException {
		String path = sFiles.get(fileHandle);
		if (path == null || !new File(path).isFile()) {
			throw new errorException("cannot open " + path);
		}
		String content;
		try {
			content = readLatin1(new File(path));
		} catch (IOException e) {
			throw new errorException(e.getMessage());
		}
		int pages = 0;
		Matcher m = PAGE.matcher(content);
		while (m.find()) {
			pages++;
		}
		float width = DEFAULT_WIDTH;
		float height = DEFAULT_HEIGHT;
		Matcher box = MEDIABOX.matcher(content);
		if (box.find()) {
			width = Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
			height = Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
		}
		int handle = newHandle();
		sDocs.put(handle, new float[] { Math.max(pages, 1), width, height });
		return handle;
	}

	private static String readLatin1(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "ISO-8859-1");
		} finally {
			in.close();
		}
	}

	public static int FPDFDocGetPageCount(int doc) throws parameterException, memoryException {
		float[] d = sDocs.get(doc);
		if (d == null) {
			throw new parameterException("document " + doc);
		}
		return (int) d[0];
	}

	public static void FPDFDocClose(int doc) throws parameterException {
		sDocs.remove(doc);
	}

	// Pages

	public static int FPDFPageLoad(int doc, int pageIndex) throws parameterException {
		float[] d = sDocs.get(doc);
		if (d == null || pageIndex < 0 || pageIndex >= d[0]) {
			throw new parameterException("page " + pageIndex);
		}
		int handle = newHandle();
		sPages.put(handle, new float[] { d[1], d[2] });
		return handle;
	}

	public static int FPDFPageStartParse(int page, int textOnly, int pause)
			throws memoryException, parameterException, statusException, toBeContinuedException {
		if (sPages.get(page) == null) {
			throw new parameterException("page " + page);
		}
		return 0;
	}

	public static void FPDFPageClose(int page) throws parameterException {
		sPages.remove(page);
	}

	public static float FPDFPageGetSizeX(int page) {
		float[] p = sPages.get(page);
		return p == null ? 0 : p[0];
	}

	public static float FPDFPageGetSizeY(int page) {
		float[] p = sPages.get(page);
		return p == null ? 0 : p[1];
	}

	// Rendering: a blank sheet

	public static int FSBitmapCreate(int width, int height, int format, byte[] buffer, int stride)
			throws memoryException, parameterException {
		if (width <= 0 || height <= 0) {
			throw new parameterException("bitmap " + width + "x" + height);
		}
		int handle = newHandle();
		sPages.put(handle, new float[] { width, height });
		return handle;
	}

	public static void FSBitmapFillColor(int dib, int color) {
	}

	public static void FPDFRenderPageStart(int dib, int page, int startX, int startY, int sizeX, int sizeY,
			int rotate, int flags, Object pause, int unused)
			throws memoryException, parameterException, errorException, toBeContinuedException, statusException {
		if (sPages.get(page) == null) {
			throw new parameterException("page " + page);
		}
	}

	public static byte[] FSBitmapGetBuffer(int dib) {
		float[] size = sPages.get(dib);
		sPages.remove(dib);
		byte[] buffer = new byte[size == null ? 0 : (int) size[0] * (int) size[1] * 4];
		java.util.Arrays.fill(buffer, (byte) 0xFF);
		return buffer;
	}

	public static void FPDFRenderPageStartWithBitmap(Bitmap bitmap, int page, int startX, int startY, int sizeX,
			int sizeY, int rotate, int flags, Object pause, int unused, int background)
			throws memoryException, parameterException, errorException, toBeContinuedException, statusException {
		if (bitmap == null || sPages.get(page) == null) {
			throw new parameterException("page " + page);
		}
		bitmap.eraseColor(Color.WHITE);
	}

	// Page <-> device mapping (page space: points, origin bottom-left; device: pixels, origin top-left)

	private static float toDeviceX(float[] p, int startX, int sizeX, float x) {
		return startX + x * sizeX / p[0];
	}

	private static float toDeviceY(float[] p, int startY, int sizeY, float y) {
		return startY + (p[1] - y) * sizeY / p[1];
	}

	private static float toPageX(float[] p, int startX, int sizeX, float x) {
		return (x - startX) * p[0] / sizeX;
	}

	private static float toPageY(float[] p, int startY, int sizeY, float y) {
		return p[1] - (y - startY) * p[1] / sizeY;
	}

	private static float[] pageOrDefault(int page) {
		float[] p = sPages.get(page);
		return p == null ? new float[] { DEFAULT_WIDTH, DEFAULT_HEIGHT } : p;
	}

	/**
	 * This method and the other mapping methods below ignore the rotate argument and always map
	 * the page upright, whereas the native library turns the mapping by the rotation it is given.
	 */
	public static void FPDFPagePageToDeviceRectF(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
			RectangleF rect) {
		float[] p = pageOrDefault(page);
		rect.set(toDeviceX(p, startX, sizeX, rect.left), toDeviceY(p, startY, sizeY, rect.top),
				toDeviceX(p, startX, sizeX, rect.right), toDeviceY(p, startY, sizeY, rect.bottom));
	}

	public static void FPDFPageDeviceToPageRectF(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
			RectangleF rect) {
		float[] p = pageOrDefault(page);
		rect.set(toPageX(p, startX, sizeX, rect.left), toPageY(p, startY, sizeY, rect.top),
				toPageX(p, startX, sizeX, rect.right), toPageY(p, startY, sizeY, rect.bottom));
	}

	public static void FPDFPageDeviceToPageRect(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
			Rectangle rect) {
		float[] p = pageOrDefault(page);
		int left = Math.round(toPageX(p, startX, sizeX, rect.left));
		int top = Math.round(toPageY(p, startY, sizeY, rect.top));
		int right = Math.round(toPageX(p, startX, sizeX, rect.right));
		int bottom = Math.round(toPageY(p, startY, sizeY, rect.bottom));
		rect.left = left;
		rect.top = top;
		rect.right = right;
		rect.bottom = bottom;
	}

	public static void FPDFPageDeviceToPagePointF(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
			PointF point) throws parameterException {
		if (sizeX == 0 || sizeY == 0) {
			throw new parameterException("size");
		}
		float[] p = pageOrDefault(page);
		point.set(toPageX(p, startX, sizeX, point.x), toPageY(p, startY, sizeY, point.y));
	}

	public static void FPDFPagePageToDevicePoint(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
			Point point) {
		float[] p = pageOrDefault(page);
		point.set(Math.round(toDeviceX(p, startX, sizeX, point.x)), Math.round(toDeviceY(p, startY, sizeY, point.y)));
	}

	public static void FPDFPagePageToDevicePointF(int page, int startX, int startY, int sizeX, int sizeY, int rotate,
			PointF point) {
		float[] p = pageOrDefault(page);
		point.set(toDeviceX(p, startX, sizeX, point.x), toDeviceY(p, startY, sizeY, point.y));
	}

	// Text layer: empty

	public static int FPDFTextLoadPage(int page) {
		return sPages.get(page) == null ? 0 : newHandle();
	}

	public static void FPDFTextCloseTextPage(int textPage) {
	}

	public static int FPDFTextCountChars(int textPage) {
		return 0;
	}

	public static String FPDFTextGetText(int textPage, int start, int count) {
		return "";
	}

	public static long[] FPDFTextGetUnicodeArray(int textPage) {
		return new long[0];
	}

	public static long FPDFTextGetUnicode(int textPage, int index) {
		return 0;
	}

	public static int FPDFTextCountRects(int textPage, int start, int count) {
		return 0;
	}

	public static RectangleF FPDFTextGetRect(int textPage, int rectIndex) {
		return new RectangleF();
	}

	public static int FPDFTextCountBoundedSegments(int textPage, Rectangle rect) {
		return 0;
	}

	public static void FPDFTextGetBoundedSegment(int textPage, int index, SegmentHelper.Segment segment) {
	}

	public static int FPDFTextGetCharIndexAtPos(int textPage, float x, float y, int toleranceX, int toleranceY) {
		return -1;
	}

	public static void FPDFTextGetCharOrigin(int textPage, int index, Point origin) {
	}

	public static void FPDFTextGetCharBoxF(int textPage, int index, RectangleF box) {
	}

	public static int FPDFTextFindStart(int textPage, String what, long flags, int start) {
		return 0;
	}

	public static int FPDFTextFindNext(int find) {
		return 0;
	}

	public static int FPDFTextGetSchResultIndex(int find) {
		return -1;
	}

	public static int FPDFTextFindClose(int find) {
		return 0;
	}
}
