package pt.sapo.hpviagens.api;

import java.util.Map;

/**
 * Media embedded in an article, by kind ("video", ...).
 */
public class Embeds {

	private Map<String, Object> lstEmbed;

	public Map<String, Object> getLstEmbed() {
		return lstEmbed;
	}

	public void setLstEmbed(Map<String, Object> lstEmbed) {
		this.lstEmbed = lstEmbed;
	}
}
