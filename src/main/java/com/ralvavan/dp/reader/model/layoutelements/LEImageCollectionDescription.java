package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of images shown one at a time (gallery, slideshow).
 */
public class LEImageCollectionDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	private List<FileSource> _images = new ArrayList<FileSource>();

	public List<FileSource> getImages()
	{
		return _images;
	}
}
