/*
 * Gathers the app's log in the background and then opens an email chooser to send it. A progress
 * dialog is shown before the work starts. If storage permission is held, the log is copied to a
 * file at the external storage root. If permission is missing or the copy fails, the log text is
 * read into memory instead. On the UI thread, sendEmail attaches the copied file or puts the text
 * in the body, dismisses the dialog and starts the chooser; logCopied and logText carry the
 * background result across.
 */
package com.ixsanex.foldercleaner.registry;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.ixsanex.foldercleaner.utilities.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class LogEmailTask extends AsyncTask<String, Void, String>
{
	/**
	 * Held weakly so the task does not keep the context reachable while it runs.
	 */
	private WeakReference<Context> contextRef;
	private StringBuilder logText;
	private ProgressDialog progressDialog;
	private String logPath;
	/**
	 * Set true only after the whole copy loop finishes without an exception; otherwise it stays
	 * false, and sendEmail sends the inline text instead.
	 */
	private boolean logCopied;
	private LogManager logger;

	public LogEmailTask(Context context)
	{
		contextRef = new WeakReference<Context>(context);
		logger = LogManager.getInstance(context);
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog = new ProgressDialog(contextRef.get());
		progressDialog.setMessage("Getting Log Details...");
		progressDialog.show();
	}

	@Override
	protected String doInBackground(String... params)
	{
		if (lacksStoragePermission())
		{
			readLogFile();
		}
		else
		{
			copyLogToStorage();
			// A copy that did not finish sends the log inline instead.
			if (!logCopied)
			{
				readLogFile();
			}
		}
		// The result is passed on to sendEmail, which does not read it.
		return "Executed";
	}

	private void copyLogToStorage()
	{
		logPath =
			Environment.getExternalStorageDirectory()
				+ File.separator
				+ "MemoryCleanerCrashLog.txt";

		// Below KitKat the streams are closed by hand; from KitKat on, try-with-resources closes
		// them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			try
			{
				InputStream in =
					new FileInputStream(new File(logger.getLogFilePath()));
				File out = new File(logPath);
				if (!out.exists())
				{
					out.createNewFile();
				}
				OutputStream fout = new FileOutputStream(out);
				byte[] buffer = new byte[1024];
				try
				{
					// Copies in 1024-byte chunks until read returns -1 at end of file; a 2500-byte
					// log takes chunks of 1024, 1024 and 452.
					for (int read; (read = in.read(buffer)) > 0; fout.write(
						buffer, 0, read));
					fout.close();
					logCopied = true;
				}
				catch (Exception exception)
				{
					logger.writeLog("In Get Log Files task :"
						+ exception.toString());
				}
				// Runs even when the copy loop threw, so the input stream is still closed in that
				// case.
				in.close();
			}
			catch (Exception e)
			{
				logCopied = false;
				logger
					.writeLog("In Get Log Files task :"
						+ e.toString());
			}
		}
		else
		{
			try
			{
				try (InputStream in = new FileInputStream(new File(
					logger.getLogFilePath())))
				{
					File out = new File(logPath);
					if (!out.exists())
					{
						out.createNewFile();
					}
					try (OutputStream fout = new FileOutputStream(out))
					{
						byte[] buffer = new byte[1024];
						for (int read; (read = in.read(buffer)) > 0; fout
							.write(buffer, 0, read));
						logCopied = true;
					}
					catch (Exception e1)
					{
						logger.writeLog("In Get Log Files task :"
							+ e1.toString());
					}
				}
			}
			catch (Exception e)
			{
				logCopied = false;
				logger.writeLog("In Get Log Files task :"
					+ e.toString());
			}
		}
	}

	private void readLogFile()
	{
		File file = new File(logger.getLogFilePath());

		// A fresh builder is made on each call; if an IOException occurs partway, it keeps the
		// lines read so far.
		logText = new StringBuilder();

		try
		{
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;

			while ((line = br.readLine()) != null)
			{
				logText.append(line);
				logText.append('\n');
			}
			br.close();
		}
		catch (IOException e)
		{
			logger.writeLog("In Get Log Files task :"
				+ e.toString());
		}
	}

	private boolean lacksStoragePermission()
	{
		// From API 16 both read and write permissions must be granted; below that, only write
		// permission is checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			return ContextCompat.checkSelfPermission(contextRef.get().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(contextRef.get().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
		}
		else
		{
			return ContextCompat.checkSelfPermission(contextRef.get().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		sendEmail(result);
	}

	protected void onProgressUpdate(Void... progress)
	{
	}

	protected void sendEmail(String result)
	{
		final Intent emailIntent =
			new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(
			Intent.EXTRA_EMAIL,
			new String[] { "feedback@apps.example" });
		emailIntent.putExtra(
			Intent.EXTRA_SUBJECT,
			"Feedback of Memory Cleaner 4.1");
		// Permission is checked again here on the UI thread; the inline body relies on logText,
		// which readLogFile filled on either fallback path.
		if (lacksStoragePermission() || !logCopied)
		{
			emailIntent.putExtra(Intent.EXTRA_TEXT,
				"Memory Cleaner app is crashed \n" + logText);
		}
		else
		{
			final Uri uri =
				Uri.parse("file://"
					+ Uri.parse(logPath));
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		emailIntent.setType("message/rfc822");
		progressDialog.dismiss();
		contextRef.get().startActivity(
			Intent.createChooser(emailIntent, "Choose an Email App :"));
	}
}
