/*
 * Gathers what a /search request returns: the raw search hits, the matching articles, and the
 * locations found, split by kind into four lists. In ApiTest, the first destination and the first
 * hotel for "lisboa" come with their articles, and the destination also comes with its
 * nearByHotels.
 */
package pt.sapo.hpviagens.api.tripadvisor;

import java.util.List;

import pt.sapo.hpviagens.api.CanaisAPI;

/**
 * TripAdvisor search results, with the locations and articles found for them.
 */
public class TripAdvSearchResp {

	/**
	 * These entries are the plain hits; the four list fields below hold full TripAdvResp objects.
	 * For "atlantida", ApiTest expects each of the six lists to count zero.
	 */
	private List<SearchItemTripAdv> searchResults;
	private List<CanaisAPI> listArticles;
	private List<TripAdvResp> listDestinations;
	private List<TripAdvResp> listHotels;
	private List<TripAdvResp> listAttractions;
	private List<TripAdvResp> listRestaurants;

	public List<SearchItemTripAdv> getSearchResults() {
		return searchResults;
	}

	public void setSearchResults(List<SearchItemTripAdv> searchResults) {
		this.searchResults = searchResults;
	}

	public List<CanaisAPI> getListArticles() {
		return listArticles;
	}

	public void setListArticles(List<CanaisAPI> listArticles) {
		this.listArticles = listArticles;
	}

	public List<TripAdvResp> getListDestinations() {
		return listDestinations;
	}

	public void setListDestinations(List<TripAdvResp> listDestinations) {
		this.listDestinations = listDestinations;
	}

	public List<TripAdvResp> getListHotels() {
		return listHotels;
	}

	public void setListHotels(List<TripAdvResp> listHotels) {
		this.listHotels = listHotels;
	}

	public List<TripAdvResp> getListAttractions() {
		return listAttractions;
	}

	public void setListAttractions(List<TripAdvResp> listAttractions) {
		this.listAttractions = listAttractions;
	}

	public List<TripAdvResp> getListRestaurants() {
		return listRestaurants;
	}

	public void setListRestaurants(List<TripAdvResp> listRestaurants) {
		this.listRestaurants = listRestaurants;
	}
}
