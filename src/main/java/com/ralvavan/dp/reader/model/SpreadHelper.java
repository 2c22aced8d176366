/*
 * Turns a spread's semicolon-separated page data into display strings, and lays the spread's page
 * images side by side into one bitmap. Page indexes and names come from the Page as strings that
 * splitString breaks on ";". The reader settings' caption summary decides between index captions,
 * which add 1 to each stored index, and names used as stored. The image methods start with a
 * bounds-only decode of every file to sum the widths and take the tallest height, then decode each
 * file again and draw it at a growing x offset from the top-left. The preview variants pick a
 * power-of-two sample size from a PreviewConstraint, and getSizeOfConcatBitmaps repeats that
 * arithmetic to predict the output size without decoding pixels.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.ralvavan.utils.Debug;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;

public class SpreadHelper {
	
	//Log
	private static final String LOG_TAG = "SpreadHelper";
	
	/**
	 * Splits on ";" into a new list, and a null input gives an empty list. String.split drops
	 * trailing empty pieces, so "3;4;" yields two entries.
	 */
	public static List<String> splitString(String splitedString) {
		List<String> result = new ArrayList<String>();
		
		if (splitedString != null) {
			String[] allStrings = splitedString.split(";");
			for (int i = 0; i < allStrings.length; i++) {
				result.add(allStrings[i]);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the stored index at position indexInSpread of the page's ";" list. Past the end it
	 * falls back to the first entry, and on an empty list it gives 0; e.g. "4;5" gives 5 for
	 * position 1 and 4 for position 3. Values stay zero-based, unlike the display methods.
	 */
	public static int getPageIndex(Page page, int indexInSpread) {
		
		int res = 0;
		
		List<String> pagesIndex = splitString(page.getPageIndex());
		
		if (indexInSpread < pagesIndex.size()) {
			res = Integer.parseInt(pagesIndex.get(indexInSpread));
		} else if (pagesIndex.size() > 0) {
			res = Integer.parseInt(pagesIndex.get(0));
		}
		
		return res;
	}
	
	/**
	 * Joins the indexes in stored order after adding 1 to each, e.g. "4;5" becomes "5-6". An entry
	 * that is not an integer makes Integer.parseInt throw NumberFormatException.
	 */
	public static String getPageIndexForDisplay(Page page) {
		
		/*
		 * Get the page index
		 */
		List<String> pagesIndex = splitString(page.getPageIndex());
		String indexPage = "";
				
		/*
		 * Go on pages index
		 */
		for (String pageIndex : pagesIndex) {
			int pageIndexConvert = Integer.parseInt(pageIndex) + 1;
			indexPage += pageIndexConvert + "-";
		}
				
		/*
		 * Suppress the last "-"
		 */
		if (indexPage.length() != 0) {				
			indexPage = indexPage.substring(0, indexPage.length() - 1);
		}
		
		return indexPage;
	}
	
	/**
	 * Builds the caption for the whole spread. With the PageIndex caption summary it gives the
	 * 1-based indexes in ascending order, otherwise the page names in stored order, each joined by
	 * "-". A null caption summary falls to the names branch.
	 */
	public static String getPageCaptionForDisplay(Page page) {
		
		String caption = "";
		if (page.getReaderSettings().getPageCaptionSummary() != null &&
				page.getReaderSettings().getPageCaptionSummary().equals(Constants.PageCaptionSummary.PageIndex)) {
			List<String> pagesIndex = splitString(page.getPageIndex());
			String indexPage = "";
			
			// The TreeSet sorts and drops duplicates, so "7;6;6" becomes "7-8".
			SortedSet<Integer> sorted = new TreeSet<Integer>();
			
			for (String pageIndex : pagesIndex) {
				int pageIndexConvert = Integer.parseInt(pageIndex) + 1;
				sorted.add(pageIndexConvert);
			}
			
			for (Integer index : sorted) {
				indexPage += index + "-";
			}
			
			if (indexPage.length() != 0) {				
				indexPage = indexPage.substring(0, indexPage.length() - 1);
			}
			
			caption = indexPage;
		} else {
			/*
			 * Get the page name
			 */
			List<String> pagesName = splitString(page.getName());
			
			String displayPageName = "";
				
			for (String pageName : pagesName) {
				displayPageName += pageName + "-";
			}
						
			/*
			 * Suppress the last "-"
			 */
			if (displayPageName.length() != 0) {				
				displayPageName = displayPageName.substring(0, displayPageName.length() - 1);
			}
			
			caption = displayPageName;
		}
		
		return caption;
	}
	
	/**
	 * Returns one display string per page of the spread, using the same PageIndex test as
	 * getPageCaptionForDisplay. Unlike that method, the 1-based indexes here keep their stored
	 * order, so "7;6" gives "8" then "7".
	 */
	public static List<String> getPagesDisplay(Page page) {
		
		List<String> pagesDisplay = new ArrayList<String>();
		if (page.getReaderSettings().getPageCaptionSummary() != null && 
				page.getReaderSettings().getPageCaptionSummary().equals(Constants.PageCaptionSummary.PageIndex)) {
			List<String> pagesIndex = splitString(page.getPageIndex());
			SortedSet<Integer> sorted = new TreeSet<Integer>();
			
			for (String pageIndex : pagesIndex) {
				Integer pageIndexConvert = Integer.parseInt(pageIndex) + 1;
				pagesDisplay.add(pageIndexConvert.toString());
			}
		} else {
			List<String> pagesName = splitString(page.getName());
			
			for (String pageName : pagesName) {
				pagesDisplay.add(pageName);
			}
		}
		
		return pagesDisplay;
	}
	
	/**
	 * Returns the caption for the single page at position index, or an empty string when index is
	 * past the end of the list; e.g. "4;5" with index 1 gives "6" in PageIndex mode.
	 */
	public static String getPageCaptionForDisplay(Page page, int index) {
		String caption = "";
		if (page.getReaderSettings().getPageCaptionSummary() != null &&
				page.getReaderSettings().getPageCaptionSummary().equals(Constants.PageCaptionSummary.PageIndex)) {
			List<String> pagesIndex = splitString(page.getPageIndex());
			
			if (index < pagesIndex.size()) {
				int pageIndexConvert = Integer.parseInt(pagesIndex.get(index)) + 1;
				caption = Integer.toString(pageIndexConvert);
			}
			
		} else {
			/*
			 * Get the page name
			 */
			List<String> pagesName = splitString(page.getName());
				
			if (index < pagesName.size()) {
				caption = pagesName.get(index);
			}
		}
		
		return caption;
	}
	
	/**
	 * Concat bitmaps
	 * @param imagesFilePath Files path
	 */
	public static Bitmap concatBitmaps(List<String> imagesFilePath) {
		
		Bitmap localBitmap = null;
		
		// The first pass decodes bounds only. Widths add up because pages sit side by side, and
		// the height is that of the tallest page.
		int finalWidth = 0;
		int finalHeight = 0;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream stream = null;
		for (String imageFilePath : imagesFilePath) {
			try {
				stream = InputStreamFactory.getInstance().createInputStream(imageFilePath);
				BitmapFactory.decodeStream(stream, null, options);
				
				finalWidth += options.outWidth;
				if (finalHeight < options.outHeight) {
					finalHeight = options.outHeight;
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + imageFilePath);
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(stream);
			}
		}
		
		// The result is RGB_565, which has no alpha. With an empty list the sizes stay 0, and
		// Bitmap.createBitmap throws IllegalArgumentException for a zero width or height.
		localBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.RGB_565);
		Canvas localCanvas =  new Canvas();
		localCanvas.setBitmap(localBitmap);
		Paint basicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
		int offsetX = 0;
		// The second pass decodes each file at full size and draws it at the top edge, moving the
		// x offset by its decoded width. Each page bitmap is recycled as soon as it is drawn, so
		// only one is held at a time besides the result.
		for (String imageFilePath : imagesFilePath) {
			try {
				stream =  InputStreamFactory.getInstance().createFileInputStream(imageFilePath);
				Bitmap bmp = BitmapFactory.decodeStream(stream);
				if (bmp != null) {
					localCanvas.drawBitmap(bmp, offsetX, 0, basicPaint);
					offsetX += bmp.getWidth();
					bmp.recycle();
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + imageFilePath);
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(stream);
			}
		}	

		return localBitmap;
	}
	
	/**
	 * Decode size of bitmaps.
	 * <p>
	 * Return the width and length of the file according it's metadata.
	 * </p>
	 * @param imagesFilePath The path of all files.
	 * @return array of int. first is the width, second is the height
	 */
	public static int[] decodeSizeBitmaps(List<String> imagesFilePath) {
		int finalWidth = 0;
		int finalHeight = 0;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		InputStream stream = null;
		// A file whose stream cannot be opened adds nothing, and an empty list gives {0, 0}.
		for (String imageFilePath : imagesFilePath) {
			try {
				stream = InputStreamFactory.getInstance().createInputStream(imageFilePath);
				BitmapFactory.decodeStream(stream, null, options);
				
				finalWidth += options.outWidth;
				if (finalHeight < options.outHeight) {
					finalHeight = options.outHeight;
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + imageFilePath);
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(stream);
			}
		}
		
		return new int[] {finalWidth, finalHeight};
	}
	
	/**
	 * Decode size of bitmaps.
	 * <p>
	 * Return the width and length of the file according it's metadata.
	 * </p>
	 * @param imagePath The path of the file we want to get size
	 * @return array of int. first is the width, second is the height
	 */
	public static int[] decodeSizeBitmaps(String imagePath) {
		int finalWidth = 0;
		int finalHeight = 0;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		InputStream stream = null;
		// The result stays {0, 0} when opening or decoding throws.
		try {
			stream = InputStreamFactory.getInstance().createInputStream(imagePath);
			BitmapFactory.decodeStream(stream, null, options);
			
			finalWidth = options.outWidth;
			finalHeight = options.outHeight;
		} catch (Exception e) {
			Log.d(LOG_TAG, "Can't get size of bitmap: " + imagePath);
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(stream);
		}
		
		return new int[] {finalWidth, finalHeight};
	}
	
	/**
	 * Return concat of bitmaps
	 */
	public static Bitmap concatBitmaps(List<String> imagesFilePath, PreviewConstraint pc) {
		Bitmap localBitmap = null;
		
		// This bounds pass works as in concatBitmaps(List) and gives the full-resolution spread
		// size.
		int finalWidth = 0;
		int finalHeight = 0;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		InputStream stream = null;
		for (String imageFilePath : imagesFilePath) {
			stream = null;
			try {
				stream =  InputStreamFactory.getInstance().createInputStream(imageFilePath);
				BitmapFactory.decodeStream(stream, null, options);

				finalWidth += options.outWidth;
				if (finalHeight < options.outHeight) {
					finalHeight = options.outHeight;
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + imageFilePath);
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(stream);
			}
		}
		
		if (Debug.LOGENABLED) {
			Log.v("concatBitmaps", "" + finalWidth + "/" + finalHeight);
		}
		
		/*
		 * Scale the preview according to the constraint 
		 */
		int imgSize = finalWidth;
		// imgSize is the side the constraint limits: the height, the width, or the longer of the
		// two. An unknown orientation or a null constraint keeps the width. tmpScale is how many
		// times that side exceeds pc.size, never below 1.
		float tmpScale = 1;
		if (pc != null) {
			if (pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT) {
				imgSize = finalHeight;
			} else if (pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH) {
				imgSize = finalWidth;
			} else if (pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT) {
				imgSize = Math.max(finalWidth, finalHeight);	
			}
			
			tmpScale = imgSize * (1 / (float) pc.size);
			if (tmpScale < 1) {
				tmpScale = 1;
			}
		} else {
			Log.w(LOG_TAG, "Preview constraint is null => can't scale preview!");
		}
		
		// A zero side means no file could be measured, so null is returned instead of creating a
		// bitmap.
		if (finalWidth == 0 || finalHeight == 0) {
			return null;
		} else {
			// For tmpScale above 1 this picks the largest power of two strictly below tmpScale,
			// else 1, so the sampled constrained side stays above pc.size. Example: width 2400
			// with pc.size 500 gives tmpScale 4.8, which exceeds 2 and 4 but not 8, so scale is 4
			// and the bitmap is 600 wide.
			int scale = 0;
			int powOf2 = 2;
			int lastPowOf2 = 1;
			if (tmpScale <= 1) {
				scale = 1;
			}
			while (scale == 0) {
				if (tmpScale <= powOf2) {
					scale = lastPowOf2;
				} else {
					lastPowOf2 = powOf2;
					powOf2 *= 2;
				}
			}
			
			localBitmap = Bitmap.createBitmap(finalWidth / scale, finalHeight / scale, Bitmap.Config.RGB_565);
			Canvas localCanvas =  new Canvas();
			localCanvas.setBitmap(localBitmap);
			Paint basicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
			int offsetX = 0;
			// Each file is decoded in RGB_565 with the same power-of-two inSampleSize, drawn at
			// the next x offset, then recycled.
			for (String imageFilePath : imagesFilePath) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = scale;
				option.inJustDecodeBounds = false;
				option.inPreferredConfig = Bitmap.Config.RGB_565;
				stream = null;
				try {
					stream =  InputStreamFactory.getInstance().createInputStream(imageFilePath);
					Bitmap bmp = BitmapFactory.decodeStream(stream, null, option);
					if (bmp != null) {
						localCanvas.drawBitmap(bmp, offsetX, 0, basicPaint);
						offsetX += bmp.getWidth();
						bmp.recycle();
					}
				} catch (Exception e) {
					Log.d(LOG_TAG, "Can't get size of bitmap: " + imageFilePath);
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(stream);
				}
			}	
			
			/*
			 * Apply Exactly if it's needed
			 */
			if (pc != null && pc.exactly) {
				// Exact mode rescales the sampled bitmap so its constrained side equals pc.size,
				// using the height when imgSize came from the height and the width otherwise.
				// Continuing the example, a width of 600 with pc.size 500 gives a factor of 0.833
				// and a 500-wide result, and the +0.5f rounds to the nearest pixel.
				int size = 0;
				if (imgSize == finalHeight) {
					size = localBitmap.getHeight();
				} else {
					size = localBitmap.getWidth();
				}
				
				float tmpPreciseScale = pc.size * 1 / (float) size;
				int tmpWidth = (int) (localBitmap.getWidth() * tmpPreciseScale + 0.5f);
				int tmpHeight = (int) (localBitmap.getHeight() * tmpPreciseScale + 0.5f);
				Bitmap torecycle = localBitmap;
				localBitmap = Bitmap.createScaledBitmap(localBitmap, tmpWidth, tmpHeight, true);
				torecycle.recycle();
			}
			
			return localBitmap;
		}
	}
	
	/**
	 * Return concat of bitmaps, with sampling
	 */
	public static Bitmap concatBitmaps(List<String> imagesFilePath, PreviewConstraint pc, Point resolution) {
		Bitmap localBitmap = null;
		
		int finalWidth = 0;
		int finalHeight = 0;
	
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
	
		// sampleOptions is a second bounds-only options object, so the full-resolution bounds in
		// options stay apart from the bounds measured with each file's own sample size.
		BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
		sampleOptions.inJustDecodeBounds = true;
		
		// scales holds each file's sample size from getScale, indexed in list order by i, for
		// reuse in the drawing pass. An entry stays 0 if its file failed before getScale ran.
		int[] scales = new int[imagesFilePath.size()];
		
		InputStream stream = null;
		int i = 0;
		for (String imageFilePath : imagesFilePath) {
			stream = null;
			try {
				stream = InputStreamFactory.getInstance().createInputStream(imageFilePath);
				BitmapFactory.decodeStream(stream, null, options);
				
				scales[i] = getScale(options, resolution);
				sampleOptions.inSampleSize = scales[i];
				
				// The first bounds decode has already read from the stream, so it is closed and
				// reopened before measuring again with the sample size.
				IOUtils.closeQuietly(stream);
				stream = InputStreamFactory.getInstance().createInputStream(imageFilePath);
				BitmapFactory.decodeStream(stream, null, sampleOptions);

				// These are sampled sizes, so the spread total reflects each page already reduced
				// toward the resolution.
				finalWidth += sampleOptions.outWidth;
				if (finalHeight < sampleOptions.outHeight) {
					finalHeight = sampleOptions.outHeight;
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + imageFilePath);
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(stream);
			}
			
			i++;
		}
		
		if (Debug.LOGENABLED) {
			Log.v("concatBitmaps", "" + finalWidth + "/" + finalHeight);
		}
		
		/*
		 * Scale the preview according to the constraint 
		 */
		int imgSize = finalWidth;
		float tmpScale = 1;
		if (pc != null) {
			if (pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT) {
				imgSize = finalHeight;
			} else if (pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH) {
				imgSize = finalWidth;
			} else if (pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT) {
				imgSize = Math.max(finalWidth, finalHeight);	
			}
			
			tmpScale = imgSize * (1 / (float) pc.size);
			if (tmpScale < 1) {
				tmpScale = 1;
			}
		} else {
			Log.w(LOG_TAG, "Preview constraint is null => can't scale preview!");
		}
		
		if (finalWidth == 0 || finalHeight == 0) {
			return null;
		} else {
			// This makes the same power-of-two choice as concatBitmaps(List, PreviewConstraint),
			// applied to the already sampled total.
			int scale = 0;
			int powOf2 = 2;
			int lastPowOf2 = 1;
 			if (tmpScale <= 1) {
				scale = 1;
			}
			while (scale == 0) {
				if (tmpScale <= powOf2) {
					scale = lastPowOf2;
				} else {
					lastPowOf2 = powOf2;
					powOf2 *= 2;
				}
			}
					
			localBitmap = Bitmap.createBitmap(finalWidth / scale, finalHeight / scale, Bitmap.Config.RGB_565);
			Canvas localCanvas =  new Canvas();
			localCanvas.setBitmap(localBitmap);
			Paint basicPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				
			int offsetX = 0;
		
			// Pages are drawn in the coordinates of their own sampled sizes. Scaling the canvas by
			// 1/scale maps those coordinates onto the smaller bitmap, so offsetX advances by
			// unscaled decoded widths.
			localCanvas.scale(1f / scale, 1f / scale);
			i=0;
			for (String imageFilePath : imagesFilePath) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// A stored 0 leaves inSampleSize below 1, which BitmapFactory treats as 1. No
				// inPreferredConfig is set, so pages use the decoder's default config.
				option.inSampleSize = scales[i];
				option.inJustDecodeBounds = false;
				stream = null;
				try {
					stream = InputStreamFactory.getInstance().createInputStream(imageFilePath);
					Bitmap bmp = BitmapFactory.decodeStream(stream, null, option);
					if (bmp != null) {
						localCanvas.drawBitmap(bmp, offsetX, 0, basicPaint);
						offsetX += bmp.getWidth();
						bmp.recycle();
					}
				} catch (Exception e) {
					Log.d(LOG_TAG, "Can't get size of bitmap: " + imageFilePath);
					e.printStackTrace();
				} finally {
					IOUtils.closeQuietly(stream);
				}
				i++;
			}
		}
			
		// This variant does no exact resizing, and it returns null when no size could be measured.
		return localBitmap;
	}
	
	/**
	 * Returns 1 when the image fits the resolution on both sides, otherwise the rounded ratio of
	 * the less oversized side. Example: 3000x2000 against 1080x1920 gives a width ratio of
	 * round(2.78) = 3 and a height ratio of round(1.04) = 1, so 1. Rounding can yield 0 when one
	 * side is far below the resolution.
	 */
	public static int getScale(BitmapFactory.Options o, Point resolution) {
		final int height = o.outHeight;
		final int width = o.outWidth;
		int scale = 1;
		
		if(height > resolution.y || width > resolution.x) {	
			final int heightRatio = Math.round((float) height / (float) resolution.y);
			final int widthRatio = Math.round((float) width / (float) resolution.x);
			
				if(heightRatio < widthRatio) {
					scale = heightRatio;
				}else {
					scale = widthRatio;
				}
		}
		
		return scale;
	}
	
	/**
	 * Predicts the size that concatBitmaps(List, PreviewConstraint) would return, using only
	 * bounds decodes, or returns null when no file could be measured. It uses the same bounds
	 * pass, constrained side and power-of-two scale.
	 */
	public static Constants.Size getSizeOfConcatBitmaps(List<String> imagesFilePath, PreviewConstraint pc) {
		Constants.Size concatSize = null;
		
		int finalWidth = 0;
		int finalHeight = 0;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream stream = null;
		for (String imageFilePath : imagesFilePath) {
			try {
				stream = InputStreamFactory.getInstance().createInputStream(imageFilePath);
				BitmapFactory.decodeStream(stream, null, options);
				finalWidth += options.outWidth;
				if (finalHeight < options.outHeight) {
					finalHeight = options.outHeight;
				}
			} catch (Exception e) {
				Log.d(LOG_TAG, "Can't get size of bitmap: " + imageFilePath);
				e.printStackTrace();
			} finally {
				IOUtils.closeQuietly(stream);
			}
		}
				
		/*
		 * Scale the preview according to the constraint 
		 */
		int imgSize = finalWidth;
		float tmpScale = 1;
		if (pc != null) {
			if (pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT) {
				imgSize = finalHeight;
			} else if (pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH) {
				imgSize = finalWidth;
			} else if (pc.orientation == PreviewConstraint.PREVIEW_CONSTRAINT_WIDTH_AND_HEIGHT) {
				imgSize = Math.max(finalWidth, finalHeight);	
			}
			
			tmpScale = imgSize * (1 / (float) pc.size);
			if (tmpScale < 1) {
				tmpScale = 1;
			}
		} else {
			Log.w(LOG_TAG, "Preview constraint is null => can't scale preview!");
		}
				
		if (finalWidth != 0 && finalHeight != 0) {
			
			int scale = 0;
			int powOf2 = 2;
			int lastPowOf2 = 1;
			if (tmpScale <= 1) {
				scale = 1;
			}
			while (scale == 0) {
				if (tmpScale <= powOf2) {
					scale = lastPowOf2;
				} else {
					lastPowOf2 = powOf2;
					powOf2 *= 2;
				}
			}
			
			// Multiplying an int by a float and assigning the result back truncates, which for
			// positive sizes matches the integer division used to size the sampled bitmap.
			finalWidth *= 1 / (float) scale;
			finalHeight *= 1 / (float) scale;
			
			if (pc != null && pc.exactly) {
				// Uses the sampled side of imgSize, as concatBitmaps uses the sampled bitmap's side.
				float tmpPreciseScale = pc.size * 1 / (float) (imgSize / scale);
				// The +0.5f rounds to the nearest pixel, as the exact step in concatBitmaps does.
				finalWidth = (int) (finalWidth * tmpPreciseScale + 0.5f);
				finalHeight = (int) (finalHeight * tmpPreciseScale + 0.5f);
			}
			
			concatSize = new Constants.Size(finalWidth, finalHeight);
		} 
		
		return concatSize;
	}
}
