/*
 * Backs a thumbnail gallery with two parallel lists, wrappers and bitmaps, kept at the same length
 * and index. Every load result, valid or not, goes through put(). put() appends an unknown wrapper
 * or replaces the bitmap of a known one, then notifies the gallery. A failed load keeps its slot
 * with a null bitmap, so later positions stay aligned with the order of arrival.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnails of one side of the comparator, in the order their bitmaps arrive (the wrappers are
 * loaded one after the other, in the order of the description).
 */
class ThumbsAdapter extends BaseAdapter {

	private final Context _context;
	private final List<BitmapWrapper> _wrappers = new ArrayList<BitmapWrapper>();
	private final List<Bitmap> _bitmaps = new ArrayList<Bitmap>();

	ThumbsAdapter(Context context) {
		_context = context;
	}

	void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
		put(wrapper, bitmap);
	}

	void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
		put(wrapper, null);
	}

	private void put(BitmapWrapper wrapper, Bitmap bitmap) {
		// indexOf uses equals(), so a wrapper reported twice replaces its bitmap instead of adding
		// a second item.
		int index = _wrappers.indexOf(wrapper);
		if (index < 0) {
			_wrappers.add(wrapper);
			_bitmaps.add(bitmap);
		} else {
			_bitmaps.set(index, bitmap);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return _bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return _wrappers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is an ImageView. Size and scale type are set
		// again on every call, so the view always comes back as a 40 dp square.
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(_context);
		int size = Pixels.convertDipsToPixels(40);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageBitmap(_bitmaps.get(position));
		return imageView;
	}
}
