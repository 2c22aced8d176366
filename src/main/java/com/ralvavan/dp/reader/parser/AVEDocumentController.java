package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Loads a document folder into an {@link AVEDocument}. The folder holds one document file (the
 * first "*.proj" file by name) and the files it names (page images, PDFs...), by paths relative to
 * the folder. Files are read through the InputStreamFactory. A GUI file given in the reader's
 * launch options (ExtraOptionGui) is read after it, over the same document.
 */
public class AVEDocumentController
{
	public interface OnAVEDocumentParsedListener
	{
		void onAVEDocumentParsed(boolean successful, AVEDocument document);
	}

	private static final String TAG = "AVEDocumentController";

	private final Context _context;
	private final String _documentPath;
	private OnAVEDocumentParsedListener _onDocumentParsedListener;

	public AVEDocumentController(Context context, String documentPath)
	{
		_context = context;
		_documentPath = documentPath;
	}

	public void setOnDocumentParsedListener(OnAVEDocumentParsedListener listener)
	{
		_onDocumentParsedListener = listener;
	}

	/**
	 * Reads the document on a background thread, then tells the listener on the thread that called
	 * this (the main thread if that one has no looper).
	 */
	public void parseDocumentAsync()
	{
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		final Handler handler = new Handler(looper);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				AVEDocument document = null;
				try
				{
					document = parseDocument();
				}
				catch (Exception e)
				{
					Log.e(TAG, "cannot read the document in " + _documentPath, e);
				}
				final AVEDocument result = document;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (_onDocumentParsedListener != null)
							_onDocumentParsedListener.onAVEDocumentParsed(result != null, result);
					}
				});
			}
		}, TAG).start();
	}

	/**
	 * Reads the document now.
	 */
	public AVEDocument parseDocument() throws Exception
	{
		String[] files = new File(_documentPath).list(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.endsWith(".proj");
			}
		});
		if (files == null || files.length == 0)
			throw new FileNotFoundException("no .proj file in " + _documentPath);
		Arrays.sort(files);

		DocumentXmlReader reader = new DocumentXmlReader(_documentPath);
		AVEDocument document = new AVEDocument();
		InputStream in = InputStreamFactory.getInstance().createInputStream(_documentPath + File.separator + files[0]);
		try
		{
			reader.read(in, document);
		}
		finally
		{
			in.close();
		}

		// The host's GUI file (same form, root <document>) sets the bars and settings it names.
		String guiXmlPath = ReaderExtraOptions.getInstance().getGuiXmlPath();
		if (!TextUtils.isEmpty(guiXmlPath))
		{
			InputStream gui = new FileInputStream(guiXmlPath);
			try
			{
				reader.read(gui, document);
			}
			finally
			{
				gui.close();
			}
		}
		document.attach(_context, _documentPath);
		return document;
	}
}
