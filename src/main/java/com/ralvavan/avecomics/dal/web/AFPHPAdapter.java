/*
 * Sends one HTTP or HTTPS request per object, entirely inside the constructor, and keeps the
 * response message, status code, content length and, when the message contains "OK", the open body
 * stream. Both constructors add an app_id parameter from AFAppUtils.getAppIDForReleaseType() when
 * the URL or POST form lacks one. The HTTPS path first installs process-wide defaults on
 * HttpsURLConnection: a hostname verifier and a TLS socket factory whose trust manager delegates
 * to the platform trust store. Callers read the outcome afterwards through isReady(),
 * getResponseMessage(), getResInputStreamSize() and getResInputStream().
 */
package com.ralvavan.avecomics.dal.web;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.avecomics.dal.AFAppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AFPHPAdapter {

	// Platform verifier, captured before setHostToTrust() replaces the default one
	private static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * These stay at their initial values when connect() throws: null message, code -1, size -1 and
	 * no stream.
	 */
	private String _responseMessage = null;
	private int _responseCode = -1;
	private InputStream _resInputStream = null;
	private int _resInputStreamSize = -1;
	private Handler _networkHandler = new Handler(Looper.getMainLooper());

	/**
	 * Request with no explicit method, so the connection's default GET is used. For example,
	 * "a/b.php" becomes "a/b.php?app_id=N" and "a/b.php?x=1" becomes "a/b.php?x=1&app_id=N". A URL
	 * with no "?" that does not end in ".php" is left unchanged.
	 */
	public AFPHPAdapter(String urlStr, boolean isHttps) {
		HttpURLConnection phpConnexion = null;
		HttpsURLConnection phpConnexion2 = null;
		URLConnection urlConnexion = null;
		
		if(!urlStr.contains("&app_id=" + AFAppUtils.getAppIDForReleaseType())){
			if (urlStr.contains("?"))
				urlStr += "&app_id=" + AFAppUtils.getAppIDForReleaseType();
			else if(urlStr.endsWith(".php")){
				urlStr += "?app_id=" + AFAppUtils.getAppIDForReleaseType();
			}
		}
		
		if (!isHttps) {
			try {
				URL url = new URL(urlStr);
				urlConnexion = phpConnexion = (HttpURLConnection) url.openConnection();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} else {
			// The verifier and socket factory are installed before openConnection(), because a new
			// HttpsURLConnection takes the current defaults when it is created.
			setHostToTrust();
			setCertificatesToTrust();
			
			// Forces the https scheme so that openConnection() returns an HttpsURLConnection and
			// the cast below holds.
			if(urlStr.contains("http://")){
				urlStr = urlStr.replace("http://", "https://");
			}
			
			try {
				URL url2 = new URL(urlStr);
				urlConnexion = phpConnexion2 = (HttpsURLConnection) url2.openConnection();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		urlConnexion.setAllowUserInteraction(true);
		urlConnexion.setDoInput(true);
		
		try {
			// getResponseMessage() reads the status line, for example "OK" for 200.
			// getContentLength() gives -1 when the server sends no length.
			urlConnexion.connect();
			_responseMessage = ((HttpURLConnection)urlConnexion).getResponseMessage();
			_responseCode = ((HttpURLConnection)urlConnexion).getResponseCode();
			setResInputStreamSize(urlConnexion.getContentLength());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only a message containing "OK" keeps the body open for the caller; any other message
		// disconnects at once. When connect() threw, the message is null and neither branch runs.
		if (_responseMessage != null) {
			if (_responseMessage.contains("OK")) {
				try {
					_resInputStream = urlConnexion.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				((HttpURLConnection)urlConnexion).disconnect();
			}
		}
		
	}

	public AFPHPAdapter(String urlStr, boolean isHttps, String method, Dictionary<String,String> data) {
		HttpURLConnection phpConnexion = null;
		HttpsURLConnection phpConnexion2 = null;
		URLConnection urlConnexion = null;
		
		// For GET, app_id goes into the URL as in the other constructor. For POST, it is put into
		// the caller's dictionary in place, unless that dictionary already holds an app_id or
		// app_store key.
		if(method.contains("GET") && !urlStr.contains("&app_id=" + AFAppUtils.getAppIDForReleaseType())){
			if (urlStr.contains("?"))
				urlStr += "&app_id=" + AFAppUtils.getAppIDForReleaseType();
			else if(urlStr.endsWith(".php")){
				urlStr += "?app_id=" + AFAppUtils.getAppIDForReleaseType();
			}
		} else if(method.contains("POST") && data != null && data.get("app_id") == null && data.get("app_store") == null){
			data.put("app_id", AFAppUtils.getAppIDForReleaseType()+"");
		}
		
		if (!isHttps) {
			
			try {
				URL url = new URL(urlStr);
				urlConnexion = phpConnexion = (HttpURLConnection) url.openConnection();
				// setRequestMethod() has to run before the connection is opened, which is why it
				// sits here and not after connect().
				phpConnexion.setRequestMethod(method);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			setHostToTrust();
			setCertificatesToTrust();
			if(urlStr.contains("http://")){
				urlStr = urlStr.replace("http://", "https://");
			}
			
			try {
				URL url2 = new URL(urlStr);
				urlConnexion = phpConnexion2 = (HttpsURLConnection) url2.openConnection();
				phpConnexion2.setRequestMethod(method);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// getOutputStream() opens the connection itself, so the later connect() call has no
		// further effect. Keys {a:1, b:2} give the body "&a=1&b=2", in the dictionary's
		// enumeration order, with values written as given.
		if (method.equals("POST")) {
			urlConnexion.setDoOutput(true);
			try {
				OutputStream outStream = urlConnexion.getOutputStream();

				String stringData = "";
				String tmpKey;
				Enumeration<String> e = data.keys();

				while( e.hasMoreElements() ){
					tmpKey = e.nextElement();
					stringData += "&" + tmpKey + "=";
					stringData += data.get(tmpKey);
				}
				outStream.write(stringData.getBytes());
				outStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			Log.e("AFPHPAdapter", urlStr);
			urlConnexion.connect();
			_responseMessage = ((HttpURLConnection)urlConnexion).getResponseMessage();
			_responseCode = ((HttpURLConnection)urlConnexion).getResponseCode();
			setResInputStreamSize(urlConnexion.getContentLength());
		} catch (Exception e) {
			Log.e("PHPAdapter", "connect & getResponseMessage : " + e.toString());
			e.printStackTrace();
		}
		// A message without "OK" leaves _resInputStream null, and this constructor does not
		// disconnect.
		if (_responseMessage != null && _responseMessage.contains("OK")){
			try {
				_resInputStream = urlConnexion.getInputStream();
			} catch(IOException e) {
				Log.e("phpAdapter", "url.getInputStream() : IO Exception");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Accepts a host only if its name contains "shop-service" or "shopservice" and the platform
	 * verifier captured earlier also accepts it. Once installed as the default, it applies to
	 * later HttpsURLConnection instances that do not set their own verifier.
	 */
	public class AFAveHostNameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String host, SSLSession session) {
			return (host.contains("shop-service") || host.contains("shopservice"))
					&& DEFAULT_HOSTNAME_VERIFIER.verify(host, session);
		}
	}
	
	// Validates certificates against the platform's default trust store
	private class AFAveTrustManager implements javax.net.ssl.X509TrustManager {

        /**
         * Stays null if the factory fails or offers no X509TrustManager.
         */
        private X509TrustManager defaultTrustManager;

        public AFAveTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trust store; the
                // first X509TrustManager it returns is kept.
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        defaultTrustManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Throwing when there is no delegate means no chain is accepted without a backing
            // trust store.
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager available");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        public void checkServerTrusted(X509Certificate[] x509Certificates,
                String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager available");
            }
            defaultTrustManager.checkServerTrusted(x509Certificates, authType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            // Returns an empty array rather than null when no delegate exists.
            return defaultTrustManager != null ? defaultTrustManager.getAcceptedIssuers() : new X509Certificate[0];
        }
    }
	
	/**
	 * Replaces the static default on every call, so each HTTPS adapter installs a fresh verifier
	 * instance.
	 */
	public void setHostToTrust() {
		HttpsURLConnection.setDefaultHostnameVerifier(new AFAveHostNameVerifier());
	}
	
	/**
	 * Builds a TLS context around a single AFAveTrustManager and a new SecureRandom, then installs
	 * its socket factory as the process-wide default.
	 */
	public void setCertificatesToTrust() {
		AFAveTrustManager ANT = new AFAveTrustManager();
		SSLContext context = null;
		try {
			context = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		AFAveTrustManager[] ATM = new AFAveTrustManager[]{ANT};
		try {
			// Passing null for the key managers lets SSLContext fall back to its default key
			// managers.
			context.init(null, ATM, new java.security.SecureRandom());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	}

	public String getResponseMessage() {
		return _responseMessage;
	}

	/**
	 * True only when connect succeeded, the message contained "OK" and getInputStream() did not
	 * throw.
	 */
	public boolean isReady() {
		return (getResInputStream() != null ? true : false);
	}

	public void setResInputStreamSize(int _resInputStreamSize) {
		this._resInputStreamSize = _resInputStreamSize;
	}
	
	/**
	 * The server's content length, or -1 when it is unknown or the request failed.
	 */
	public int getResInputStreamSize() {
		return _resInputStreamSize;
	}

	/**
	 * The connection's own stream is returned as is, so reading it reads from the network.
	 */
	public InputStream getResInputStream() {
		return _resInputStream;
	}
}
