/*
 * Jackson fills data from the JSON key with the same name; each entry is a full TripAdvResp.
 */
package pt.sapo.hpviagens.api.tripadvisor;

import java.util.List;

/**
 * A list of TripAdvisor locations.
 */
public class TripAdvListResp {

	private List<TripAdvResp> data;

	public List<TripAdvResp> getData() {
		return data;
	}

	public void setData(List<TripAdvResp> data) {
		this.data = data;
	}
}
