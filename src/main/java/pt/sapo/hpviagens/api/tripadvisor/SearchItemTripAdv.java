/*
 * Carries one search result as five plain properties whose getters and setters store and return
 * values unchanged, without checks.
 */
package pt.sapo.hpviagens.api.tripadvisor;

/**
 * One search result.
 */
public class SearchItemTripAdv {

	/**
	 * A primitive int, so an id that was never set reads as 0, while the String fields read as
	 * null.
	 */
	private int id;
	private String name;
	private String type;
	private String dataType;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
