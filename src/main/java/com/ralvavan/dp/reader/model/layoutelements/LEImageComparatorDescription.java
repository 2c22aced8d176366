/*
 * Serializable comparator element with two ordered image lists and a caption per side. Each Image
 * pairs a full image with its thumbnail, both as FileSource values.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Two sets of images ("before" and "after") compared with a cursor, each with a caption.
 */
public class LEImageComparatorDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	public static class Image implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private FileSource _image;
		private FileSource _thumbnail;

		/**
		 * Returns the FileSource itself, whereas slider cells return a path.
		 */
		public FileSource getImage()
		{
			return _image;
		}

		public FileSource getThumbnail()
		{
			return _thumbnail;
		}
	}

	/**
	 * Both lists start empty, not null. They are separate lists, so nothing here keeps them the
	 * same length.
	 */
	private List<Image> _beforeImages = new ArrayList<Image>();
	private List<Image> _afterImages = new ArrayList<Image>();
	private String _beforeCaption;
	private String _afterCaption;
	private boolean _fullScreenable;

	public List<Image> getBeforeImages()
	{
		return _beforeImages;
	}

	public List<Image> getAfterImages()
	{
		return _afterImages;
	}

	public String getBeforeCaption()
	{
		return _beforeCaption;
	}

	public String getAfterCaption()
	{
		return _afterCaption;
	}

	public boolean isFullScreenable()
	{
		return _fullScreenable;
	}
}
