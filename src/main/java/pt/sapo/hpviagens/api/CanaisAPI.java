/*
 * Holds an article as the back-office JSON gives it. Jackson fills it through the setters when
 * HttpClient reads a CanaisListAPI, and skips JSON fields that have no matching property. Any list
 * or object that the JSON leaves out stays null.
 */
package pt.sapo.hpviagens.api;

import java.util.List;

/**
 * One back-office article.
 */
public class CanaisAPI {

	private String title;
	private String url;
	/**
	 * A list, although the name is singular. Its Image entries keep only a URL.
	 */
	private List<Image> thumbnail;
	private List<Categories> categories;
	private Metadata metadata;
	private List<Embeds> embeds;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Image> getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(List<Image> thumbnail) {
		this.thumbnail = thumbnail;
	}

	public List<Categories> getCategories() {
		return categories;
	}

	public void setCategories(List<Categories> categories) {
		this.categories = categories;
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public void setMetadata(Metadata metadata) {
		this.metadata = metadata;
	}

	public List<Embeds> getEmbeds() {
		return embeds;
	}

	public void setEmbeds(List<Embeds> embeds) {
		this.embeds = embeds;
	}
}
