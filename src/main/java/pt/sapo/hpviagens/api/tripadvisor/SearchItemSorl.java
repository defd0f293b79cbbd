/*
 * Describes an article with the fields that ApiTest reads from /search/article: title,
 * categoryClass, haveVideo and the thumb fields. Jackson names the two boolean properties
 * haveGallery and haveVideo after their is- getters, so those are the JSON keys.
 */
package pt.sapo.hpviagens.api.tripadvisor;

/**
 * One article of the article search, with its thumbnails.
 */
public class SearchItemSorl {

	private String title;
	/**
	 * The four thumb fields hold the image's address at different sizes. In ApiTest thumbLarge
	 * ends with "&W=260&H=146&crop=center" by default, and with "&W=340&H=191&crop=center" when
	 * the request has photo=3. These are the width, height and crop that ThumbsEpic.createMB
	 * takes.
	 */
	private String thumbOrig;
	private String thumbLarge;
	private String thumbMedium;
	private String thumbSmall;
	private String url;
	private String categoryClass;
	private String categoryTitle;
	private boolean haveGallery;
	private boolean haveVideo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbOrig() {
		return thumbOrig;
	}

	public void setThumbOrig(String thumbOrig) {
		this.thumbOrig = thumbOrig;
	}

	public String getThumbLarge() {
		return thumbLarge;
	}

	public void setThumbLarge(String thumbLarge) {
		this.thumbLarge = thumbLarge;
	}

	public String getThumbMedium() {
		return thumbMedium;
	}

	public void setThumbMedium(String thumbMedium) {
		this.thumbMedium = thumbMedium;
	}

	public String getThumbSmall() {
		return thumbSmall;
	}

	public void setThumbSmall(String thumbSmall) {
		this.thumbSmall = thumbSmall;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCategoryClass() {
		return categoryClass;
	}

	public void setCategoryClass(String categoryClass) {
		this.categoryClass = categoryClass;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public void setCategoryTitle(String categoryTitle) {
		this.categoryTitle = categoryTitle;
	}

	public boolean isHaveGallery() {
		return haveGallery;
	}

	public void setHaveGallery(boolean haveGallery) {
		this.haveGallery = haveGallery;
	}

	public boolean isHaveVideo() {
		return haveVideo;
	}

	public void setHaveVideo(boolean haveVideo) {
		this.haveVideo = haveVideo;
	}
}
