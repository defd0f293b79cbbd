package pt.sapo.hpviagens.api.tripadvisor;

/**
 * A TripAdvisor location's category ("geographic", "hotel", "restaurant", "attraction").
 */
public class CategoryTripAdv {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
