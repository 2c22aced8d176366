package com.ralvavan.utils.web;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.ralvavan.exceptions.NetworkLostException;
import com.ralvavan.exceptions.NoActiveNetworkException;
import com.ralvavan.exceptions.NoNetworkException;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.net.HttpDownloadUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;
import com.ralvavan.tasks.Debug;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.R;
import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.EnumSet;

/**
 * This class represents an asynchronus taks to download a file using the API
 * It checks the network connection before trying to download the file. Can be
 * given the authorised connection types as a EnumSet to get better error
 * detection.
 * 
 */
public class DownloadUrlTask extends Task<String, SimpleProgress, String[]>
{
    // Downloader related fields
    protected HttpDownloadUtils _httpDownloadUtils;
    // Param
    protected String _url;
    protected String _destPath;
    /**
     * Connection types the download may use, matched against the available ones in process.
     */
    protected EnumSet<ConnectionType> _type;
    protected Context _context;

    /**
     * Instanciates a {@link DownloadUrlTask} to download the given url to the
     * given destination. Accept all connection types as authorised.
     * 
     * @param context the context of the calling executer
     * @param url the url to download
     * @param localDestinationPath the full path of the destination downloaded
     *            file
     * @throws MalformedURLException
     */
    public DownloadUrlTask(Context context, String url, String localDestinationPath) throws MalformedURLException
    {
        // Set the authorised connection types
        _type = EnumSet.of(ConnectionType.WIFI, ConnectionType.MOBILE, ConnectionType.ETHERNET, ConnectionType.WIMAX);
        _url = url;
        _destPath = localDestinationPath;
        // The application context is kept so the task does not hold a reference to a calling
        // Activity.
        _context = context.getApplicationContext();
        // Instantiate the http downloader
        _httpDownloadUtils = new HttpDownloadUtils();
        // Setup the listener - redirect all progress to the task progress
        // mechanism
        _httpDownloadUtils.addProgressListener(new HttpDownloadUtils.ProgressListener()
        {
            
            @Override
            public void onStart(long fileSize)
            {
                // A size of -1 means the length is unknown, so progress is shown as indeterminate.
                _isIndeterminateProgress = fileSize == -1;
                
                publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_downloading), "",
                        0));
            }
            
            @Override
            public void onFinish(int bytesDownloaded, int totalBytes, boolean complete)
            {
                _isIndeterminateProgress = false;
                // Test the direct cancellation
                if (!_httpDownloadUtils.isCanceled() && !isCancelled())
                {
                    // Post the finish event ONLY IF everything went fine.
                    // Task's onPostExcecute will be called to manage the end of
                    // process
                    publishProgress(new SimpleProgress(
                            _context.getString(R.string.download_task_label_download_finished), "", 100));
                }
            }
            
            @Override
            public void onProgress(int bytesDownloaded, int totalBytes, float percentProgress)
            {
                // percentProgress is truncated to an int; for example, 42.9 becomes 42.
                publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_downloading),
                        FileUtils.byteCountToDisplaySize(bytesDownloaded) + " / "
                                + FileUtils.byteCountToDisplaySize(totalBytes), (int) percentProgress));
            }
        });
    }
    
    /**
     * Instanciates a {@link DownloadUrlTask} to download the given url to the
     * given destination. Accept the given connection types as authorised.
     * 
     * @param context the context of the calling executer
     * @param url the url to download
     * @param localDestinationPath the full path of the destination downloaded
     *            file
     * @param type the authorised connection types
     * @throws MalformedURLException
     */
    public DownloadUrlTask(Context context, String url, String localDestinationPath, EnumSet<ConnectionType> type)
            throws MalformedURLException
    {
        // The chained constructor first authorises all types, and the given set then replaces
        // them. type must be non-null, and an empty set makes every process call throw
        // NoActiveNetworkException.
        this(context, url, localDestinationPath);
        // Set the authorised connection types
        this._type = type;
    }
    
    @Override
    protected String[] process(String param) throws Exception
    {
        // Uptime clock, used only for the debug timing log.
        long beginTime = SystemClock.uptimeMillis();
        // Check the current connection and the authorised connection
        EnumSet<ConnectionType> availableConnection = NetworkUtils.getAvailableConnection(_context);
        // Having no connection at all is reported apart from having only unauthorised types, so
        // callers can show distinct errors.
        if (availableConnection.size() == 0)
        {
            throw new NoNetworkException(_context);
        }
        // retainAll narrows availableConnection in place to types both available and authorised;
        // for example, {WIFI, MOBILE} with authorised {WIFI} leaves {WIFI}.
        availableConnection.retainAll(_type);
        if (availableConnection.size() == 0)
        {
            throw new NoActiveNetworkException(_context);
        }
        
        String result = null;
        
        try
        {
            // Start the download
            File destFile = new File(_destPath);
            // The downloader takes the parent directory and file name separately. For a bare file
            // name, getParent() returns null.
            _httpDownloadUtils.downloadFile(_url, destFile.getParent(), destFile.getName());
            result = _destPath;
        }
        catch (HttpDownloadUtils.NotEnoughSpaceDiskException e)
        {
            throw e;
        }
        catch (HttpException httpEx)
        {
            // Error message
            String errorMessage = _context.getString(R.string.download_error);
            int statusCode = httpEx.getStatusCode();
            // Only codes from 300 to 600 are appended; for example, 404 adds "HTTP Response Error
            // : 404" on a new line.
            if (statusCode >= 300 && statusCode <= 600)
            {
                errorMessage += "\nHTTP Response Error : " + statusCode;
            }
            // The HTTP failure is rethrown as a plain Exception carrying only the message.
            throw new Exception(errorMessage);
        }
        finally
        {
            // Runs after success and after every failure, so a cancelled task always deletes the
            // destination file.
            if (isCancelled())
            {
                // Cancel the download if needed
                new File(_destPath).delete();
            }
            _isIndeterminateProgress = false;
        }
        
        long endTime = SystemClock.uptimeMillis();
        if (Debug.LOGENABLED)
            Log.e("DownloadUrlTask", "Time : " + (endTime - beginTime) / 1000f);
        // result is always set here, since every failure above throws.
        return new String[] { result };
    }
    
    @Override
    public synchronized void cancel(boolean interupt)
    {
        // Also cancelling the downloader lets onFinish see it through isCanceled() and skip the
        // finished event.
        super.cancel(interupt);
        // Cancel the downloader object
        if (_httpDownloadUtils != null)
            _httpDownloadUtils.cancel();
    }
    
    @Override
    public String toString()
    {
        return "[downloadUrlTask url:" + this._url + " destPath:" + this._destPath + " id:" + getId() + " + tag:"
                + getTag() + "]";
    }
    
}
