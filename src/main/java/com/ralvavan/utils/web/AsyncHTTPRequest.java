/*
 * Runs one HTTPRequest on an AsyncTask: doInBackground builds and connects the request off the UI
 * thread, and onPostExecute, back on the UI thread, passes the finished request and the caller's
 * tag to the listener's success or failure method according to isSuccess. The listener is read
 * only when the result is delivered, and with none set the result is dropped. getURLRequest only
 * builds a display string and plays no part in sending the request.
 */
package com.ralvavan.utils.web;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * HTTPRequest async class
 */
public class AsyncHTTPRequest extends AsyncTask<Void, Void, HTTPRequest>
{
	/**
	 * Interface callback to capture request result
	 */
	public interface AsyncHTTPRequestListener
	{
		void onHTTPRequestSucceed(Object tag, HTTPRequest wc);
		void onHTTPRequestFailed(Object tag, HTTPRequest wc);
	}
	
	/**
	 * Enumeration of HTTPRequest method type (GET, POST)
	 */
	public enum HTTPRequestMethodType
	{
		GET, POST;
	}
	
	protected AsyncHTTPRequestListener _asyncHTTPRequestListener;
	protected String _url;
	protected HTTPRequestMethodType _methodType;
	protected HashMap<String,? extends Object> _args;
	protected Object _tag;
	/**
	 * When true, the request gets a hostname verifier; the flag does not change the URL's scheme.
	 */
	protected boolean _isHTTPS;
	
	/**
	 * Constructor of AsyncHTTPRequest
	 */
	public AsyncHTTPRequest(String url,  HTTPRequestMethodType methodType, HashMap<String,? extends Object> args, Object tag)
	{
		this(url, methodType, args, tag, false);
	}
	
	/**
	 * Constructor of AsyncHTTPRequest
	 */
	public AsyncHTTPRequest(String url,  HTTPRequestMethodType methodType, HashMap<String,? extends Object> args, Object tag, boolean isCrypted)
	{
		_url = url;
		_methodType = methodType;
		_args = args;
		_tag = tag;
		_isHTTPS = isCrypted;
	}
	
	/**
	 * Get the tag of the request
	 */
	public Object getTag()
	{
		return _tag;
	}
	
	/**
	 * Set the tag of the request
	 */
	public void setTag(Object tag)
	{
		_tag = tag;
	}

	@Override
	protected HTTPRequest doInBackground(Void... params)
	{
		HTTPRequest wc = new HTTPRequest(_url, _methodType , _args);
		if (_isHTTPS)
		{
			// The verifier hands every check to HttpsURLConnection's default verifier, and
			// HTTPRequest applies it only if the opened connection is an HttpsURLConnection.
			wc.setHostnameVerifier(new HostnameVerifier() {
				
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
		}
		// connect catches its own errors and records them on wc, so doInBackground returns the
		// request either way instead of throwing.
		wc.connect();
		
		return wc;
	}
	
	@Override
	protected void onPostExecute(HTTPRequest result)
	{
		super.onPostExecute(result);
		
		if (result.isSuccess())
		{
			performHTTPRequestSucceed(_tag, result);
		}
		else
		{
			performHTTPRequestFailed(_tag, result);
		}
	}
	
	/**
	 * Return string request
	 */
	public String getURLRequest()
	{
		String output = _url;
		
		if(_args != null && !_args.isEmpty())
		{
			output += "?";
			
			int argPos = 0;

			for (Iterator<String> iter = _args.keySet().iterator(); iter.hasNext();)
			{
				String key = iter.next();
				
				if (argPos != 0)
				{
					output += "&";
				}

				output += key + "=" + _args.get(key);

				argPos++;
			}
		}
		
		return output;
	}
	
	/**
	 * Return the asynchHTTPRequestListener
	 */
	public AsyncHTTPRequestListener getAsyncHTTPRequestListener()
	{
		return _asyncHTTPRequestListener;
	}
	
	/**
	 * Set the asynchHTTPRequestListener
	 */
	public void setAsyncHTTPRequestListener(AsyncHTTPRequestListener asyncHTTPRequestListener)
	{
		_asyncHTTPRequestListener = asyncHTTPRequestListener;
	}
	
	/**
	 * Perform an http request succeed
	 */
	public void performHTTPRequestSucceed(Object tag, HTTPRequest wc)
	{
		if (_asyncHTTPRequestListener != null)
		{
			_asyncHTTPRequestListener.onHTTPRequestSucceed(tag, wc);
		}
	}
	
	/**
	 * Perform an http request failed
	 */
	public void performHTTPRequestFailed(Object tag, HTTPRequest wc)
	{
		if (_asyncHTTPRequestListener != null)
		{
			_asyncHTTPRequestListener.onHTTPRequestFailed(tag, wc);
		}
	}
}
