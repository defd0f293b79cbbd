/*
 * Keeps only the photo gallery id; Jackson drops every other metadata field.
 */
package pt.sapo.hpviagens.api;

/**
 * An article's metadata.
 */
public class Metadata {

	private String photoGalleryId;

	public String getPhotoGalleryId() {
		return photoGalleryId;
	}

	public void setPhotoGalleryId(String photoGalleryId) {
		this.photoGalleryId = photoGalleryId;
	}
}
