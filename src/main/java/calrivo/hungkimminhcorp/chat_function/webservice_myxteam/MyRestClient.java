/*
 * Builds and runs one HTTP request per Execute call against a fixed base URL, and keeps the
 * outcome in fields that the getters read. Callers construct it with the URL, add query parameters
 * and headers, call one Execute overload, then read the status code, reason phrase and body. Both
 * Execute overloads turn the same parameter list into a query string. The enum overload sends GET
 * or POST with no body, and the path overload streams a file as a POST body. Either way the
 * request goes through a client from ExSSLSocketFactory.getHttpsClient, and the body is
 * JSON-unescaped before it is stored.
 */
package calrivo.hungkimminhcorp.chat_function.webservice_myxteam;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.unbescape.json.JsonEscape;

import calrivo.hungkimminhcorp.lib_retrofix.ExSSLSocketFactory;

public class MyRestClient {
	/**
	 * Parameter and header lists only grow: nothing clears them, so a second Execute on the same
	 * instance resends everything added before.
	 */
	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;

	private String url;

	/**
	 * Status code, reason phrase and body are written only when the client returns a response. If
	 * it throws, they keep what an earlier call left; on a fresh instance responseCode stays 0 and
	 * response stays null.
	 */
	private int responseCode;
	private String message;

	private String response;

	public String getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return message;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public MyRestClient(String url) {
		this.url = url;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}

	/**
	 * Only the value is URL-encoded when the query string is built; the name goes into the URL as
	 * given.
	 */
	public void AddParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void AddHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Request failures are caught and printed inside executeRequest, so callers have to check
	 * getResponseCode() rather than rely on an exception.
	 */
	public void Execute(RequestMethod method) throws Exception {
		switch (method) {
			case GET: {
				// add parameters
				String combinedParams = "";
				// The suffix starts with "?", and "&" is added only once something already follows
				// the "?". For example, params a=1 and q="x y" give "?a=1&q=x+y", and no params
				// give an empty suffix.
				if (!params.isEmpty()) {
					combinedParams += "?";
					for (NameValuePair p : params) {
						String paramString = p.getName() + "="
								+ URLEncoder.encode(p.getValue(), "UTF-8");
						if (combinedParams.length() > 1) {
							combinedParams += "&" + paramString;
						} else {
							combinedParams += paramString;
						}
					}
				}

				HttpGet request = new HttpGet(url + combinedParams);

				// add headers
				for (NameValuePair h : headers) {
					request.addHeader(h.getName(), h.getValue());
				}

				// HttpGet is not an HttpPost, so this call resolves to the HttpUriRequest
				// overload, which also sets a JSON Content-Type header.
				executeRequest(request, url);
				break;
			}
			// POST puts its parameters in the URL query string exactly like GET and attaches no
			// body.
			case POST: {
				String combinedParams = "";
				if (!params.isEmpty()) {
					combinedParams += "?";
					for (NameValuePair p : params) {
						String paramString = p.getName() + "="
								+ URLEncoder.encode(p.getValue(), "UTF-8");
						if (combinedParams.length() > 1) {
							combinedParams += "&" + paramString;
						} else {
							combinedParams += paramString;
						}
					}
				}
				// Declaring the request as HttpUriRequest rather than HttpPost picks the overload
				// that adds Content-Type application/json and reads the body with EntityUtils.
				HttpUriRequest request = new HttpPost(url + combinedParams);
				// add headers
				for (NameValuePair h : headers) {
					request.addHeader(h.getName(), h.getValue());
				}
				executeRequest(request, url);
				break;
			}
		}
	}

	/**
	 * Uploads the file at filePath as the POST body; the parameters still travel in the query
	 * string.
	 */
	public void Execute(String filePath) throws Exception {
		String combinedParams = "";
		if (!params.isEmpty()) {
			combinedParams += "?";
			for (NameValuePair p : params) {
				String paramString = p.getName() + "="
						+ URLEncoder.encode(p.getValue(), "UTF-8");
				if (combinedParams.length() > 1) {
					combinedParams += "&" + paramString;
				} else {
					combinedParams += paramString;
				}
			}
		}

		// The static type HttpPost selects the HttpPost overload of executeRequest, which adds no
		// Content-Type header of its own.
		HttpPost request = new HttpPost(url + combinedParams);

		// add headers
		for (NameValuePair h : headers) {
			request.addHeader(h.getName(), h.getValue());
		}

		File file = new File(filePath);
		// FileEntity sends the file bytes unchanged under the given content type string;
		// setChunked makes the client use chunked transfer encoding instead of a Content-Length.
		FileEntity _fileEntity = new FileEntity(file, "multipart/form-data;");
		_fileEntity.setChunked(true);
		request.setEntity(_fileEntity);

		executeRequest(request, url);
	}

	/**
	 * A new client is built for every call and its connection manager is shut down afterwards, so
	 * no connection is reused between requests.
	 */
	private void executeRequest(HttpPost request, String url) {
		HttpClient client = ExSSLSocketFactory.getHttpsClient(new DefaultHttpClient());
		HttpResponse httpResponse;
		try {
			httpResponse = client.execute(request);
			/* checking response */
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				InputStream instream = entity.getContent();
				// The body is read line by line, so every line in the stored result ends with
				// "\n", the last one included.
				response = JsonEscape.unescapeJson(convertStreamToString(instream));
				// Closing the input stream will trigger connection release
				instream.close();
			}
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void executeRequest(HttpUriRequest request, String url) {
		HttpClient client = ExSSLSocketFactory.getHttpsClient(new DefaultHttpClient());
		HttpResponse httpResponse;
		try {
			// Added to every request that passes through this overload, GET requests included.
			request.addHeader("Content-Type", "application/json");
			httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();

			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				// EntityUtils reads the whole entity as UTF-8 text in one step.
				this.response = JsonEscape.unescapeJson(EntityUtils.toString(entity, "UTF-8"));
			}
			client.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (IOException e) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects the stream as UTF-8 text with one "\n" per line read. On a read error it returns
	 * whatever was read so far, and it closes the stream itself in every case.
	 */
	private static String convertStreamToString (InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			// The 8-character buffer changes only how often the reader pulls from the stream, not
			// the text returned.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
			String line;
			try {
				while (( line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public enum RequestMethod {
		GET, POST
	}

}
