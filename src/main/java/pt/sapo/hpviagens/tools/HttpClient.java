/*
 * Each public method passes its target class to doHttpGet. That method makes one GET, checks the
 * status and maps the body with the shared Jackson mapper. The mapper and the timeout settings are
 * static and shared by every call, but each call builds and closes its own client. Failures leave
 * as unchecked exceptions, so callers never handle IOException.
 */
package pt.sapo.hpviagens.tools;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import pt.sapo.hpviagens.api.CanaisListAPI;
import pt.sapo.hpviagens.api.tripadvisor.PanoramioResp;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvFastSearchResp;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvListResp;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvPhotosListResp;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvResp;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvSearchResp;

/**
 * GETs from the outside APIs, each answer mapped from JSON. A failed request throws.
 */
public class HttpClient {

	/**
	 * Unknown JSON fields are skipped instead of failing the read, so a response class needs to
	 * declare only the fields it uses.
	 */
	private static final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Connecting may take up to 3000 ms, and a socket read may wait up to 3000 ms for data.
	 */
	private static final RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(3000)
			.setConnectTimeout(3000).build();

	public TripAdvSearchResp doHttpGetTripAdvSearchAPI(String url) {
		return doHttpGet(url, TripAdvSearchResp.class);
	}

	public TripAdvFastSearchResp doHttpGetTripAdvFastSearchAPI(String url) {
		return doHttpGet(url, TripAdvFastSearchResp.class);
	}

	public TripAdvResp doHttpGetTripAdvAPI(String url) {
		return doHttpGet(url, TripAdvResp.class);
	}

	public TripAdvListResp doHttpGetTripAdvListAPI(String url) {
		return doHttpGet(url, TripAdvListResp.class);
	}

	public TripAdvPhotosListResp doHttpGetTripAdvPhotoListAPI(String url) {
		return doHttpGet(url, TripAdvPhotosListResp.class);
	}

	public CanaisListAPI doHttpGetCanaisListAPI(String url) {
		return doHttpGet(url, CanaisListAPI.class);
	}

	public PanoramioResp doHttpGetPanoramioAPI(String url) {
		return doHttpGet(url, PanoramioResp.class);
	}

	/**
	 * The exception names the path alone, since the query string carries the API key.
	 */
	private static <T> T doHttpGet(String url, Class<T> type) {
		HttpGet get = new HttpGet(url);
		// The resources close in reverse order, response first and then client, once the body has
		// been mapped. Because of this, no connection is reused between calls.
		try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(requestConfig).build();
				CloseableHttpResponse response = client.execute(get)) {
			int status = response.getStatusLine().getStatusCode();
			// Any status other than 200 throws before the body is read, even another 2xx status. A
			// 404 on /tripadvisor/location/0 gives the message "GET /tripadvisor/location/0
			// answered 404", which ApiTest receives as a 500 body.
			if (status != 200) {
				throw new IllegalStateException("GET " + get.getURI().getPath() + " answered " + status);
			}
			return mapper.readValue(response.getEntity().getContent(), type);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
