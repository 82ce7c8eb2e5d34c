/*
 * Wraps one shared Apache HttpClient, HttpContext and cookie store behind a lazily created
 * singleton, and sends GET, POST, PUT, DELETE, multipart image uploads and image downloads through
 * them. Each request method runs against the shared context, so cookies set by one response are
 * sent on later requests. Each one packs the status code and body text, or a decoded bitmap, into
 * a WebObject. Each Async variant runs the matching blocking method inside an AsyncTask and
 * reports to a WebResponsable. The cookie helpers copy cookies between the HTTP store and the
 * Android WebView CookieManager, keyed to DOMAIN.
 */
package com.syderel.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Services {

	/**
	 * Host name used to build DOMAIN_HOST, as the WebView cookie URL in setupCookies and
	 * restoreCookies, and as the domain of every restored cookie.
	 */
	public final static String DOMAIN = "api.webhost.example";
	public final static String DOMAIN_HOST = "http://"+DOMAIN+"/";
	/**
	 * Set by getServices on first use; every later call returns this same object, so all callers
	 * share one client, context and cookie store.
	 */
	protected static Services instance = null;
	private HttpClient clientRequest;
	private HttpContext contextHttp;
	/**
	 * The one session cookie list that logCookies, getListCookies, setupCookies, removeAllCookies
	 * and restoreCookies read or change.
	 */
	private CookieStore cookieStore;
	/**
	 * Milliseconds, used as both the connect and the socket read limit; it is not final and is
	 * read each time a request is built, so a change affects only later requests.
	 */
	public static int TIME_OUT = 15000;

	protected Services(){
		clientRequest = new DefaultHttpClient();
		contextHttp = new BasicHttpContext();
		cookieStore = new BasicCookieStore();
		
		// Binding the store to the context is what makes cookies from a response be kept and sent
		// again on later requests executed with contextHttp.
		contextHttp.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}

	public static Services getServices(){
		if(instance==null){
			instance = new Services();
		}
		return instance;
	}
	
	/************************************* POST **********************************/

	public WebObject makeRequestPost(String url, List<NameValuePair> data){
		// When the request throws, status stays 0 and data stays empty, so isOK is false and
		// callers get a failure result rather than an exception; the PUT, GET and DELETE methods
		// behave the same way.
		final WebObject responseObj = new WebObject();

		HttpPost post = new HttpPost(url);
		post.addHeader("Accept", "*/*");
		HttpConnectionParams.setConnectionTimeout(post.getParams(), TIME_OUT);
		HttpConnectionParams.setSoTimeout(post.getParams(), TIME_OUT);
		try {

			// A null list sends a POST with no body.
			if(data!=null){
				// Form-encodes the pairs, so a=1 and b="x y" are sent as a=1&b=x+y.
				post.setEntity(new UrlEncodedFormEntity(data));
			}

			HttpResponse response  = clientRequest.execute(post,contextHttp);

			responseObj.setStatus(response.getStatusLine().getStatusCode());
			responseObj.setData(fromHTTPResponseToString(response));

		} catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}catch(ClientProtocolException e){
			e.printStackTrace();

		}catch(IOException e){
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * onPreExecute runs on the UI thread, the request runs on a worker thread, then onSuccess or
	 * onFailure and finally onFinish run back on the UI thread. If the returned task is cancelled,
	 * AsyncTask calls onCancelled instead of onPostExecute, so none of those three callbacks runs.
	 */
	public AsyncTask<Void, Integer, Boolean> makeRequestPostAsync(final String url, final List<NameValuePair> data, final WebResponsable responsable) {
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			WebObject responseObject = null;

			@Override
			protected void onPreExecute() {
				responsable.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// makeRequestPost always returns an object, so responseObject is non-null by the
				// time onPostExecute reads it.
				responseObject = makeRequestPost(url, data);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Only statuses 200 to 203 lead to onSuccess; a 204, a 404 or the 0 left by an
				// exception lead to onFailure.
				if(responseObject.isOK()){
					responsable.onSuccess(responseObject);
				}else{
					responsable.onFailure(responseObject);
				}
				// Runs after either branch, so callers can put cleanup such as hiding a progress
				// view here.
				responsable.onFinish(responseObject);
			}
		};
		// AsyncTask requires execute to be called from the UI thread.
		task.execute();
		return task;
	}

	/************************************* PUT **********************************/
	public WebObject makeRequestPut(String url, List<NameValuePair> data){
		WebObject responseObj = new WebObject();

		HttpPut put = new HttpPut(url);
		put.addHeader("Accept","*/*");
		HttpConnectionParams.setConnectionTimeout(put.getParams(), TIME_OUT);
		HttpConnectionParams.setSoTimeout(put.getParams(), TIME_OUT);

		try{
			// There is no null check here, unlike makeRequestPost, so data must be a list; an
			// empty list sends an empty form body.
			put.setEntity(new UrlEncodedFormEntity(data));

			HttpResponse response  = clientRequest.execute(put,contextHttp);
			responseObj.setStatus(response.getStatusLine().getStatusCode());
			responseObj.setData(fromHTTPResponseToString(response));

		} catch(UnsupportedEncodingException e){
			System.err.print("Error at parsing input json ");
			e.printStackTrace();
		}catch(ClientProtocolException e){
			System.err.print("Error at execute post ");
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * Same callback order as makeRequestPostAsync, wrapped around makeRequestPut.
	 */
	public AsyncTask<Void, Integer, Boolean> makeRequestPutAsync(final String url, final List<NameValuePair> data, final WebResponsable responsable) {
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			WebObject responseObject = null;

			@Override
			protected void onPreExecute() {
				responsable.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				responseObject = makeRequestPut(url, data);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(responseObject.isOK()){
					responsable.onSuccess(responseObject);
				}else{
					responsable.onFailure(responseObject);
				}
				responsable.onFinish(responseObject);
			}
		};
		task.execute();
		return task;
	}

	/************************************* GET **********************************/

	public WebObject makeRequestGet(String url){
		WebObject responseObj = new WebObject();
		// GET carries no body; any query parameters must already be in the url.
		HttpGet get = new HttpGet(url);
		get.addHeader("Accept","*/*");
		HttpConnectionParams.setConnectionTimeout(get.getParams(), TIME_OUT);
		HttpConnectionParams.setSoTimeout(get.getParams(), TIME_OUT);
		
		try{
			HttpResponse response  = clientRequest.execute(get,contextHttp);
			responseObj.setStatus(response.getStatusLine().getStatusCode());
			responseObj.setData(fromHTTPResponseToString(response));
			
		} catch(UnsupportedEncodingException e){
			System.err.print("Error at parsing input json ");
			e.printStackTrace();
		}catch(ClientProtocolException e){
			System.err.print("Error at execute post ");
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * Same callback order as makeRequestPostAsync, wrapped around makeRequestGet.
	 */
	public AsyncTask<Void, Integer, Boolean> makeRequestGetAsync(final String url, final WebResponsable responsable) {
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			WebObject responseObject = null;

			@Override
			protected void onPreExecute (){
				responsable.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				responseObject = makeRequestGet(url);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				if(responseObject.isOK()){
					responsable.onSuccess(responseObject);
				}else{
					responsable.onFailure(responseObject);
				}
				responsable.onFinish(responseObject);
			}
		};
		task.execute();
		return task;
	}

	/************************************* DELETE **********************************/

	public WebObject makeRequestDelete(String url){
		WebObject responseObj = new WebObject();
		// DELETE carries no body; the target is identified only by the url.
		HttpDelete delete = new HttpDelete(url);
		delete.addHeader("Accept","*/*");
		HttpConnectionParams.setConnectionTimeout(delete.getParams(), TIME_OUT);
		HttpConnectionParams.setSoTimeout(delete.getParams(), TIME_OUT);
		try{
			HttpResponse response  = clientRequest.execute(delete,contextHttp);

			responseObj.setStatus(response.getStatusLine().getStatusCode());
			responseObj.setData(fromHTTPResponseToString(response));

		} catch(UnsupportedEncodingException e){
			System.err.print("Error at parsing input json ");
			e.printStackTrace();
		}catch(ClientProtocolException e){
			System.err.print("Error at execute post ");
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return responseObj;
	}

	/**
	 * Same callback order as makeRequestPostAsync, wrapped around makeRequestDelete.
	 */
	public AsyncTask<Void, Integer, Boolean> makeRequestDeleteAsync(final String url, final WebResponsable responsable) {
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			WebObject responseObject = null;

			@Override
			protected void onPreExecute (){
				responsable.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				responseObject = makeRequestDelete(url);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				if(responseObject.isOK()){
					responsable.onSuccess(responseObject);
				}else{
					responsable.onFailure(responseObject);
				}
				responsable.onFinish(responseObject);
			}
		};
		task.execute();
		return task;
	}

	/************************************* REQUEST GENERAL **********************************/
	
	public static String fromHTTPResponseToString(HttpResponse response){
		// Reads the whole body as text with the platform default charset and joins the lines
		// without their line breaks, so a body of "a\nb" returns "ab". An IO error part way
		// returns whatever was read before it.
		String todo = null;
		StringBuilder builder = new StringBuilder();
		// a reply with no body, such as 204 No Content, reads as empty data
		if (response.getEntity() == null) {
			return "";
		}
		try {
			// The entity stream is consumed here, so the same response body cannot be read a
			// second time.
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			for (String line = null; (line = rd.readLine()) != null;)
				builder.append(line);
			rd.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		todo = builder.toString();
		return todo;
	}

	/************************************* DOWNLOAD BITMAP **********************************/
	
	public WebObject downloadBitmap(String url) {
		// Returns a cached bitmap if one exists for url; otherwise it downloads and decodes the
		// image and caches it. The result carries status 0 when nothing could be fetched.
		Bitmap bm = null;
		WebObject webResponse = new WebObject();

		// The memory cache is looked up with the address exactly as passed.
		bm = CachingImage.getCachingImage().getBitmapFromMemCache(url);

		// A null url with no cache hit skips the download and falls to the else branch, which
		// leaves status 0.
		if (url != null && bm == null) {
			String picture = url.replace(" ", "");
			// An address with no slash is not requested at all and returns status 0.
			if (picture.contains("/")) {
				HttpUriRequest request = new HttpGet(picture);
				// A separate client is used for each download and shut down in finally, while the
				// shared contextHttp still supplies the session cookies.
				HttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(request.getParams(), TIME_OUT);
				HttpConnectionParams.setSoTimeout(request.getParams(), TIME_OUT);
				try {
					HttpResponse response = httpClient.execute(request, contextHttp);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();					
					webResponse.setStatus(statusCode);
					// The body is only decoded for statuses 200 to 203; any other status is
					// returned without a bitmap.
					if (webResponse.isOK()) {
						HttpEntity entity = response.getEntity();
						byte[] bytes = EntityUtils.toByteArray(entity);
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// Lets the decoded pixel memory be purged under memory pressure on
						// platforms that honour this option.
						opt.inPurgeable = true;
						// decodeByteArray returns null for bytes that are not a decodable image,
						// and the status stays OK in that case.
						bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opt);
						// The cache key is the space-stripped address.
						CachingImage.getCachingImage().addBitmapToMemoryCache(picture, bm);
						webResponse.setBitmapImage(bm);
					}						
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		} else {
			// A cache hit is reported as 200 without any network call.
			if(bm!=null){
				webResponse.setStatus(HttpStatus.SC_OK);
				webResponse.setBitmapImage(bm);				
			}
		}
		return webResponse;
	}
	
	/**
	 * Same callback order as makeRequestPostAsync, wrapped around downloadBitmap.
	 */
	public AsyncTask<Void, Integer, Boolean> downloadBitmapAsync(final String url, final WebResponsable responsable) {
		AsyncTask<Void, Integer, Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
			WebObject responseObject = null;

			@Override
			protected void onPreExecute (){
				responsable.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				responseObject = downloadBitmap(url);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				if(responseObject.isOK()){
					responsable.onSuccess(responseObject);
				}else{
					responsable.onFailure(responseObject);
				}
				responsable.onFinish(responseObject);
			}
		};
		task.execute();
		return task;
	}

	/************************************* UPLOAD IMAGE **********************************/

	public WebObject uploadImageProperty(String url, String keyImage, Bitmap bm, String keyId, String valueId){
		// Sends a multipart POST with a UTF-8 text part keyId=valueId and a JPEG part named
		// keyImage. Any exception, including a null bitmap, is logged and leaves status 0.
		WebObject wo  = new WebObject();
		HttpResponse response = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 20 out of 100 trades image quality for a small upload.
			bm.compress(Bitmap.CompressFormat.JPEG, 20, bos);		
			byte[] data = bos.toByteArray();
			HttpPost postRequest = new HttpPost(url);

			ByteArrayBody bab = new ByteArrayBody(data,
					Calendar.getInstance().getTimeInMillis() + ".jpg");
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// The explicit UTF-8 charset keeps non-ASCII characters in valueId intact.
			reqEntity.addPart(keyId, new StringBody(valueId, "text/plain",Charset.forName(HTTP.UTF_8)));

			reqEntity.addPart(keyImage, bab);

			postRequest.setEntity(reqEntity);
			postRequest.addHeader("Accept", "*/*");
			// Adds the entity's Content-Type header, which names multipart/form-data together with
			// the boundary that separates the parts.
			postRequest.addHeader(reqEntity.getContentType());

			response = clientRequest.execute(postRequest, contextHttp);

			wo.setStatus(response.getStatusLine().getStatusCode());	
			wo.setData(fromHTTPResponseToString(response));
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null" for the log
			// entry.
			Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
		}
		return wo;
	}
	
	/**
	 * Builds the same two parts as the Bitmap overload of uploadImageProperty, but at JPEG quality
	 * 80 and with the bare file name ".jpg". It adds no Accept header and sets no TIME_OUT on the
	 * request, and only an IOException from execute is caught.
	 */
	public WebObject uploadImagePropertyAnother(String url, String keyImage, Bitmap bm, String keyId, String valueId) {
		WebObject wo  = new WebObject();
		Bitmap bitmap = bm;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
		byte[] bitmapdata = stream.toByteArray();

		MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			entity.addPart(keyId, new StringBody(valueId,"text/plain", Charset.forName(HTTP.UTF_8)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		entity.addPart(keyImage, new ByteArrayBody(bitmapdata, ".jpg"));

		HttpPost httpPost = new HttpPost(url);

		httpPost.setEntity(entity);

		try {
			HttpResponse response = null;
			response = clientRequest.execute(httpPost, contextHttp);
			wo.setStatus(response.getStatusLine().getStatusCode());	
			wo.setData(fromHTTPResponseToString(response));

		} catch (IOException e) {
			e.printStackTrace();
		}		
		return wo;
	}

	/**
	 * Streams the file at pathImage as the image part, named after the file, alongside the UTF-8
	 * text part keyId=valueId.
	 */
	public WebObject uploadImageProperty(String url, String keyImage, String pathImage, String keyId, String valueId){
		WebObject wo  = new WebObject();
		HttpResponse response = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] data = bos.toByteArray();
			HttpPost postRequest = new HttpPost(url);

			ByteArrayBody bab = new ByteArrayBody(data,
					Calendar.getInstance().getTimeInMillis() + ".jpg");
			// FileBody opens the file only when the entity is written during execute, so a missing
			// file fails there and is logged, leaving status 0.
			FileBody bin = new FileBody(new File(pathImage));
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart(keyId, new StringBody(valueId, "text/plain",Charset.forName(HTTP.UTF_8)));

			reqEntity.addPart(keyImage, bin);

			postRequest.setEntity(reqEntity);
			postRequest.addHeader("Accept", "*/*");

			response = clientRequest.execute(postRequest, contextHttp);

			wo.setStatus(response.getStatusLine().getStatusCode());	
			wo.setData(fromHTTPResponseToString(response));
		} catch (Exception e) {
			Log.e(e.getClass().getName(), String.valueOf(e.getMessage()));
		}
		return wo;
	}
	
	/************************************* OTHER METHODS **********************************/	

	private JSONObject fromResponseToJSON(HttpResponse response){
		// Returns null when the body is not a JSON object (for example "[1]") or cannot be read.
		JSONObject jsonResponse = null;
		try {
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuilder builder = new StringBuilder();
			for (String line = null; (line = rd.readLine()) != null;)
				builder.append(line);

			jsonResponse = new JSONObject(builder.toString());
			rd.close();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			jsonResponse = null;
			e.printStackTrace();
		}
		return jsonResponse;
	}

	/************************************* COOKIES **********************************/
	
	public void logCookies(){
		// Writes each stored cookie to the debug log under the tag "Cookies".
		List<org.apache.http.cookie.Cookie> cookies = cookieStore.getCookies();
		for (int i = 0; i < cookies.size(); i++) {
			Log.d("Cookies", "Local cookie: " + cookies.get(i));
		}
	}

	public List<Cookie> getListCookies(){
		// Returns the cookies currently held by the shared store.
		return cookieStore.getCookies();
	}

	/**
	 * Replaces the WebView cookies with those from the shared store. Each cookie is set under
	 * DOMAIN as name=value with its own domain, so name "sid" with value "42" is sent as "sid=42;
	 * domain=api.webhost.example".
	 */
	protected void setupCookies(){
		// Clearing first means an empty store leaves the WebView with no cookies at all.
		CookieManager.getInstance().removeAllCookie();
		List <Cookie> cookies = getListCookies();
		if (!cookies.isEmpty()) {
			CookieManager cookieManager = CookieManager.getInstance();
			for(Cookie sessionInfo: cookies){
				String cookieString = sessionInfo.getName() + "=" + sessionInfo.getValue() +"; domain=" + sessionInfo.getDomain();
				cookieManager.setCookie(DOMAIN, cookieString);
				// CookieSyncManager.createInstance must have been called before this point, or
				// getInstance throws.
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	/**
	 * Clears both the HTTP cookie store and the WebView cookies, so neither side can restore the
	 * other afterwards.
	 */
	public void removeAllCookies() {
		cookieStore.clear();
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * Rebuilds the HTTP cookie store from the WebView cookie header for DOMAIN, for example after
	 * the process restarts with an empty store.
	 */
	public void restoreCookies() {
		CookieSyncManager.getInstance().sync();

		// Runs only when the HTTP store is empty and the WebView holds at least one cookie, so
		// existing session cookies are never overwritten.
		if(getListCookies().size()==0 && CookieManager.getInstance().hasCookies()){
			for(int i=0; i<2; i++){
				String cookies = CookieManager.getInstance().getCookie(DOMAIN);
				// the WebView may hold cookies for other hosts only
				if(cookies == null){
					continue;
				}
				// A header such as "a=1; b=2" splits into "a=1" and " b=2", and the trim removes
				// the leading space.
				String[] temp = cookies.split(";");
				for (String ar1 : temp ){
					// The limit of 2 keeps any later '=' inside the value, so "t=x=y" gives name
					// "t" and value "x=y"; a part with no '=' gets an empty value.
					String[] temp1 = ar1.trim().split("=", 2);
					final String nameCookie = temp1[0];
					String val = "";
					if(temp1.length>1){
						val = temp1[1];
					}
					final String valueCookie = val;

					// The rebuilt cookie is never secure or persistent, never expires, has version
					// 0 and domain DOMAIN, and has no path, ports or comment.
					cookieStore.addCookie(new Cookie() {

						@Override
						public boolean isSecure() {
							return false;
						}						

						@Override
						public boolean isPersistent() {
							return false;
						}

						@Override
						public boolean isExpired(Date arg0) {
							return false;
						}

						@Override
						public int getVersion() {
							return 0;
						}

						@Override
						public String getValue() {
							return valueCookie;
						}

						@Override
						public int[] getPorts() {
							return null;
						}

						@Override
						public String getPath() {
							return null;
						}

						@Override
						public String getName() {
							return nameCookie;
						}

						@Override
						public Date getExpiryDate() {
							return null;
						}

						@Override
						public String getDomain() {
							return DOMAIN;
						}

						@Override
						public String getCommentURL() {
							return null;
						}

						@Override
						public String getComment() {
							return null;
						}
					});			
				}
			}
		}

	}
	
	/************************************* SETTERS AND GETTERS **********************************/

	public HttpClient getClientRequest() {
		// Exposes the shared client so other code can send requests that use the same connection
		// settings.
		return clientRequest;
	}

	public HttpContext getContextHttp() {
		// Other code can execute requests with this context to send and receive the same session
		// cookies.
		return contextHttp;
	}
	
	/************************************* IS AVAILABLE **********************************/

	public static boolean isAvailable(String address){
		// Sends a HEAD request and returns true only for status 200; any other status or any
		// exception gives false.
		boolean status = false;
		URL url;
		HttpURLConnection con;
		try{
			// This is a static setting, so it turns off redirect following for every
			// HttpURLConnection created later in the process; here a 301 or 302 therefore counts
			// as unavailable.
			HttpURLConnection.setFollowRedirects(false);
			url = new URL(address);			
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("HEAD");
			System.out.println(con.getResponseCode());
			// HttpURLConnection keeps the response code from the first call, so the HEAD request
			// is sent only once.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK){
				status = true;
			}
			con.disconnect();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
}
