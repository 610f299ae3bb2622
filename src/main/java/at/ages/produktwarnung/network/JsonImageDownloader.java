/*
 * Image downloader for Universal Image Loader that fetches http and https images by POSTing JSON
 * instead of issuing a plain GET. The URL's id query parameter becomes the JSON body, the request
 * goes to the unchanged URL through HttpConnect, and every other scheme falls back to the base
 * class's handlers.
 */
package at.ages.produktwarnung.network;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonImageDownloader extends BaseImageDownloader {

	public JsonImageDownloader(Context context) {
		super(context);
	}

	@Override
	public InputStream getStream(String imageUri, Object extra) throws IOException {
		switch (ImageDownloader.Scheme.ofUri(imageUri)) {
			case HTTP:
			case HTTPS:
			{
				JSONObject json = new JSONObject();

				Map<String, String> query = splitQuery(new URL(imageUri));
				for(String key : query.keySet()) {
					try {
						json.accumulate(key, query.get(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				String jsonData = json.toString();
				// Returns null when HttpConnect fails, for example without a network or on a
				// non-200 status.
				return new HttpConnect(context).postJsonDataStream(imageUri, jsonData, null);
			}
			case FILE:
				return getStreamFromFile(imageUri, extra);
			case CONTENT:
				return getStreamFromContent(imageUri, extra);
			case ASSETS:
				return getStreamFromAssets(imageUri, extra);
			case DRAWABLE:
				return getStreamFromDrawable(imageUri, extra);
			case UNKNOWN:
			default:
				return getStreamFromOtherSource(imageUri, extra);
		}
	}

    // keeps only the "id" parameter of the URL query
    private Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs;

        query_pairs = new LinkedHashMap<>();
        String query = url.getQuery();
        if (query == null) {
            return query_pairs;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Pieces without '=' are skipped, so a bare id is ignored while id= yields an empty
            // value.
            int idx = pair.indexOf("=");
            if (idx < 0) {
                continue;
            }

            // Key and value are decoded before the check, so a percent-encoded key still matches.
            String key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
            String value = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");

            if(key.equals("id")) {
                // A repeated id keeps the last value, since put overwrites.
                query_pairs.put(key, value);
            }
        }
        return query_pairs;
    }
}
