/*
 * Carries only searchResults. In the fast search, ApiTest expects the articles first and then the
 * places, all in this one list.
 */
package pt.sapo.hpviagens.api.tripadvisor;

import java.util.List;

/**
 * Fast search results.
 */
public class TripAdvFastSearchResp {

	private List<SearchItemTripAdv> searchResults;

	public List<SearchItemTripAdv> getSearchResults() {
		return searchResults;
	}

	public void setSearchResults(List<SearchItemTripAdv> searchResults) {
		this.searchResults = searchResults;
	}
}
