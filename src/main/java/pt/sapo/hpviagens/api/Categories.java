/*
 * Holds a category's name and slug, which Jackson fills through the setters from the article JSON.
 */
package pt.sapo.hpviagens.api;

/**
 * An article category.
 */
public class Categories {

	private String slug;
	private String name;

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
