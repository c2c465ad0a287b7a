/*
 * Sends HTTP GET and POST requests for an Android client and returns the response body as a UTF-8
 * string, or as a decoded Bitmap. Most methods use getHttpClient, which builds one pooled Apache
 * client on first use, keeps it in httpClient, and resets its default proxy from getHttpHost on
 * every call. sendData uses HttpURLConnection with getProxy instead, and getVcodeImageData uses a
 * separate client from getHttp. Failures are printed or logged and come back as null instead of
 * being thrown; getContent is the one method that throws, and its callers catch it.
 */
package com.torvivex.client.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.CookieUtils;
import com.torvivex.client.util.FileUtil;
import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpDataUtil {
	/**
	 * Null until the first getHttpClient call, then reused by every later call, so its pool,
	 * cookie store and keep-alive connections are shared by all methods that use it.
	 */
	public static DefaultHttpClient httpClient = null;
	/**
	 * Remote connection and socket timeout values
	 */
	private static final int CONN_TIME_OUT = 16000;
	/**
	 * Both values are in milliseconds: 16 s to open a connection and 18 s of read inactivity
	 * before a socket times out.
	 */
	private static final int SO_TIME_OUT = 18000;
	/** The size, in bytes, of the buffer to use for stream I/O. */
	public static final int BUF_SIZE = 8192;

	/**
	 * Holds only the two timeouts, so clients built from it have the library's default connection
	 * manager rather than the pool limits and keep-alive set up in getHttpClient.
	 */
	public static BasicHttpParams getHttpParams() {
		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONN_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIME_OUT);
		return params;
	}

	/**
	 * Create a new HTTP client, with local overriden defaults
	 * 
	 */
	private static HttpClient getHttp(Context mContext) {
		// A new client is built on every call, so its connections and cookie store are separate
		// from the shared httpClient.
		DefaultHttpClient http = new DefaultHttpClient(getHttpParams());
		HttpParams params = http.getParams();
		// getHttpHost can return null, and a null default proxy leaves the route direct.
		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, getHttpHost(mContext));
		return http;
	}

	public static HttpClient getHttpClient(Context mContext) {
		if (null == httpClient) {
			final HttpParams params = new BasicHttpParams();

			// A request waits at most 3 s for a free pooled connection. With 10 per route and 10
			// in total, a single host can take the whole pool.
			ConnManagerParams.setTimeout(params, 3000);
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(10));
			ConnManagerParams.setMaxTotalConnections(params, 10);

			// Each pooled connection is checked before reuse, so a connection the server closed
			// during the 30 s keep-alive is not used for a new request.
			HttpConnectionParams.setStaleCheckingEnabled(params, true);
			HttpConnectionParams.setSoTimeout(params, SO_TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(params, CONN_TIME_OUT);
			HttpConnectionParams.setTcpNoDelay(params, true);
			// 创建 HttpClient 参数
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// With expect-continue, a request that has a body sends its headers first and waits
			// for 100 Continue. postData turns this off for its own requests.
			HttpProtocolParams.setUseExpectContinue(params, true);

			// Only plain http on port 80 is registered. A URL with any other scheme makes execute
			// throw IllegalStateException, which the callers here catch and turn into null.
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));

			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					params, schReg);

			httpClient = new DefaultHttpClient(conMgr, params);
			
			// Every response is treated as reusable for 30 s, whatever Keep-Alive header the
			// server sends.
			httpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
					long KEEP_ALIVE_DURATION = 30 * 1000; // 30 seconds
					public long getKeepAliveDuration(final HttpResponse response,
							final HttpContext context) {
						return KEEP_ALIVE_DURATION;
					}
				});
		}	
		// Runs on every call, not only when the client is created, so the proxy follows the
		// network type at the moment of the call.
		HttpParams params = httpClient.getParams();
		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, getHttpHost(mContext));
		return httpClient;
	}
	
	/**
	 * Decoding the UTF-8 bytes with the platform charset, which is UTF-8 on Android, gives back
	 * the same string. Any failure, such as an invalid URI, returns null, so callers must check
	 * for it.
	 */
	public static HttpGet getHttpGet(String url,Context c) {
		HttpGet htttpGet = null;
		try {
			htttpGet = new HttpGet(new String(url.getBytes("utf-8")));// 转换为utf-8编码
			htttpGet.setHeader("Referer", SharedPreUtil.getReferer(c));
			htttpGet.setHeader("User-Agent", CommonUtil._getDefaultUserAgent(c));
		} catch (Exception e) {
			e.printStackTrace();
			htttpGet = null;
		}
		return htttpGet;
	}
	
	/**
	 * execute http request
	 */
	public static HttpResponse executeRequest(HttpClient http, HttpUriRequest req) {
		HttpResponse response = null;
		if (http == null || req == null)
			return response;
		try {
			// 设置 客户端 User-Agent 请求信息
			req.setHeader("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/534.3 (KHTML, like Gecko) Chrome/6.0.472.63 Safari/534.3");
			response = http.execute(req);
			if(response== null){
				return null;
			}
			// For example, 404 has its entity consumed and yields null, 206 is returned, and an
			// exception from execute also yields null without aborting the request.
			int statusCode=response.getStatusLine().getStatusCode();
			// Only 200 and 206 count as success. Other responses have their entity consumed,
			// which releases the connection, and are returned as null.
			if (statusCode != HttpStatus.SC_OK&&statusCode != HttpStatus.SC_PARTIAL_CONTENT) {
				System.out.print(statusCode);
				responseClose(response);
				response=null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}
		return response;
	}

	/**
	 * A response that has no entity fails inside the try, and the error is only printed.
	 */
	public static void responseClose(HttpResponse response) {
		try {
			if (response != null)
				response.getEntity().consumeContent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reading out the rest of the entity lets the shared pool reuse the connection. A null entity
	 * is ignored.
	 */
	public static void consumeResponse(HttpEntity httpEntity) {
		try {
			if (httpEntity != null) {
				httpEntity.consumeContent();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Abort closes the connection instead of returning it to the pool, and is used after an
	 * exception, when the state of the stream is unknown.
	 */
	public static void requestClose(HttpUriRequest req) {
		try {
			if (req != null)
				req.abort();// 释放资源，关闭链接
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes as UTF-8 whatever charset the response declares, 8192 chars per read; byteCount
	 * counts chars. A null entity or an I/O error throws, the reader is closed in finally, and
	 * callers still consume the entity.
	 */
	public static String getContent(HttpEntity httpEntity) throws Exception {
		StringBuilder builder = new StringBuilder();
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(httpEntity.getContent(), "utf-8");
			int byteCount = -1;
			char[] array = new char[BUF_SIZE];
			while ((byteCount = reader.read(array)) != -1) {
				builder.append(array, 0, byteCount);
			} 
		} finally {
			FileUtil.ipStreamClose(reader);
		}
		return builder.toString();
	}
	/**
	 * get data
	 * 
	 * @param mContext
	 * @param urlString
	 * @return
	 */
	public static String getData(Context mContext, String urlString)
	{
		String ret = null;
		System.out.println("getData->url" + urlString);
		// An empty or null URL returns null without making a request.
		if (!TextUtils.isEmpty(urlString))
		{
			HttpEntity httpEntity = null;
			HttpClient client = null;
			HttpUriRequest req = null;
			try {
				client = getHttpClient(mContext);
				req = new HttpGet(new String(urlString.getBytes("utf-8")));
				// executeRequest catches its own exceptions, so the catch below only sees failures
				// from building the request or reading the body.
				HttpResponse response = executeRequest(client, req);
				if (response != null) {
					httpEntity = response.getEntity();
					ret = getContent(httpEntity);
				}
			} catch (Exception e) {
				requestClose(req);
				e.printStackTrace();
			} finally {
				// Runs on success as well, and after getContent has read the stream this finds
				// little or nothing left to consume.
				consumeResponse(httpEntity);
				System.gc();
			}
		}
		return ret;
	}
	/**
	 * Uploads a log file together with the user id as a multipart request.
	 * 
	 * @param mContext
	 * @param postUrl
	 * @param filePath
	 * @return
	 */
	public static String upLoadFile(Context mContext, String postUrl, String filePath) {
		String ret = null;
		HttpEntity httpEntity = null;
	    HttpPost request = null;
	    HttpClient client = null;
		try {
			client = getHttpClient(mContext);
			// No null or empty check on postUrl, so a bad URL lands in the catch and returns null.
			request = new HttpPost(postUrl);
			ContentBody logBody = new FileBody(new File(filePath));
			StringBody logNameBody = new StringBody(logBody.getFilename());
			StringBody uidBody = new StringBody(TorvivexConfig.getUid());
            
            // The form sends three parts: the user id from TorvivexConfig, the file itself, and
            // the file's name taken from the FileBody.
            MultipartEntity multipartContent = new MultipartEntity();
            multipartContent.addPart("uid", uidBody);
            multipartContent.addPart("log", logBody);
            multipartContent.addPart("logName", logNameBody);
            
            request.setEntity(multipartContent);
			// A file that is missing or unreadable fails while the body is written inside execute,
			// so executeRequest returns null.
			HttpResponse response = executeRequest(client, request);
			if (response != null) {
				httpEntity = response.getEntity();
				ret = getContent(httpEntity);
			}
		} catch (Exception e) {
			requestClose(request);
			e.printStackTrace();
		} finally {
			consumeResponse(httpEntity);
			System.gc();
		}
		return ret;
    }


	/**
	 * get data
	 * 
	 * @param mContext
	 * @param urlString
	 * @param data
	 * @return
	 */
	public static String sendData(Context mContext, String urlString, String data)
	{
		String ret = null;
		URL url=null;
		HttpURLConnection conn= null;
		OutputStream outStream = null;
		BufferedInputStream rdr = null;
		try
		{
			System.out.println("sendData->" + data);
			// The text becomes UTF-8 bytes held one byte per char as ISO-8859-1, so getBytes below,
			// also using ISO-8859-1, gives back the same bytes. For
			// example, "é" becomes C3 A9, which is two chars.
			String strData = new String(data.getBytes("utf-8"), "iso-8859-1");
			byte[] dat=strData.getBytes("iso-8859-1");
			
			url = new URL(urlString);
			
			conn = (HttpURLConnection) url.openConnection(getProxy(mContext));
			conn.setRequestMethod("POST");
			// Only a connect timeout of 8 s is set, so reading the response uses the default read
			// timeout of HttpURLConnection.
			conn.setConnectTimeout(8000);
			conn.setDoOutput(true);

			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Content-Type", "application/x----");
			conn.setRequestProperty("User-Agent", CommonUtil._getDefaultUserAgent(mContext));
			conn.setRequestProperty("Content-Length",""+dat.length);
			conn.setRequestProperty("Connection", "keep-Alive");
			outStream = conn.getOutputStream();
			outStream.write(dat);
			outStream.flush();
			outStream.close();
			//get response
			if(conn.getResponseCode() == 200) 
			{
				rdr = new BufferedInputStream(conn.getInputStream());
				StringBuffer responseBuffer = new StringBuffer();
				int c;
				while ((c = rdr.read()) != -1) {
					char ch = (char) c;
					responseBuffer.append(ch);
				}
				ret = new String(responseBuffer.toString().getBytes("iso-8859-1"), "utf-8");
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			try {
				if (conn != null) {
					conn.disconnect();
				}
				if (outStream != null) {
					outStream.close();
				}
				if (rdr != null) {
					rdr.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public static Bitmap getVcodeImageData(Context c, String url, String referer, String userAgent) {
		Bitmap bitmap = null;
		System.out.println("getData->url" + url);
		// An empty URL returns null before any cookie or network work.
		if (TextUtils.isEmpty(url)) {
			return bitmap;
		}
		HttpEntity httpEntity = null;
		HttpGet httpGet = null;
		BufferedInputStream bis = null;
		HttpResponse response=null;
		try {
			String old_cookie = SharedPreUtil.getToken(c);
			// Uses a fresh client from getHttp rather than the shared pool.
			HttpClient httpClient = getHttp(c);
			httpGet = getHttpGet(url, c);
			if (httpGet != null) {
				// getHttpGet returns null on a bad URL, and then no request is made and the bitmap
				// stays null.
				response = executeRequest(httpClient, httpGet);
				if (response != null) {
					// The stored token comes first, followed by the processed value of each
					// Set-Cookie header. The combined text goes through CookieUtils.filterCookie
					// and is saved before the image is decoded, so the token is updated even when
					// decoding fails.
					StringBuilder cookieBuffer = new StringBuilder();
					cookieBuffer.append(old_cookie);
					HeaderIterator it = response
							.headerIterator("Set-Cookie");
					while (it.hasNext()){
						Header tmp_header = it.nextHeader();
						cookieBuffer.append(CookieUtils.subCookie(tmp_header.getValue()));//完整的Cookie信息
					}
					String new_cookie = CookieUtils.filterCookie(cookieBuffer.toString()); // 过滤Cookie
					SharedPreUtil.saveToken(c, new_cookie);
					
					httpEntity = response.getEntity();
					bis = new BufferedInputStream(httpEntity.getContent());
					// BitmapFactory returns null when the stream is not a decodable image, and
					// that null is returned as it is.
					bitmap = BitmapFactory.decodeStream(bis);
				}
			}
		} catch (Exception e) {
			requestClose(httpGet);
			e.printStackTrace();
		} finally {
			consumeResponse(httpEntity);
			FileUtil.ipStreamClose(bis);
			System.gc();
		}
		return bitmap;
	}

	public static String postData(Context context, String urlPath, HashMap<String, String> mapParams) {
		System.out.println("postData=>"+urlPath);
		String result = null;
		if (TextUtils.isEmpty(urlPath)) {
			return result;
		}

		HttpEntity httpEntity = null;
		HttpPost request = null;
		HttpClient client = null;
		InputStreamReader streamReader = null;
		GZIPInputStream gis = null;
		boolean isGzip = false;
		try {
			client = getHttpClient(context);
			request = new HttpPost(new String(urlPath.getBytes("utf-8")));
			
			request.addHeader("Accept-Encoding", "gzip");
			
			request.addHeader("User-Agent", CommonUtil._getDefaultUserAgent(context));
			
			request.getParams().setBooleanParameter(
					CoreProtocolPNames.USE_EXPECT_CONTINUE, false);// 不设置为true
			if (null != mapParams) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params = CommonUtil.constructPostParams(mapParams);
				request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			}

			// Calls execute directly instead of executeRequest, so the User-Agent set above is
			// kept and the status check is done here.
			HttpResponse response = client.execute(request);
			
			if (response != null) {
				int code=response.getStatusLine().getStatusCode();
				// The early return still runs the finally block, which aborts the request and so
				// frees the connection held by the unread entity.
				if (code != HttpStatus.SC_OK&&code != HttpStatus.SC_PARTIAL_CONTENT) {
					return null;
				}
				
				httpEntity = response.getEntity();

				// The body is unzipped only when the Content-Encoding header lists gzip. Otherwise
				// it is read as plain UTF-8 text.
				Header gzipheader = httpEntity.getContentEncoding();
				if (gzipheader != null) {
					HeaderElement[] codecs = gzipheader.getElements();
					for (HeaderElement codec : codecs) {
						if (codec.getName().equalsIgnoreCase(
								"gzip")) {
							isGzip = true;
							break;
						}
					}
				}

				if (isGzip) {
					gis = new GZIPInputStream(httpEntity.getContent());
					streamReader = new InputStreamReader(gis, "utf-8");
				} else {
					streamReader = new InputStreamReader(httpEntity
							.getContent(), "utf-8");
				}
				StringBuilder builder = new StringBuilder();
				int byteCount = -1;
				char[] array = new char[BUF_SIZE];
				while ((byteCount = streamReader.read(array)) != -1) {
					builder.append(array, 0, byteCount);
				}
				result = builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, whether the call succeeds, returns early or throws.
			if (request != null) {
				request.abort();
			}
			consumeResponse(httpEntity);
			FileUtil.ipStreamClose(streamReader);
			FileUtil.ipStreamClose(gis);
			System.gc();
		}
		return result;
	}

	/**
	 * Returns null, meaning a direct connection, when none of the cases below apply. For any
	 * network type except EVDO_A, a system default proxy with a port other than -1 wins. Without
	 * one, type 4 maps to the first fixed host and type 5 to the second, both on port 80. For
	 * example, no system proxy and type 4 gives the first fixed host.
	 */
	public static HttpHost getHttpHost(Context context) {
		HttpHost httpHost = null;
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// getNetworkType needs READ_PHONE_STATE on API 30+; its SecurityException made every
		// request return null, so an unknown type (0) is used instead.
		int type = 0;
		try { type = manager.getNetworkType(); } catch (SecurityException e) { }
		if (type != android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A) {
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			if (host != null && port != -1) {
				httpHost = new HttpHost(host, port);
			} else {
				if (type == 4) {
					httpHost = new HttpHost("10.0.0.172", 80);
				} else if (type == 5) {
					httpHost = new HttpHost("10.0.0.200", 80);
				}
			}
		}
		return httpHost;
	}
	@SuppressWarnings("deprecation")  
	public static Proxy  getProxy(Context context){
		Proxy proxy=Proxy.NO_PROXY;
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// See getHttpHost: the type is unknown (0) without READ_PHONE_STATE.
		int type = 0;
		try { type = manager.getNetworkType(); } catch (SecurityException e) { }
		if (type != android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A) {
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			if (host != null && port != -1) {
				proxy= new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
			} else {
				if (type == 4) {
					proxy=new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
				} else if (type == 5) {
					proxy=new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
				}
			}
		}	
		// Proxy.NO_PROXY (a direct connection) when none applies: openConnection rejects null.
		return   proxy;
	}
	/**
	 * Any exception, including a null urlPath, is logged by message and gives null.
	 */
	public static String postObject(Context context, String urlPath, Object mapParams) {
		String result = null;
		try {
			HttpClient client = getHttpClient(context);
			HttpPost post = new HttpPost(new String(urlPath.getBytes("utf-8")));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params = CommonUtil.getParams(mapParams);
			// No charset is given, so the form is encoded with the entity's default charset, not
			// the UTF-8 used in postData.
			post.setEntity(new UrlEncodedFormEntity(params));
			HttpResponse response = null;
			int sc = -1;
			// Up to 5 attempts with 200 ms between them. Responses that are not 200 are
			// consumed before the next try, so each one releases its pooled connection.
			for (int i = 0; i < 5; i++) {
				response = client.execute(post);
				sc = response.getStatusLine().getStatusCode();
				if (sc == HttpStatus.SC_OK) {
					break;
				} else {
					consumeResponse(response.getEntity());
					Thread.sleep(200);
				}
			}
			// Only 200 counts here, so 206 is a failure, unlike in executeRequest. For example,
			// 500, 500, 200 stops on the third try, while five failures leave result null.
			if (sc == HttpStatus.SC_OK) {
				// toString reads the whole entity, which releases the connection. The ISO-8859-1
				// read followed by UTF-8 decoding rebuilds multibyte characters, as in sendData.
				result = EntityUtils.toString(response.getEntity(), "iso-8859-1");
				result = new String(result.getBytes("iso-8859-1"), "utf-8");
				LogUtil.d("postData->result=", result);
			}
		} catch (Exception e) {
			LogUtil.e("postData->e", e.getMessage());
		}
		return result;
	}
}
