/*
 * Keeps each photo as a raw JSON map. ApiTest expects a hotel's photosTripAdv to hold two of them.
 */
package pt.sapo.hpviagens.api.tripadvisor;

import java.util.List;
import java.util.Map;

/**
 * A TripAdvisor location's photos.
 */
public class TripAdvPhotosListResp {

	private List<Map<String, Object>> data;

	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}
}
