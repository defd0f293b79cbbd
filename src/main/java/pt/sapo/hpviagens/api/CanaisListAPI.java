/*
 * Holds one page of articles as HttpClient.doHttpGetCanaisListAPI maps it from JSON. The three int
 * counters are 0 when the JSON leaves them out, and lastUpdate is 0 until something sets it.
 */
package pt.sapo.hpviagens.api;

import java.util.List;

/**
 * Back-office article list: one page of articles with its paging, and when it was cached.
 */
public class CanaisListAPI {

	private int totalResults;
	private int startIndex;
	private int itemsPerPage;
	/**
	 * Each entry is a CanaisAPI. TripAdvResp and TripAdvSearchResp hold lists of the same type, so
	 * an article has one shape in every response.
	 */
	private List<CanaisAPI> items;
	private long lastUpdate;

	public int getTotalResults() {
		return totalResults;
	}

	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getItemsPerPage() {
		return itemsPerPage;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	public List<CanaisAPI> getItems() {
		return items;
	}

	public void setItems(List<CanaisAPI> items) {
		this.items = items;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
