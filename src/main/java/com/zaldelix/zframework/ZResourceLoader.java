package com.zaldelix.zframework;

import android.app.Activity;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zaldelix.zframework.utils.Base64Coder;
import com.zaldelix.zframework.utils.ZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ZResourceLoader {
	public static final String TAG			= "ZResourceLoader";
	static final String external			= "external://";
	static final String internal			= "internal://";
	/**
	 * getInputStream strips this prefix, and a path with no known prefix is also opened from
	 * assets.
	 */
	static final String assets				= "assets://";
	private Activity activity;
	private AssetManager assetManager;
	/**
	 * Only used to hand async results to its render thread through queueEvent before they reach
	 * native code.
	 */
	GLSurfaceView mainView;
	
	/**
	 * Caches the activity's asset manager for later reads. On old platform levels it also turns
	 * off HTTP keep-alive for the whole process.
	 */
	public ZResourceLoader(Activity activity, GLSurfaceView mainView) {
		this.activity = activity;
		assetManager = activity.getAssets();
		this.mainView = mainView;
		if("release".contains("debug")) {
			acceptAllCertificates();
		}
		disableConnectionReuseIfNecessary();
	}
	
	/**
	 * Creates and executes the task from a main-looper post, because AsyncTask.execute must be
	 * called on the UI thread. This lets callers on any thread, such as the GL thread, start a
	 * request. The request id is handed back unchanged with the result.
	 */
	private void _asyncPostURL(final String path, final HttpEntity callEntity, final int asyncrequest) {
		Handler mainThread = new Handler(Looper.getMainLooper());
		mainThread.post(new Runnable() {
		    @Override
		    public void run() {
				PostURLTask task = new PostURLTask();
				task.callEntity = callEntity;
				task.asyncrequest = asyncrequest;
				task.execute(path);
		    }
		 });
	}
	
	/**
	 * Builds a URL-encoded form body with one pair per map entry, in the map's iteration order;
	 * for example {a=1, b=x y} becomes a=1&b=x+y. A null map gives null, and an encoding failure
	 * is printed and also gives null, so _postURL then sends the POST with no body.
	 */
	private HttpEntity convertToHttpEntity(Map<String, String> params) {
		HttpEntity result = null;
		if (params != null) {
			List<NameValuePair> postData = new ArrayList<NameValuePair>(2);
		
			for (Map.Entry<String,String> entry : params.entrySet()) {
				postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			
			try {
				result = new UrlEncodedFormEntity(postData);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * A null array gives a null entity, which makes _postURL send a POST with no body.
	 */
	private HttpEntity convertToHttpEntity(byte[] data) {
		HttpEntity result = null;
		if (data != null) {
			result = new ByteArrayEntity(data);
		}
		return result;
	}
	
	/**
	 * Parses the older string form of the SDK level. Because the properties are process-wide, they
	 * affect every connection opened later.
	 */
	private void disableConnectionReuseIfNecessary() {
	    // Turn off HTTP keep-alive on API level 8 and below
	    if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.FROYO) {
	        System.setProperty("http.keepAlive", "false");
	        System.setProperty("https.keepAlive", "false");
	    }
	}
	
	/**
	 * A missing or unreadable internal file is only logged, and the method then returns null.
	 * Asset failures, by contrast, throw IOException to the caller.
	 */
	private static InputStream getInputStream(Activity act, AssetManager manager, String path) throws IOException {
		InputStream dataStream = null;
		if(path.startsWith(internal)) {
			String p = path.replace(internal, "");
			File f = new File(act.getFilesDir(), p);
			try {
				dataStream = new FileInputStream(f);
			} catch (Exception e) {
				ZLog.w(TAG, e.getMessage());
			}
		} else {
			if(path.startsWith(assets)) {
				path = path.replace(assets, "");
			}
			dataStream = manager.open(path);
		}
		return dataStream;
	}
	
	/**
	 * Close errors are printed rather than thrown, so a finally block that calls this cannot
	 * replace the exception or the return value of its try block.
	 */
	private static void quietlyClose(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Issues a GET and returns the whole response body, unzipping it when Content-Encoding is
	 * gzip. If an array is given, the HTTP status is written into statusCode[0]. The status is
	 * stored before the body is read, so a read failure can leave a real status with a null
	 * result. The result is also null on a bad URL, a network error, or a response with no entity.
	 */
	protected byte[] _loadURL(String path, int statusCode[]) {
		byte[] result = null;
		try {
			ZLog.i(TAG, "_loadURL url: " + path);
			HttpClient client = new DefaultHttpClient();
			// Going through URL and then toURI rejects malformed addresses; those land in the
			// catch blocks below and give null.
			HttpGet get = new HttpGet(new URL(path).toURI());
			HttpResponse response = client.execute(get);
			int responseCode = response.getStatusLine().getStatusCode();
			ZLog.i(TAG, "_loadURL url: " + path + ", responseCode: " + responseCode);
			if (statusCode != null) {
				statusCode[0] = responseCode;
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream dataStream = null;
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				// The comparison ignores case. Any other encoding is returned as raw bytes.
				if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
					dataStream = new GZIPInputStream(entity.getContent());
				} else {
					dataStream = entity.getContent();
				}
				DataInputStream in = new DataInputStream(new BufferedInputStream(dataStream));
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				try {
					int ch;
					// Reads one byte at a time; the BufferedInputStream underneath keeps this from
					// hitting the socket for each byte.
					while (-1 != (ch = in.read())) {
						buffer.write(ch);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				ZLog.i(TAG, "_loadURL url: " + path + ", bytes read: " + buffer.size());
				result = buffer.toByteArray();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Works the same way as _loadURL, but sends callEntity as the POST body when one is given. The
	 * body is never gunzipped here, whatever Content-Encoding says.
	 */
	protected byte[] _postURL(String path, HttpEntity callEntity, int statusCode[]) {
		byte[] result = null;
		
		try {
			ZLog.i(TAG, "_postURL url: " + path);
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(new URL(path).toURI());
			if (callEntity != null) {
				post.setEntity(callEntity);
			}
			HttpResponse response = client.execute(post);
			int responseCode = response.getStatusLine().getStatusCode();
			ZLog.i(TAG, "_postURL url: " + path + ", responseCode: " + responseCode);
			if (statusCode != null) {
				statusCode[0] = responseCode;
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream dataStream = entity.getContent();
				DataInputStream in = new DataInputStream(new BufferedInputStream(dataStream));
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				try {
					int ch;
					while (-1 != (ch = in.read())) {
						buffer.write(ch);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
				ZLog.i(TAG, "_postURL url: " + path + ", bytes read: " + buffer.size());
				result = buffer.toByteArray();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void acceptAllCertificates() {
		// Use the platform's default trust managers to validate certificate chains
		TrustManager[] trustManagers = null;

		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new java.security.SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			ZLog.e(TAG, "Could not get SSLContext for TLS");
			e.printStackTrace();
		} catch (KeyManagementException e) {
			ZLog.e(TAG, "Could init SSLContex");
			e.printStackTrace();
		}
		// Installs this context's socket factory as the default for every HttpsURLConnection
		// created afterwards, including the one in loadAuthURLWithStatusCode.
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
	
	/**
	 * Receives the body, or null on failure, together with the caller's request id and the status.
	 * The status is 0 when no response arrived, because the tasks' status arrays start zeroed.
	 */
	public native void nativeAsyncLoadFinished(byte[] content, int asyncrequest, int statusCode);
	
	/**
	 * Returns bare file names, not paths, of the entries directly inside an internal folder that
	 * start with prefix and end with postfix. For example, "save" and ".dat" match save1.dat but
	 * not autosave.dat. The result is null rather than an empty array when nothing matches, when
	 * the folder is missing, or when the path is not internal.
	 */
	public String[] getFiles(String folderPath, String prefix, String postfix) {
		ArrayList<String> matches = new ArrayList<String>();
		
		if(folderPath.startsWith(internal)) {
			String p = folderPath.replace(internal, "");
			File f = new File(activity.getFilesDir(), p);
			File[] files = f.listFiles();
			
			if(files != null) {
				for(int i = 0, l = files.length; i < l; ++i) {
					File actual = files[i];
					String name = actual.getName();
					if(name.startsWith(prefix) && name.endsWith(postfix)) {
						matches.add(name);
					}
				}
			}
		} else {
			ZLog.i(TAG, "Folder not exists");
		}
		
		String[] res = null;
		int size = matches.size();
		if(size != 0) {
		    res = new String[size];
		    matches.toArray(res);
		}
		
		return res;
	}

	/**
	 * Only internal paths are checked on disk; any other path is reported as existing without a
	 * lookup.
	 */
	public boolean isFileExists(String filePath) {
		boolean result;

		if(filePath.startsWith(internal)) {
			String p = filePath.replace(internal, "");
			File file = new File(activity.getFilesDir(), p);
			result = file.exists();
		} else {
			result = true;
		}
		
		return result;
	}
	
	@Deprecated
	public byte[] loadAuthURL(String path, String login, String password) {
		return loadAuthURLWithStatusCode(path, login, password, null);
	}
	
	/**
	 * Sends a Basic Authorization header built from the Base64 of "login:password" and checks the
	 * host name strictly. The cast means only https URLs can succeed; any other scheme throws, is
	 * caught, and gives null. For error statuses, getInputStream throws, so statusCode[0] is
	 * filled in while the result stays null. The connection is always disconnected in the finally
	 * block.
	 */
	public byte[] loadAuthURLWithStatusCode(String path, String login, String password, int statusCode[]) {
		byte[] result = null;
		try {
			ZLog.i(TAG, "loadAuthURLWithStatusCode url: " + path);
			URL url = new URL(path);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			try {
				String credentials = login + ":" + password;
				String basicAuth = "Basic " + Base64Coder.encodeString(credentials);
				connection.setRequestProperty("Authorization", basicAuth);
				connection.setHostnameVerifier(new StrictHostnameVerifier());
				connection.connect();
				int responseCode = connection.getResponseCode();
				ZLog.i(TAG, "loadAuthURLWithStatusCode url: " + path + " responseCode: " + responseCode);
				if (statusCode != null) {
					statusCode[0] = responseCode;
				}
				InputStream is = connection.getInputStream();
				DataInputStream in = new DataInputStream(new BufferedInputStream(is));
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				int ch;
				while (-1 != (ch = in.read())) {
					buffer.write(ch);
				}
				ZLog.i(TAG, "loadAuthURLWithStatusCode url: " + path + " bytesRead: " + Integer.toString(buffer.size()));
				result = buffer.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				connection.disconnect();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Any failure, including a missing internal file whose stream comes back null, ends in the
	 * catch and returns null. The stream is closed on every path.
	 */
	public byte[] loadData(String path) {
		byte[] result = null;

		InputStream is = null;
		try {
			is = getInputStream(activity, assetManager, path);
			result = new byte[is.available()];
			is.read(result);
		} catch (Exception e) {
			ZLog.i(TAG, "Can't load data: " + path);
			e.printStackTrace();
			return null;
		} finally {
			quietlyClose(is);
		}
		
		return result;
	}

	@Deprecated
	public byte[] loadURL(String path) {
		return _loadURL(path, null);
	}
	
	/**
	 * Returns at once; the body later reaches nativeAsyncLoadFinished on the GL thread, tagged
	 * with asyncrequest.
	 */
	public void loadURLAsync(final String path, final int asyncrequest) {
		Handler mainThread = new Handler(Looper.getMainLooper());
		mainThread.post(new Runnable() {
		    @Override
		    public void run() {
				LoadURLTask task = new LoadURLTask();
				task.asyncrequest = asyncrequest;
				task.execute(path);
		    }
		 });
	}
	
	public byte[] loadURLWithStatusCode(String path, int statusCode[]) {
		return	_loadURL(path, statusCode);
	}

	/**
	 * Scans the archive's entries in order and returns the first whose full entry name equals
	 * file, ignoring case; "Data/Level1.json" matches entry "data/level1.json". Null arguments
	 * give null, while a missing entry or a read error gives an empty array, so callers can tell
	 * the two cases apart.
	 */
	public byte[] loadZip(String path, String file) {
		if (path == null || file == null) {
			return null;
		}
		byte[] result;
		
		InputStream dataStream = null;
		try {
			dataStream = getInputStream(activity, assetManager, path);
			ZipInputStream in = new ZipInputStream(new BufferedInputStream(dataStream));
			ZipEntry ze;
			while ((ze = in.getNextEntry()) != null) {
				if (file.equalsIgnoreCase(ze.getName())) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count = 0;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					// Returning here still runs the finally block, so the underlying stream is
					// closed.
					return out.toByteArray();
				}
			}
			ZLog.i(TAG, String.format("File '%s' is not found in archive '%s'", file, path));
			result = new byte[0];
		} catch (Exception e) {
			ZLog.i(TAG, "Can't load data: " + path);
			e.printStackTrace();
			result = new byte[0];
		} finally {
			quietlyClose(dataStream);
		}
		return result;
	}
	
	@Deprecated
	public byte[] postUrlWithData(String path, byte[] data) {
		HttpEntity callEntity = convertToHttpEntity(data);
		return _postURL(path, callEntity, null);
	}
	
	public byte[] postUrlWithDataAndStatusCode(String path, byte[] data, int statusCode[]) {
		HttpEntity callEntity = convertToHttpEntity(data);
		return _postURL(path, callEntity, statusCode);
	}
	
	public void postUrlWithDataAsync(String path, byte[] data, int asyncrequest) {
		HttpEntity callEntity = convertToHttpEntity(data);
		_asyncPostURL(path, callEntity, asyncrequest);
	}
	
	@Deprecated
	public byte[] postUrlWithParams(String path, Map<String, String> params) {
		HttpEntity callEntity = convertToHttpEntity(params);
		return _postURL(path, callEntity, null);
	}

	public byte[] postUrlWithParamsAndStatusCode(String path, Map<String, String> params, int statusCode[]) {
		HttpEntity callEntity = convertToHttpEntity(params);
		return _postURL(path, callEntity, statusCode);
	}
	
	public void postUrlWithParamsAsync(String path, Map<String, String> params, int asyncrequest) {
		HttpEntity callEntity = convertToHttpEntity(params);
		_asyncPostURL(path, callEntity, asyncrequest);
	}
	
	/**
	 * Only internal paths are deleted, and the result of delete is ignored. A non-empty folder is
	 * not removed this way.
	 */
	public void remove(String filePath) {
		if (filePath.startsWith(internal)) {
			String p = filePath.replace(internal, "");
			File file = new File(activity.getFilesDir(), p);
			file.delete();
		} else {
			ZLog.i(TAG, "Can't remove anything from assets");
		}
	}

	/**
	 * Deletes only the direct children and then the folder itself. A child folder that has
	 * contents of its own survives, and the outer folder then survives too.
	 */
	public void removeFolder(String filePath) {
		if (filePath.startsWith(internal)) {
			String p = filePath.replace(internal, "");
			File file = new File(activity.getFilesDir(), p);
			File[] filesInside = file.listFiles();
			if (filesInside != null) {
				for(File f : filesInside) {
					f.delete();
				}
			}
			file.delete();
		} else {
			ZLog.i(TAG, "Can't remove anything from assets");
		}
	}

	public void saveData(byte[] buffer, String path) {
		try {
			OutputStream os = null;
			if (path.startsWith(internal)) {
				path = path.replace(internal, "");
				int lastSlash = path.lastIndexOf('/');
				String p = path.substring(0, Math.max(lastSlash, 0));
				String n = path.substring(lastSlash + 1);
				File f = new File(activity.getFilesDir(), p);
				f.mkdirs();
				f = new File(f, n);
				os = new BufferedOutputStream(new FileOutputStream(f));
			} else {
				ZLog.i(TAG, "No rule for writing");
			}
			try {
				os.write(buffer);
			} finally {
				os.close();
			}
		} catch (Exception e) {
			ZLog.i(TAG, "Can't save data: " + path);
			e.printStackTrace();
		}
	}
	
	/**
	 * doInBackground runs _loadURL off the main thread. onPostExecute then runs on the main thread
	 * and forwards the result to the GL thread.
	 */
	private class LoadURLTask extends AsyncTask<String, Void, byte[]> {
		public int asyncrequest;
		/**
		 * A one-slot array that _loadURL fills with the HTTP status. It is read only after
		 * doInBackground has finished, and it stays 0 if no response arrived.
		 */
		private int statusCode[] = new int[1];
		
		@Override
		protected byte[] doInBackground(String... params) {
		    String path = params[0];
		    return _loadURL(path, statusCode);
		}

		@Override
		protected void onPostExecute(final byte[] content) {
			mainView.queueEvent(new Runnable() {
		        @Override public void run() {
		            nativeAsyncLoadFinished(content, asyncrequest, statusCode[0]);
		        }
		    });
		}
	}
	
	/**
	 * Works like LoadURLTask, but carries the body to post. The body is set by _asyncPostURL
	 * before execute is called.
	 */
	private class PostURLTask extends AsyncTask<String, Void, byte[]> {
		public int asyncrequest;
		public HttpEntity callEntity;
		private int statusCode[] = new int[1];
		
		@Override
		protected byte[] doInBackground(String... params) {
			ZLog.i(TAG, "PostURLTask::doInBackground");
		    String path = params[0];
		    return _postURL(path, callEntity, statusCode);
		}

		@Override
		protected void onPostExecute(final byte[] content) {
			mainView.queueEvent(new Runnable() {
		        @Override public void run() {
		            nativeAsyncLoadFinished(content, asyncrequest, statusCode[0]);
		        }
		    });
		}
	}
}
