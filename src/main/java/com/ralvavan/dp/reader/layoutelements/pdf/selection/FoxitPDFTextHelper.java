/*
 * Extracts the text of one PDF page through the native container in _textDoc and answers selection
 * queries on it. A stack of display contexts supplies the current path, page, margins, size,
 * rotation and scale, and pushing or popping a context marks the text for refresh. Text extraction
 * and excerpt rectangles run on the PDF executor thread through computeOnPdfThreadAndGetResult,
 * which blocks callers on other threads until the task ends. Extracted holders are kept in _cache
 * by context URI. Word, line and excerpt queries work on the page string, while geometry queries
 * convert between device and page coordinates and MergingRect closes gaps between highlight
 * rectangles.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.text.ClipboardManager;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.EMBJavaSupport;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.utils.os.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FoxitPDFTextHelper implements PDFTextHelper
{

	/**
	 * Mutable box that lets the posted task hand its result to the waiting thread; the same object
	 * is the monitor for wait and notifyAll.
	 */
	private static class ValueHolder<V>
	{

		public V _value;

		public ValueHolder(V value)
		{
			_value = value;
		}
	}

	private static final String PDF_SELECTION_CLIPBOARD_LABEL = "pdf_selection";
	/**
	 * Last extracted text for the current context, reused by getFullText until _refresh is set or
	 * the string is null or empty.
	 */
	private String _fullText;
	private PdfContainerNewLib _textDoc;
	/**
	 * Set by the constructor, by getFullText(true), by pushContext on a change of path or page,
	 * and by every popContext.
	 */
	private boolean _refresh;
	/**
	 * The top of the stack is the current context; when the stack is empty getDisplayContext
	 * returns null, and most methods below would then fail on a null context.
	 */
	private Stack<DisplayContext> _storedContexts;
	private Lock computingLock = new ReentrantLock();
	private Condition doneComputing = computingLock.newCondition();
	/**
	 * Holders keyed by context URI; entries are only added here and never removed or replaced.
	 */
	private Map<String, FoxitPDFTextHolder> _cache;

	public FoxitPDFTextHelper(PdfContainerNewLib textDoc, DisplayContext displayContext)
	{
		_textDoc = textDoc;
		_refresh = true;
		_storedContexts = new Stack<DisplayContext>();
		_cache = new HashMap<String, FoxitPDFTextHolder>();

		// A null context is ignored by pushContext, leaving the stack empty.
		pushContext(displayContext);
	}

	@Override
	public String getText(int startIndex, int length)
	{
		// Passing true makes each call run refreshFullText, which returns the cached holder when
		// this URI was already extracted. Example: "Hello world" with start 6 and length 5 gives
		// "world"; start 7 and length 5 needs 12 characters out of 11, so the result is null.
		String text = getFullText(true);
		return ((text != null && length >= 0) && (text.length() >= startIndex + length)) ? text.substring(startIndex,
		        startIndex + length) : null;
	}

	private FoxitPDFTextHolder getCachedText(DisplayContext context)
	{
		// Returns null when the context is null or its URI has no cached holder.
		FoxitPDFTextHolder holder = null;
		if (context != null)
		{
			String uri = context.getURI();
			if (_cache.containsKey(uri))
				holder = _cache.get(uri);
		}
		return holder;
	}

	@Override
	public String getFullText(boolean refresh)
	{
		// The flag is stored, so passing false keeps the current string unless it is null or
		// empty.
		_refresh = refresh;
		return getFullText();
	}

	@Override
	public String getFullText()
	{
		// An empty string also forces re-extraction, so a page that gave no text is queried again
		// on each call.
		if (_refresh || _fullText == null || _fullText.length() == 0)
		{
			_fullText = refreshFullText();
			_refresh = false;
		}
		return _fullText;
	}

	private String refreshFullText()
	{
		// Result is null when there is no context, "" when no holder could be found or extracted,
		// and otherwise the holder's whole text.
		String s = null;
		if (getDisplayContext() != null)
		{
			FoxitPDFTextHolder cachedTextholder = getCachedText(getDisplayContext());
			// Extraction runs only when the container already has this context's PDF open;
			// otherwise the result falls back to "".
			if (cachedTextholder == null && isReady(getDisplayContext()))
			{
				// Filled by the native getTextInfo call on the PDF thread.
				final FoxitPDFTextHolder textholder = new FoxitPDFTextHolder(0, null, null);

				Boolean extracted = computeOnPdfThreadAndGetResult(new Callable<Boolean>()
				{
					@Override
					public Boolean call() throws Exception
					{
						_textDoc.getTextInfo(getDisplayContext().getPagetNumber(), textholder);
						return Boolean.TRUE;
					}
				}, getDisplayContext().getPdfPath());

				// A null result means the callable threw, so the partly filled holder is discarded
				// and nothing is cached.
				if (extracted != null)
					cachedTextholder = textholder;
			}

			if (cachedTextholder == null)
				s = "";
			else
			{
				// Holders are cached only under a non-null URI.
				if (getDisplayContext().getURI() != null && !_cache.containsKey(getDisplayContext().getURI()))
				{
					_cache.put(getDisplayContext().getURI(), cachedTextholder);
				}
				s = cachedTextholder.getWholeText();
			}
		}
		return s;
	}

	@Override
	public int getCharIndex(PointF position)
	{
		// Change coordinates from device to PDF
		convertFromDeviceToPDFPosition(position);
		// The position argument is converted in place, so the caller's PointF holds PDF
		// coordinates after this call.
		return _textDoc.getCharIndex(getDisplayContext().getPagetNumber(), position);
	}

	@Override
	public int getCharIndex(PointF position, int xTolerance, int yTolerance)
	{
		// Change coordinates from device to PDF
		convertFromDeviceToPDFPosition(position);

		// Same in-place conversion; the tolerances are handed to the native lookup unchanged.
		return _textDoc.getCharIndex(getDisplayContext().getPagetNumber(), position, xTolerance, yTolerance);
	}

	@Override
	public Character getCharAtPos(int index)
	{
		Character result = null;
		// A negative index, such as one from a missed hit test, or one past the end yields null.
		if (index >= 0 && getFullText() != null && getFullText().length() > index)
		{
			// Get Char at computed index
			result = getFullText().charAt(index);
		}
		return result;
	}

	@Override
	public Character getCharAtPos(PointF position)
	{
		return getCharAtPos(getCharIndex(position));
	}

	@Override
	public TextExcerpt getWord(int index)
	{
		FoxitTextExcerpt excerpt = null;
		if (index >= 0)
		{
			String text = getFullText();
			if (text == null || text.length() == 0)
				return null;

			// Both scans stop at whitespace. For "ab cd", index 3 gives start 3 and end 4, so
			// "cd"; index 2 (the space) gives start 0 and end 4, so the excerpt spans "ab cd".
			int startIndex = getWordStartingIndex(index, text);
			int endIndex = getWordEndingIndex(index, text);
			// The end index is inclusive, hence the +1.
			String value = text.substring(startIndex, endIndex + 1);
			excerpt = new FoxitTextExcerpt(startIndex, endIndex, value);
		}
		return excerpt;
	}

	@Override
	public TextExcerpt getWord(PointF position)
	{
		return getWord(getCharIndex(position));
	}

	@Override
	public int getTextLength()
	{
		return getFullText() != null ? getFullText().length() : 0;
	}

	@Override
	public int getLineLastIndexFor(int index)
	{
		return getLineLastCharactereIndex(getFullText(), index);
	}

	@Override
	public int getLineStartIndexFor(int index)
	{
		return getLineStartCharactereIndex(getFullText(), index);
	}

	public int getLineLastCharactereIndex(String text, int index)
	{
		int result;
		// Returns the inclusive index of the last character before the next separator, or -1 when
		// out of range. For "ab\ncd", index 0 scans to the '\n' at 2 and returns 1.
		if (index < 0 || index >= text.length())
			result = -1;
		else
		{
			// A separator at a positive index is its own line end: index 2 in "ab\ncd" returns 2.
			if (isCharLineSeparator(text.charAt(index)) && index > 0)
			{
				result = index;
			}
			else
			{
				while (++index < text.length() && !isCharLineSeparator(text.charAt(index)))
				{

				}
				result = index - 1;
			}
		}
		return result;
	}

	/**
	 * Computes the index at which the word containing the given index starts.
	 * 
	 * @param currentIndex
	 * @param originalText
	 * @return the word starting index.
	 */
	public int getWordStartingIndex(int currentIndex, String originalText)
	{
		// Steps back until whitespace or the text start and returns the first index of the word;
		// only whitespace counts, not the NUL that line queries treat as a separator.
		while (--currentIndex >= 0 && !Character.isWhitespace(originalText.charAt(currentIndex)))
		{
			// nothing to do just counting
		}
		return currentIndex + 1;
	}

	/**
	 * Computes the index at which the word containing the given index ends.
	 * 
	 * @param currentIndex
	 * @param originalText
	 * @return the word ending index.
	 */
	public int getWordEndingIndex(int currentIndex, String originalText)
	{
		// Steps forward until whitespace or the text end and returns the last index of the word,
		// inclusive.
		while (++currentIndex < originalText.length() && !Character.isWhitespace(originalText.charAt(currentIndex)))
		{
			// nothing to do just counting
		}

		return currentIndex - 1;
	}

	public int getLineStartCharactereIndex(String text, int index)
	{
		int result;
		if (index < 0 || index >= text.length())
			result = -1;
		else
		{
			// Separators at the index are first skipped backwards, so a separator belongs to the
			// line before it: index 2 in "ab\ncd" moves to 1 and the scan returns 0.
			while (isCharLineSeparator(text.charAt(index)) && index > 0)
				--index;

			// For "ab\ncd" and index 4 the scan stops at the '\n' at 2, giving 3.
			while (--index >= 0 && !isCharLineSeparator(text.charAt(index)))
			{

			}
			result = index + 1;
		}
		return result;
	}

	private boolean isCharLineSeparator(char toTest)
	{
		// NUL is treated as a line break along with CR and LF.
		return (toTest == '\r' || toTest == '\n' || toTest == 0);
	}

	@Override
	public TextExcerpt getExcerpt(PointF firstCharPosition, PointF lastCharPosition)
	{
		FoxitTextExcerpt fte = null;

		// Each position is converted in place by getCharIndex; a negative index from either end
		// aborts with null.
		int startIndex = getCharIndex(firstCharPosition);
		if (startIndex < 0)
			return null;

		int endIndex = getCharIndex(lastCharPosition);
		if (endIndex < 0)
			return null;

		fte = new FoxitTextExcerpt(startIndex, endIndex, null);
		// The excerpt text comes from getText, which gives null when the range runs past the page
		// text.
		if (!fte.isValid())
			fte = null;
		else
			fte.setExcerpt(getText(fte.getStartIndex(), fte.getLength()));

		return fte;
	}

	/**
	 * Runs the callable on the PDF executor thread (after opening the given PDF) and blocks until it has completed.
	 */
	private <V> V computeOnPdfThreadAndGetResult(final Callable<V> callable, final String pdfPath)
	{
		V result = null;

		// The current thread is matched to the executor by name; on that thread the callable runs
		// inline after opening the file through _textDoc.
		if (Thread.currentThread().getName().equals(PdfContainerNewLib.getExecutor().getExecutorName()))
		{
			_textDoc.open(pdfPath);
			try
			{
				result = callable.call();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{

			// The caller holds result2's monitor from posting until wait releases it, so the
			// task's notifyAll cannot run before the wait begins; the done flag also guards
			// against spurious wakeups.
			final AtomicBoolean done = new AtomicBoolean(false);
			final ValueHolder<V> result2 = new ValueHolder<V>(null);
			synchronized (result2)
			{
				PdfContainerNewLib.getExecutor().post(new Task<String, V>(pdfPath)
				{

					@Override
					public V doInBackground()
					{
						V result = null;
						try
						{
							// The background path opens the file through the shared
							// PdfContainerNewLib instance rather than through _textDoc.
							PdfContainerNewLib.getInstance().open((String) _data);
							result = callable.call();
							result2._value = result;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							// Running in finally means the waiting caller is woken even when the
							// callable throws, in which case the value stays null.
							done.set(true);
							synchronized (result2)
							{
								result2.notifyAll();
							}
						}

						return result;
					}

					@Override
					public void postExecute(V result)
					{

					}
				});
				while (!done.get())
				{
					try
					{
						result2.wait();
					}
					catch (InterruptedException e)
					{
						// An interrupt does not end the wait; the loop keeps waiting until done is
						// set.
						e.printStackTrace();
					}
				}
				result = result2._value;
			}
		}

		// Null means the callable threw or returned null.
		return result;
	}

	@Override
	public RectF[] getExcerptSurroundingRectF(final TextExcerpt selection)
	{
		// Routed to the PDF thread because the rectangle lookups call the native container.
		return computeOnPdfThreadAndGetResult(new Callable<RectF[]>()
		{
			@Override
			public RectF[] call() throws Exception
			{
				return getExcerptSurroundingRectFOnPdfThread(selection);
			}
		}, getDisplayContext().getPdfPath());
	}

	public RectF[] getExcerptSurroundingRectFOnPdfThread(TextExcerpt selection)
	{
		RectF[] result;
		DisplayContext _displayContext = getDisplayContext();
		// A one-character selection uses that character's box converted to device space; longer
		// ones get the native line rectangles.
		if (selection.getLength() == 1)
		{
			RectF charRect = getCharBox(selection.getStartIndex());
			EMBJavaSupport.RectangleF r = _textDoc.convertRectFFromPageToDevice(getDisplayContext().getPagetNumber(),
			        _displayContext.getLeftMargin(), _displayContext.getTopMargin(), _displayContext.getWidth(),
			        _displayContext.getHeight(), _displayContext.getRotation(), charRect);
			if (r == null)
				result = null;
			else
			{
				result = new RectF[1];
				result[0] = r;
			}
		}
		else
		{
			result = _textDoc.getRects(getDisplayContext().getPagetNumber(), selection.getStartIndex(),
			        selection.getLength(), _displayContext.getLeftMargin(), _displayContext.getTopMargin(),
			        _displayContext.getWidth(), _displayContext.getHeight());
			System.currentTimeMillis();
			// Gaps are merged within 10 units scaled by the display scale, for example an xLimit
			// of 20 at scaleX 2.
			if (result != null)
				MergingRect.glue(result, 10.0f * _displayContext.getScaleX(), 10.0f * _displayContext.getScaleY());
			System.currentTimeMillis();
		}
		return result;
	}

	@Override
	public SegmentHelper.Segment[] getSegments(Rect r)
	{
		SegmentHelper.Segment[] result = null;
		DisplayContext _displayContext = getDisplayContext();
		// Segments are counted first and then fetched one by one by index; a count of zero or less
		// yields null.
		int segmentCount = _textDoc.countSegment(r, getDisplayContext().getPagetNumber(),
		        _displayContext.getLeftMargin(), _displayContext.getTopMargin(), _displayContext.getWidth(),
		        _displayContext.getHeight(), _displayContext.getRotation());

		if (segmentCount <= 0)
			return null;

		result = new SegmentHelper.Segment[segmentCount];
		for (int i = 0; i < segmentCount; i++)
		{
			result[i] = _textDoc.getSegment(getDisplayContext().getPagetNumber(), i);
		}

		return result;
	}

	/**
	 * Stretches adjacent highlight rectangles in place so that small gaps between them close.
	 */
	public static class MergingRect
	{

		public static enum Direction
		{
			LEFT, TOP, BOTTOM, RIGHT;
		}

		public static void glue(RectF[] rects, float xLimit, float yLimit)
		{
			// With the step equal to the array length, the loop runs once, from index 0 over the
			// whole array.
			int nbRectToCheck = rects.length;
			for (int startRect = 0; startRect < rects.length; startRect += nbRectToCheck)
				glue(rects, startRect, nbRectToCheck, xLimit, yLimit);
		}

		public static void glue(RectF[] rects, int startRect, int nbNextRectToCheck, float xLimit, float yLimit)
		{
			int analyzedRect = 0;
			// Each rectangle is compared only with the one after it; for the last, getRectF
			// returns null, so it only changes as a tested rectangle.
			for (int i = startRect; i < rects.length && analyzedRect < nbNextRectToCheck; i++, analyzedRect++)
				if (getRectF(rects, i + 1) != null)
					glue(rects[i], getRectF(rects, i + 1), xLimit, yLimit, Direction.values());
		}

		private static void glue(RectF referenceRect, RectF testedRect, float xLimit, float yLimit,
		        MergingRect.Direction[] glueDirection)
		{
			// Directions run in declared order, LEFT, TOP, BOTTOM, RIGHT, and each change affects
			// the next check.
			for (MergingRect.Direction direction : glueDirection)
			{
				glue(referenceRect, testedRect, xLimit, yLimit, direction);
			}
		}

		private static RectF getRectF(RectF[] r, int index)
		{
			// Null for index 0, out-of-range indexes or a null array.
			return r != null && index > 0 && r.length > index ? r[index] : null;
		}

		public static boolean glue(RectF referenceRect, RectF testedRect, float xLimit, float yLimit,
		        Direction gluingDirection)
		{
			boolean glued = false;
			switch (gluingDirection)
			{
				case LEFT:
					// Tested lies left of the reference within xLimit and tops or bottoms align:
					// reference.left 105, tested.right 100 and xLimit 10 give a gap of 5, so left
					// becomes 100.
					if (referenceRect.left > testedRect.right && near(referenceRect.left, testedRect.right, xLimit)
					        && (near(referenceRect.top, testedRect.top, yLimit) || near(referenceRect.bottom,
					                testedRect.bottom, yLimit)))
					{
						referenceRect.left = testedRect.right;
						glued = true;
					}
					break;
				case RIGHT:
					if (referenceRect.right < testedRect.left && near(referenceRect.right, testedRect.left, xLimit)
					        && (near(referenceRect.top, testedRect.top, yLimit) || near(referenceRect.bottom,
					                testedRect.bottom, yLimit)))
					{
						referenceRect.right = testedRect.left;
						glued = true;
					}
					break;
				case TOP:
					// Tops within yLimit and the rectangles touching horizontally: both tops
					// become the smaller value, so both start at the higher edge.
					if (near(referenceRect.top, testedRect.top, yLimit)
					        && (near(referenceRect.right, testedRect.left, xLimit) || near(referenceRect.left,
					                testedRect.right, xLimit)))
					{
						if (referenceRect.top > testedRect.top)
							referenceRect.top = testedRect.top;
						else
							testedRect.top = referenceRect.top;
						glued = true;
					}
					break;
				case BOTTOM:
					// Both bottoms become the larger value, so both reach the lower edge.
					if (near(referenceRect.bottom, testedRect.bottom, yLimit)
					        && (near(referenceRect.right, testedRect.left, xLimit) || near(referenceRect.left,
					                testedRect.right, xLimit)))
					{
						if (referenceRect.bottom > testedRect.bottom)
							testedRect.bottom = referenceRect.bottom;
						else
							referenceRect.bottom = testedRect.bottom;
						glued = true;
					}
					break;
				default:
					break;
			}

			return glued;

		}

		@SuppressWarnings("unused")
		private static boolean hasSmallerWidth(RectF referenceRect, RectF testedRect)
		{
			return referenceRect.right - referenceRect.left < testedRect.right - testedRect.left;
		}

		@SuppressWarnings("unused")
		private static boolean hasSmallerHeight(RectF referenceRect, RectF testedRect)
		{
			return referenceRect.bottom - referenceRect.top < testedRect.bottom - testedRect.top;
		}

		@SuppressWarnings("unused")
		private static boolean nearAndOrdered(float referenceValue, float ordererValue, int yLimit)
		{
			return referenceValue < ordererValue && near(referenceValue, ordererValue, yLimit);
		}

		private static float getBigger(RectF referenceRect, RectF testedRect, Direction direction)
		{
			return getComparedValue(referenceRect, testedRect, direction, false);
		}

		private static float getSmaller(RectF referenceRect, RectF testedRect, Direction direction)
		{
			return getComparedValue(referenceRect, testedRect, direction, true);
		}

		private static float getComparedValue(RectF referenceRect, RectF testedRect, Direction direction, boolean smaller)
		{
			float f = 0;
			switch (direction)
			{
				case LEFT:
					f = referenceRect.left < testedRect.left && smaller ? referenceRect.left : testedRect.left;
					break;
				case RIGHT:
					f = referenceRect.right < testedRect.right && smaller ? referenceRect.right : testedRect.right;
					break;
				case TOP:
					f = referenceRect.top < testedRect.top && smaller ? referenceRect.top : testedRect.top;
					break;
				case BOTTOM:
					f = referenceRect.bottom < testedRect.bottom && smaller ? referenceRect.bottom : testedRect.bottom;
					break;
				default:
					f = 0;
					break;
			}
			return f;
		}

		private static RectF getSmallerHeight(RectF referenceRect, RectF testedRect)
		{
			return referenceRect.bottom - referenceRect.top < testedRect.bottom - testedRect.top ? referenceRect
			        : testedRect;
		}

		private static RectF getSmallerWidth(RectF referenceRect, RectF testedRect)
		{
			return referenceRect.right - referenceRect.left < testedRect.right - testedRect.left ? referenceRect
			        : testedRect;
		}

		/**
		 * Strict comparison: near(100, 110, 10) is false.
		 */
		public static boolean near(float referenceValue, float curValue, float distance)
		{
			float calc = Math.abs(curValue - referenceValue);
			return calc < distance;
		}

	}

	@Override
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void copyToClipboard(Context context, TextExcerpt excerpt)
	{
		// Below API 11 the deprecated android.text.ClipboardManager is used; later versions set a
		// labelled plain-text ClipData as the primary clip.
		if (Build.VERSION.SDK_INT < 11)
		{
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(excerpt.getExcerpt());
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
			        .getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData clip = ClipData.newPlainText(PDF_SELECTION_CLIPBOARD_LABEL, excerpt.getExcerpt());
			clipboard.setPrimaryClip(clip);
		}
	}

	@Override
	public RectF convertRectFFromDeviceToPage(RectF rectF)
	{
		DisplayContext _displayContext = getDisplayContext();
		EMBJavaSupport.RectangleF rf = EMBJavaSupport.RectangleF.fromRectF(rectF);
		// The call's return value is not used; rf is what gets returned.
		_textDoc.convertRectFFromDeviceToPage(getDisplayContext().getPagetNumber(), _displayContext.getLeftMargin(),
		        _displayContext.getTopMargin(), _displayContext.getWidth(), _displayContext.getHeight(),
		        _displayContext.getRotation(), rf);
		return rf;
	}

	@Override
	public RectF convertRectFFromPageToDevice(RectF rectF)
	{
		DisplayContext displayContext = getDisplayContext();
		return _textDoc.convertRectFFromPageToDevice(getDisplayContext().getPagetNumber(),
		        displayContext.getLeftMargin(), displayContext.getTopMargin(), displayContext.getWidth(),
		        displayContext.getHeight(), displayContext.getRotation(), rectF);
	}

	@Override
	public PointF convertFromPDFToDevicePosition(PointF pdfPosition)
	{
		// The argument is converted in place and returned; unlike the rectangle conversions, no
		// rotation is passed.
		_textDoc.pagePointToDevicePointF(getDisplayContext().getPagetNumber(), getDisplayContext().getLeftMargin(),
		        getDisplayContext().getTopMargin(), getDeviceWidth(), getDeviceHeight(), pdfPosition);
		return pdfPosition;
	}

	@Override
	public PointF convertFromDeviceToPDFPosition(PointF devicePosition)
	{
		// Mutates and returns the same PointF, which getCharIndex relies on.
		_textDoc.deviceToPagePointF(getDisplayContext().getPagetNumber(), getDisplayContext().getLeftMargin(),
		        getDisplayContext().getTopMargin(), getDisplayContext().getWidth(), getDisplayContext().getHeight(),
		        devicePosition);
		return devicePosition;
	}

	@Override
	public RectF getCharBox(int index)
	{
		return _textDoc.getCharBox(getPageNumber(), index);
	}

	@Override
	public int getDeviceWidth()
	{
		return getDisplayContext().getWidth();
	}

	@Override
	public int getDeviceHeight()
	{
		return getDisplayContext().getHeight();
	}

	@Override
	public int getPageNumber()
	{
		return getDisplayContext().getPagetNumber();
	}

	@Override
	public DisplayContext pushContext(DisplayContext dc)
	{
		// A push re-extracts only when there was no current context or the path or page differs;
		// the current context's path must be non-null for the equals check.
		if (dc == null)
			return null;

		// A change of PDF path or of page forces re-extraction.
		if (getDisplayContext() == null || !getDisplayContext().getPdfPath().equals(dc.getPdfPath())
		        || getDisplayContext().getPagetNumber() != dc.getPagetNumber())
			_refresh = true;

		_storedContexts.push(dc);
		return getDisplayContext();
	}

	@Override
	public DisplayContext popContext()
	{
		// Refresh is set even when the stack is already empty and nothing is popped.
		_refresh = true;
		return _storedContexts.size() <= 0 ? null : _storedContexts.pop();
	}

	@Override
	public DisplayContext getDisplayContext()
	{
		return _storedContexts.size() <= 0 ? null : _storedContexts.peek();
	}

	@Override
	public boolean isReady(DisplayContext context)
	{
		// Ready only when the container has a document open whose path equals the context's path.
		return (context != null && _textDoc.isPdfDocumentOpened() && _textDoc.getPDFPath() != null && _textDoc
		        .getPDFPath().equals(context.getPdfPath()));
	}

	public boolean isOnUiThread()
	{
		// True only when the calling thread's looper is the main looper.
		return (Looper.myLooper() != null && Looper.myLooper().equals(Looper.getMainLooper()));
	}

}
