/*
 * Holds a location as the TripAdvisor JSON gives it, plus the fields the program fills in: nearby
 * places, articles, photos from two sources, the slug and the url. ApiTest writes one of these as
 * JSON under the Redis key "travelapi:destination:189180" to seed the cache.
 */
package pt.sapo.hpviagens.api.tripadvisor;

import java.util.List;
import java.util.Map;

import pt.sapo.hpviagens.api.CanaisAPI;

/**
 * A TripAdvisor location, with what this service adds to it, and when it was cached.
 */
public class TripAdvResp {

	private String locationId;
	private String name;
	/**
	 * Latitude and longitude stay strings; this class does no parsing or rounding.
	 */
	private String latitude;
	private String longitude;
	private CategoryTripAdv category;
	private List<AncestorTripAdv> ancestors;
	/**
	 * The nearby lists hold this same type, so each entry can carry lists of its own. In ApiTest,
	 * Lisboa's nearByHotels is ["Hotel Lisboa Plaza"], its nearByRestaurant is ["Tasca da
	 * Mouraria"] and its nearByAttractions is ["Torre de Belém"].
	 */
	private List<TripAdvResp> nearByHotels;
	private List<TripAdvResp> nearByRestaurant;
	private List<TripAdvResp> nearByAttractions;
	private List<CanaisAPI> articles;
	/**
	 * Both photo lists keep raw JSON maps, so keys pass through unchanged, such as the photoTitle
	 * that ApiTest reads from photosPanoramio.
	 */
	private List<Map<String, Object>> photosPanoramio;
	private List<Map<String, Object>> photosTripAdv;
	private String slug;
	/**
	 * In ApiTest the url ends with the name lower-cased and without accents, then a category
	 * letter and the id. For example, attraction 250001 gives "torre-de-belem-a250001" and
	 * destination 189158 gives "lisboa-d189158". A hotel with no ancestors still gets a url.
	 */
	private String url;
	/**
	 * ApiTest expects two reads of the same destination to return the same lastUpdate. It also
	 * expects a stored entry with lastUpdate 1 to be fetched again.
	 */
	private long lastUpdate;

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public CategoryTripAdv getCategory() {
		return category;
	}

	public void setCategory(CategoryTripAdv category) {
		this.category = category;
	}

	public List<AncestorTripAdv> getAncestors() {
		return ancestors;
	}

	public void setAncestors(List<AncestorTripAdv> ancestors) {
		this.ancestors = ancestors;
	}

	public List<TripAdvResp> getNearByHotels() {
		return nearByHotels;
	}

	public void setNearByHotels(List<TripAdvResp> nearByHotels) {
		this.nearByHotels = nearByHotels;
	}

	public List<TripAdvResp> getNearByRestaurant() {
		return nearByRestaurant;
	}

	public void setNearByRestaurant(List<TripAdvResp> nearByRestaurant) {
		this.nearByRestaurant = nearByRestaurant;
	}

	public List<TripAdvResp> getNearByAttractions() {
		return nearByAttractions;
	}

	public void setNearByAttractions(List<TripAdvResp> nearByAttractions) {
		this.nearByAttractions = nearByAttractions;
	}

	public List<CanaisAPI> getArticles() {
		return articles;
	}

	public void setArticles(List<CanaisAPI> articles) {
		this.articles = articles;
	}

	public List<Map<String, Object>> getPhotosPanoramio() {
		return photosPanoramio;
	}

	public void setPhotosPanoramio(List<Map<String, Object>> photosPanoramio) {
		this.photosPanoramio = photosPanoramio;
	}

	public List<Map<String, Object>> getPhotosTripAdv() {
		return photosTripAdv;
	}

	public void setPhotosTripAdv(List<Map<String, Object>> photosTripAdv) {
		this.photosTripAdv = photosTripAdv;
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
