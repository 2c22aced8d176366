/*
 * Performs one blocking HTTP GET or POST with HttpURLConnection and keeps the outcome on the
 * object: success flag, response code, UTF-8 body for status 200, the encoded POST body, and a
 * negative error code. connect resets the flags, calls initHttpConnection to open the connection,
 * set timeouts and, for POST, write the form body, and reads the response only when that step
 * recorded no error. Failures are caught and turned into the ERROR_ constants rather than thrown,
 * so callers check isSuccess and getError after connect returns.
 */
package com.ralvavan.utils.web;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

/**
 * HTTPRequest class perform HTTP Requests
 */
public class HTTPRequest
{
	/**
	 * Error of connection
	 */
	public static final int ERROR_UNKNOW = -1;
	/**
	 * Error codes are negative so they never collide with NO_ERROR; _error keeps the last code set
	 * during a connect.
	 */
	public static final int ERROR_PARAMETER_POST = -2;
	public static final int ERROR_MALFORMED_URL = -3;
	public static final int ERROR_OPEN_CONNECTION = -4;
	public static final int ERROR_CONNECTION = -5;
	public static final int ERROR_TIMEOUT = -6;
	public static final int NO_ERROR = 0;
	
	
	/**
	 * Request time out
	 */
	protected static final int REQUEST_TIME_OUT = 20000;
	protected AsyncHTTPRequest.HTTPRequestMethodType _methodType;
	protected Map<String,? extends Object> _args;
	protected String _url;
	protected HttpURLConnection _connection;
	protected String _responseString;

	/**
	 * Stays 0 until connect reaches getResponseCode, and neither init nor connect resets it.
	 */
	private int _responseCode;
	/**
	 * Holds the encoded POST body once built; stays empty for GET.
	 */
	private String _requestData;
	protected boolean _isSuccess;
	private HostnameVerifier _hostnameVerifier;
	/**
	 * Error code
	 */
	protected int _error;

    /**
     * Constructor of HTTPRequest with an url
     */
    public HTTPRequest(String url)
    {
		_url = url;
		
		init();
	}

	/**
	 * Constructor of HTTPRequest
	 */
	public HTTPRequest(String url, AsyncHTTPRequest.HTTPRequestMethodType methodType, Map<String,? extends Object> args)
	{
		_url = url;
		_methodType = methodType;
		_args = args;
		
		init();
	}
	
	/**
	 * Init HTTPRequest
	 */
	public void init()
	{
		_responseString = null;
		_connection = null;
		_isSuccess = false;
		_error = NO_ERROR;
		_requestData = "";
		if (_args == null)
		{
			// An empty map replaces null args so the POST loop can iterate without a null check.
			_args = new HashMap<String, Object>();
		}
	}
	
	/**
	 * Set the HostnameVerifier (use for https urls)
	 */
	public void setHostnameVerifier(HostnameVerifier verifier)
	{
		_hostnameVerifier = verifier;
	}
	
	public void connect()
	{
		_isSuccess = false;
		_error = NO_ERROR;

		// For POST this already sends the body, so a failure while writing it stops connect before
		// any response is read.
		initHttpConnection();
		
		if (_error == NO_ERROR)
		{
			InputStream is = null;
			
			try
			{
				// A null method type matches neither GET nor POST; initHttpConnection then sets
				// GET, and the stream is opened only after the response code is read.
				if (_methodType == AsyncHTTPRequest.HTTPRequestMethodType.GET)
				{
					is = _connection.getInputStream();
				}

				_responseCode = _connection.getResponseCode();
				// Only exactly 200 counts as success; any other status, including other 2xx codes,
				// sets ERROR_UNKNOW and the body is not read.
				if (_responseCode == HttpURLConnection.HTTP_OK)
				{
					if (is == null)
					{
						is = _connection.getInputStream();
					}

					_responseString = getStringFromStream(new BufferedInputStream(is));
					
					_isSuccess = true;
				}
				else
				{
					_error = ERROR_UNKNOW;
				}

				_connection.disconnect();
			}
			catch(SocketTimeoutException e)
			{
				_error = ERROR_TIMEOUT;
				e.printStackTrace();
			}
			catch(IOException e)
			{
				_error = ERROR_CONNECTION;
				e.printStackTrace();
			}
			catch(Exception e)
			{
				_error = ERROR_CONNECTION;
				e.printStackTrace();
			}
			finally
			{
				IOUtils.closeQuietly(is);
				_connection.disconnect();
			}
		}

	}
	
	protected void initHttpConnection()
	{
		try
		{
			URL url = new URL(_url);

			_connection = (HttpURLConnection) url.openConnection();
			
			if(_hostnameVerifier != null && _connection instanceof HttpsURLConnection)
			{
				((HttpsURLConnection)_connection).setHostnameVerifier(_hostnameVerifier);
			}
			
			// Connect and read each get their own 20000 ms limit, so one request can take longer
			// than 20 seconds in total.
			_connection.setConnectTimeout(REQUEST_TIME_OUT);
			_connection.setReadTimeout(REQUEST_TIME_OUT);
			
			if (_methodType == AsyncHTTPRequest.HTTPRequestMethodType.POST)
			{
				OutputStream outputStream = null;
				
				_connection.setRequestMethod("POST");
				_connection.setDoOutput(true);

				try
				{
					outputStream = _connection.getOutputStream();
					
					StringBuilder argsURLFormated = new StringBuilder();
					// Null values are skipped; a List value becomes one pair per element with the
					// key followed by percent-encoded brackets. Example: tags with [a, b] appends
					// &tags%5B%5D=a&tags%5B%5D=b, and name with x appends &name=x.
					Iterator<String> argsIterator = _args.keySet().iterator();
					
					while (argsIterator.hasNext())
					{
						String argsKey = argsIterator.next();
						Object value = _args.get(argsKey);
						
						if (value == null)
							continue;
						
						if (value instanceof List<?>)
						{
							List<?> values = (List<?>) value;
							
							// Array parameters are sent as key[]=value
							for (Object arrayValue : values)
							{
								argsURLFormated.append("&");
								argsURLFormated.append(URLEncoder.encode(argsKey, "UTF-8"));
								argsURLFormated.append("%5B%5D");
								argsURLFormated.append("=");
								argsURLFormated.append(URLEncoder.encode(String.valueOf(arrayValue), "UTF-8"));
							}
						}
						else
						{
							argsURLFormated.append("&");
							argsURLFormated.append(URLEncoder.encode(argsKey, "UTF-8"));
							argsURLFormated.append("=");
							argsURLFormated.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
						}
					}
					
					_requestData = argsURLFormated.toString();
					
					// Keys and values are URL-encoded as UTF-8, so the body is plain ASCII.
					outputStream.write(argsURLFormated.toString().getBytes());
				}
				catch(SocketTimeoutException e)
				{
					_error = ERROR_TIMEOUT;
					e.printStackTrace();
				}
				catch(IOException e)
				{
					_error = ERROR_PARAMETER_POST;
					e.printStackTrace();
				}
				finally
				{
					// Flush and close failures also set ERROR_PARAMETER_POST, overwriting any code
					// set while writing.
					if (outputStream != null)
					{
						try
						{
							outputStream.flush();
							outputStream.close();
						}
						catch (Exception e)
						{
							_error = ERROR_PARAMETER_POST;
							e.printStackTrace();
						}
					}
				}
			}
			else
			{
				_connection.setRequestMethod("GET");
			}
		}
		catch (MalformedURLException e)
		{
			_error = ERROR_MALFORMED_URL;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			_error = ERROR_OPEN_CONNECTION;
			e.printStackTrace();
		}
		catch (Exception e)
		{
			_error = ERROR_OPEN_CONNECTION;
			e.printStackTrace();
		}
	}

	/**
	 * HTTPRequest succeed ?
	 */
	public boolean isSuccess()
	{
		return _isSuccess;
	}

	/**
	 * Return the type of error
	 */
	public int getError()
	{
		return _error;
	}
	
	private static String getStringFromStream(InputStream inputStream) throws IOException
	{
		String result = null;
		
		// A null stream yields a null result instead of an exception.
		if (inputStream != null)
			result = IOUtils.toString(inputStream, "UTF-8");
		
		return result;
	}
	
	/**
	 * Returns the response of the Http Request
	 */
	public String getResponseResult()
	{
		return _responseString;
	}
	
	public String getRequestData()
	{
		return _requestData;
	}

	public String getURL()
	{
		return _url;
	}

	public String getMethod()
	{
		String method = "POST";
		
		switch(_methodType)
		{
			case GET:
				method = "GET";
				break;
			case POST:
				method = "POST";
				break;
			default:
				break;
		}
		
		return method;
	}
	
	public HttpURLConnection getURLConnection()
	{
		return _connection;
	}
	
	public int getHttpResponseCode()
	{
		return _responseCode;
	}
}
