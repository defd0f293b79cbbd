/*
 * Keeps each photo as a raw JSON map, so every key the API sends is kept; ApiTest reads a
 * photoTitle key from these maps. lastUpdate is 0 until something sets it.
 */
package pt.sapo.hpviagens.api.tripadvisor;

import java.util.List;
import java.util.Map;

/**
 * Panoramio photos, and when they were cached.
 */
public class PanoramioResp {

	private List<Map<String, Object>> photos;
	private long lastUpdate;

	public List<Map<String, Object>> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Map<String, Object>> photos) {
		this.photos = photos;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
