package pt.sapo.hpviagens.tools;

import java.text.Normalizer;

public class Url {

	/**
	 * Accents dropped, every other run of characters that are not letters or digits turned into
	 * one "-": "são miguel" gives "sao-miguel".
	 */
	public static String makeSlug(String text) {
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.replaceAll("[^\\p{Alnum}]+", "-").replaceAll("^-|-$", "");
	}

}
