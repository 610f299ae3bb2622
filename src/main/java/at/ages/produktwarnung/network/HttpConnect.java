/*
 * Sends HTTP requests for the app in two styles. The static post form-encodes a map into an
 * HttpURLConnection POST and throws IOException on any status other than 200. The instance methods
 * first check for an active, connected network through the stored Context, then run the request on
 * a new Apache DefaultHttpClient, and log any exception and return null instead of throwing.
 * postJsonData reads the body that postJsonDataStream returns only for status 200, while postData
 * and getData hand back the raw response whatever its status.
 */
package at.ages.produktwarnung.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import at.ages.produktwarnung.Util;
import at.ages.produktwarnung.exception.RequestException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpConnect {

	private static String TAG = "HttpConnect";
	/**
	 * Used only by isNetworkAvailable; the static post needs no instance.
	 */
	private Context context = null;

	public HttpConnect(Context context) {
		this.context = context;
	}

	public static void post(String urls, Map<String, String> params) throws IOException {
		URL url;
		try {
			url = new URL(urls);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + urls);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		// constructs the POST body using the parameters
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			// Keys and values are appended as given, in the map's iteration order, so a map
			// holding a=1 then b=2 gives a=1&b=2; an empty map gives an empty body.
			bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		Log.v(TAG, "Posting '" + body + "' to " + url);
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		try {
			Log.e("URL", "> " + url);

			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The declared length must equal the number of bytes written and must be set before
			// getOutputStream is called.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();

			// handle the response
			int status = conn.getResponseCode();
			// Only 200 counts as success; any other code, such as 201 or 404, reaches the caller
			// as an IOException.
			if (status != 200) {
				throw new IOException("Post failed with error code " + status);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String postJsonData(String urlStr, String jsonData) {
		return postJsonData(urlStr, jsonData, null);
	}

	/**
	 * Null means no network, a non-200 status, a request exception, or a failure while reading the
	 * body into a String.
	 */
	public String postJsonData(String urlStr, String jsonData, Header[] headers) {
		InputStream inputStream = postJsonDataStream(urlStr, jsonData, headers);
        Log.i(TAG, "URL 2: " + urlStr);
        if(inputStream != null) {
            try {
                return Util.convertInputStreamToString(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public InputStream postJsonDataStream(String urlStr, String jsonData, Header[] headers) {
        try {
            if (!isNetworkAvailable()) {
                Log.e(TAG, "No network connection available!");
                return null;
            }

            HttpClient httpClient = new DefaultHttpClient();
            URI url = new URI(urlStr);

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");

            // setHeaders replaces every header on the request, so any array passed here drops the
            // JSON Accept and Content-type set just above.
            if (headers != null)
                httpPost.setHeaders(headers);

            if (jsonData != null)
                httpPost.setEntity(new StringEntity(jsonData));

            HttpResponse response = httpClient.execute(httpPost);
            int responseCode = response.getStatusLine().getStatusCode();

            // A non-200 status is thrown as RequestException and caught below, so the caller only
            // sees null.
            if(responseCode == 200) {
                return response.getEntity().getContent();
            } else {
                throw new RequestException(responseCode);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

	public HttpResponse postData(String url, List<NameValuePair> nameValuePairs) {
		return postData(url, nameValuePairs, null);
	}

	/**
	 * Unlike postJsonDataStream, the response is returned for any status, so callers must check
	 * the status line themselves; null only means no network or an exception.
	 */
	public HttpResponse postData(String url, List<NameValuePair> nameValuePairs, Header[] headers) {
		try {
			if (!isNetworkAvailable()) {
				Log.e(TAG, "No network connection available!");
				return null;
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);

			if (headers != null)
				httpPost.setHeaders(headers);

			if (nameValuePairs != null) {
				// Pairs are sent form-encoded in UTF-8; a null list sends no body.
				UrlEncodedFormEntity encodedFormEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httpPost.setEntity(encodedFormEntity);
			}

			return httpClient.execute(httpPost);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return null;
	}

	/**
	 * Same flow as postData but with GET and no body; the response is returned for any status.
	 */
	public HttpResponse getData(String url, Header[] headers) {
		try {
			if (!isNetworkAvailable()) {
				Log.e(TAG, "No network connection available!");
				return null;
			}

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);

			if (headers != null)
				httpGet.setHeaders(headers);

			return httpClient.execute(httpGet);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

		return null;
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected; it says nothing
		// about whether the server can be reached.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
