/*
 * Turns query parameters into a backoffice Solr article search and returns a trimmed JSON view of
 * the hits. Each recognised parameter replaces or extends a default URL fragment, and the
 * fragments are appended to the Solr URL after it is filled with the backoffice key. Each returned
 * article becomes a SearchItemSorl with title, URL, category, resized thumbnail URLs and gallery
 * and video flags, while totals and paging values are copied across unchanged. Jackson
 * pretty-prints the result into the response buffer in the configured template encoding.
 */
package pt.sapo.travelapi.site.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.jpt.JptConfiguration;

import pt.sapo.hpviagens.api.CanaisAPI;
import pt.sapo.hpviagens.api.CanaisListAPI;
import pt.sapo.hpviagens.api.Categories;
import pt.sapo.hpviagens.api.Embeds;
import pt.sapo.hpviagens.api.Image;
import pt.sapo.hpviagens.api.tripadvisor.SearchItemSorl;
import pt.sapo.hpviagens.api.tripadvisor.SearchSorlResp;
import pt.sapo.hpviagens.tools.HttpClient;
import pt.sapo.hpviagens.tools.ThumbsEpic;
import pt.sapo.travelapi.site.Constants;

public class SearchArticleHttpAction extends BaseHttpAction{
	
	@SuppressWarnings("deprecation")
	@Override
	public void service(final ChannelHandlerContext ctx,
			final FullHttpRequest request, final FullHttpResponse response) {

		response.headers().set("Content-Type", "application/json");

		log.info("REQUEST: " + request.getUri());

		// Parses the request URI's parameters; for each parameter only its first value is used
		// below.
		QueryStringDecoder decoder = new QueryStringDecoder(request.getUri());
		// Defaults: posts only, match everything, no page parameter, six items, newest first.
		String filter = "&filter_query=type:post";
		String query = "&q=*:*";
		String page = StringUtils.EMPTY;
		String page_size = "&page_size=6";
		String sort = "&sort=date+desc";
		String photo_type = "0";
		
		System.out.println(decoder.parameters());
		
		//Filter
		if (decoder.parameters().get("f") != null && decoder.parameters().get("f").size() > 0) {
			// Narrowing clauses are joined with +AND+, so f=praias and partner=x give
			// type:post+AND+category_slugs:praias+AND+partner_meta_field:x.
			filter = filter + "+AND+category_slugs:" + encodeParam(decoder.parameters().get("f").get(0));
		}
		
		if (decoder.parameters().get("partner") != null  && decoder.parameters().get("partner").size() > 0) {
			filter = filter + "+AND+partner_meta_field:" + encodeParam(decoder.parameters().get("partner").get(0));
		}
		
		//Query
		if (decoder.parameters().get("q") != null  && decoder.parameters().get("q").size() > 0) {
			query =  "&q=" + encodeParam(decoder.parameters().get("q").get(0));
		}
		
		//Page		
		if (decoder.parameters().get("page") != null && decoder.parameters().get("page").size() > 0) {
			page = "&page=" + encodeParam(decoder.parameters().get("page").get(0));
		}
		
		//page_size
		if (decoder.parameters().get("page_size") != null && decoder.parameters().get("page_size").size() > 0) {
			page_size = "&page_size=" + encodeParam(decoder.parameters().get("page_size").get(0));
		}
				
		//Photo type
		if (decoder.parameters().get("photo") != null && decoder.parameters().get("photo").size() > 0) {
			// Not encoded because it never enters the URL; it only selects the thumbnail sizes.
			photo_type = decoder.parameters().get("photo").get(0);
		}

		// With q=porto and page=2 the appended tail is
		// &q=porto&filter_query=type:post&page=2&page_size=6&sort=date+desc.
		String searchUrl = String.format(API_SOLR_SEARCH, Constants.properties.getProperty("backoffice.api.key")) + query + filter + page + page_size + sort;

		log.info("EXTERNAL REQUEST: " + searchUrl);

		HttpClient ht = new HttpClient();
		CanaisListAPI _resultCanaisListApi = ht.doHttpGetCanaisListAPI(searchUrl);
		
		SearchSorlResp canaisListApiResp = new SearchSorlResp();	
		
		canaisListApiResp.setTotalResults(_resultCanaisListApi.getTotalResults());
		canaisListApiResp.setStartIndex(_resultCanaisListApi.getStartIndex());
		canaisListApiResp.setItemsPerPage(_resultCanaisListApi.getItemsPerPage());		

		List<SearchItemSorl> _lstResp = new ArrayList<SearchItemSorl>();
		
		for (CanaisAPI item : _resultCanaisListApi.getItems()) {
			
			SearchItemSorl itemResp = new SearchItemSorl();		
			
			itemResp.setTitle(item.getTitle());
		
			
			// Thumbnails come from the first image only; items without any keep those fields
			// unset.
			if (item.getThumbnail() != null && item.getThumbnail().size() > 0) {

				// Photo type 3 asks ThumbsEpic for centred 340x191, 320x180 and 620x310 crops; any
				// other value gives 260x146, 300x170 and 300x150.
				if(photo_type.equals("3")){
					itemResp.setThumbOrig(item.getThumbnail().get(0).getUrl());
					itemResp.setThumbLarge(ThumbsEpic.createMB(item.getThumbnail().get(0).getUrl(), "340" ,"191","center"));
					itemResp.setThumbMedium(ThumbsEpic.createMB(item.getThumbnail().get(0).getUrl(), "320" ,"180","center"));
					itemResp.setThumbSmall(ThumbsEpic.createMB(item.getThumbnail().get(0).getUrl(), "620" ,"310","center"));
				}else{
					itemResp.setThumbOrig(item.getThumbnail().get(0).getUrl());
					itemResp.setThumbLarge(ThumbsEpic.createMB(item.getThumbnail().get(0).getUrl(), "260" ,"146","center"));
					itemResp.setThumbMedium(ThumbsEpic.createMB(item.getThumbnail().get(0).getUrl(), "300" ,"170","center"));		
					itemResp.setThumbSmall(ThumbsEpic.createMB(item.getThumbnail().get(0).getUrl(), "300" ,"150","center"));				
				}
			
			}
			
			itemResp.setUrl(item.getUrl());
			
			// The class comes from the first category's slug and the title from the last one's
			// name; with a single category both come from it.
			if(item.getCategories().size() > 0){
				itemResp.setCategoryClass(item.getCategories().get(0).getSlug());
				itemResp.setCategoryTitle(item.getCategories().get(item.getCategories().size()-1).getName());
			}
			// Both flags start false and are raised only by the checks below.
			itemResp.setHaveGallery(false);
			itemResp.setHaveVideo(false);
			
			if(item.getMetadata().getPhotoGalleryId() != null){
				itemResp.setHaveGallery(true);
			}
			
			// Only the first embed is checked for a video entry.
			if(item.getEmbeds().size() > 0 && item.getEmbeds().get(0).getLstEmbed().get("video") != null){
				itemResp.setHaveVideo(true);
			}
			
			_lstResp.add(itemResp);
			
		} 
		
		canaisListApiResp.setItems(_lstResp);
		
		final String  charsetName = JptConfiguration.encoding();
		ByteBufOutputStream _out = new ByteBufOutputStream(response.content());
		OutputStreamWriter _writer = null;
		try {
			_writer =  new OutputStreamWriter(_out, charsetName);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		

		try {
			_writer.write(this.SearchSorlRespToString(canaisListApiResp));
			_writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * Uses a fresh pretty-printing writer and returns null if Jackson cannot serialize.
	 */
	public String SearchSorlRespToString(SearchSorlResp canaisListApiResp) {

		String json = null;

		ObjectWriter ow = new ObjectMapper().writer()
				.withDefaultPrettyPrinter();

		try {
			json = ow.writeValueAsString(canaisListApiResp);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}

		return json;

	}

	/**
	 * Returns the text after the last ? of the path, or the whole path when it has none; a?b=1
	 * gives b=1.
	 */
	public String getIdFromPath(String path) {

		String[] list = StringUtils.splitByWholeSeparator(path, "?");

		return list[list.length - 1];
	}

	private static String encodeParam(String value) {
		try {
			// UTF-8 is always supported, so the checked exception is only rethrown as unchecked;
			// spaces become + and reserved characters become percent escapes.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
