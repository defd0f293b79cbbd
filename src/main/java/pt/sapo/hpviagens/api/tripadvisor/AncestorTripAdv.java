/*
 * Holds one entry of TripAdvResp.ancestors as an id and a name. The id is a string here, as it is
 * in TripAdvResp.
 */
package pt.sapo.hpviagens.api.tripadvisor;

/**
 * A place that contains a TripAdvisor location.
 */
public class AncestorTripAdv {

	private String locationId;
	private String name;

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
}
