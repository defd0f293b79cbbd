package pt.sapo.hpviagens.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import pt.sapo.travelapi.site.Constants;

public class ThumbsEpic {

	/**
	 * The address of an image's thumbnail on the image service: the "thumbs.url" setting takes the
	 * encoded image address, the width, the height and the crop, in that order.
	 */
	public static String createMB(String url, String width, String height, String crop) {
		try {
			return String.format(Constants.properties.getProperty("thumbs.url"), URLEncoder.encode(url, "UTF-8"), width, height, crop);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
