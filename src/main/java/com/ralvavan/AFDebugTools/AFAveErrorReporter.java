/*
 * Stand-in behaviour: the crash-report mail has no known recipient, so nothing is sent to any
 * server. A crash is saved to a file; on the next start the report is handed, with no address,
 * to the user's mail app (ACTION_SEND), where the user may send it or not.
 */
package com.ralvavan.AFDebugTools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.debugtools.globalization.AFLocalizedStrings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Saves the stack trace of an uncaught exception, and offers it by mail on the next start.
 */
public class AFAveErrorReporter implements Thread.UncaughtExceptionHandler
{
	private static final String REPORT_FILE_NAME = "AFAveErrorReport.txt";

	private static AFAveErrorReporter _instance;

	private final File _reportFile;
	private final String _appName;
	private final Thread.UncaughtExceptionHandler _previousHandler;

	private AFAveErrorReporter(Context context, String appName)
	{
		_reportFile = new File(context.getFilesDir(), REPORT_FILE_NAME);
		_appName = appName;
		_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized AFAveErrorReporter getInstance(Context context, String appName)
	{
		if (_instance == null)
		{
			_instance = new AFAveErrorReporter(context.getApplicationContext(), appName);
		}

		return _instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try
		{
			PrintWriter writer = new PrintWriter(_reportFile, "UTF-8");
			ex.printStackTrace(writer);
			writer.close();
		}
		catch (IOException e)
		{
			Log.e("AFAveErrorReporter", "Error report not saved: " + e.getMessage());
		}

		if (_previousHandler != null)
		{
			_previousHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * If the last session crashed, opens a mail with its report (once: the report is then deleted).
	 */
	public void CheckErrorAndSendMail(Activity activity)
	{
		if (!_reportFile.exists())
		{
			return;
		}

		StringBuilder report = new StringBuilder();
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(_reportFile));
			String line;
			while ((line = reader.readLine()) != null)
			{
				report.append(line).append('\n');
			}
			reader.close();
		}
		catch (IOException e)
		{
			Log.e("AFAveErrorReporter", "Error report not read: " + e.getMessage());
		}
		_reportFile.delete();

		AFLocalizedStrings strings = AFLocalizedStrings.getInstance();
		String subject = strings.getString("debugtools_mail_subject").replace("-appName-", _appName);
		String header = strings.getString("debugtools_mail_header").replace("-appName-", _appName);

		Intent mail = new Intent(Intent.ACTION_SEND);
		mail.setType("message/rfc822");
		mail.putExtra(Intent.EXTRA_SUBJECT, subject);
		mail.putExtra(Intent.EXTRA_TEXT, header + "\n\n" + report);
		activity.startActivity(Intent.createChooser(mail, subject));
	}
}
