/*
 * Answers a search request by taking the last URL path segment as the query and calling the search
 * service whose URL comes from API_TRIPADV_SEARCH. It then enriches the returned TripAdvSearchResp
 * before writing it back as pretty-printed JSON. Search results are sorted into four id lists by
 * type. GEO ids are resolved through TripAdvisorDestinationHttpAction, and hotel, attraction and
 * eatery ids through TripAdvisorLocationHttpAction. Articles come from TravelArticleHttpAction
 * using the same query. All lookups run one after another on the calling thread, so the response
 * time grows with the number of results.
 */
package pt.sapo.travelapi.site.handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.jpt.JptConfiguration;

import pt.sapo.hpviagens.api.CanaisListAPI;
import pt.sapo.hpviagens.api.tripadvisor.SearchItemTripAdv;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvResp;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvSearchResp;
import pt.sapo.hpviagens.tools.HttpClient;

public class SearchHttpAction extends BaseHttpAction {

    @Override
    public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response) {

        response.headers().set("Content-Type", "application/json");

        log.info("REQUEST: " + request.getUri());

        // The query has already been re-encoded by encodeSegment, so it reaches the search URL and
        // the article lookup in encoded form; for example, a path ending in lisboa%20centro yields
        // lisboa+centro.
        final String queryString = getIdFromPath(request.getUri());
        final String searchUrl = String.format(API_TRIPADV_SEARCH, queryString);
        log.info("REQUEST: " + searchUrl);
        HttpClient ht = new HttpClient();
        TripAdvSearchResp tripAdvSearchResp = ht.doHttpGetTripAdvSearchAPI(searchUrl);

        // Ids are kept as strings in search-result order, so an id that appears twice is kept
        // twice and later fetched twice.
        List<String> _hotelsIds = new ArrayList<String>();
        List<String> _attractionsIds = new ArrayList<String>();
        List<String> _restaurantsIds = new ArrayList<String>();
        List<String> _geoIds = new ArrayList<String>();
        
        for (SearchItemTripAdv item : tripAdvSearchResp.getSearchResults()) {
            // Only items whose data type is LOCATION are used, and among those only the four
            // listed types; any other type falls to the default branch and is dropped.
            if (item.getDataType().equals("LOCATION")) {
                switch (item.getType()) {
                    case "GEO":
                        _geoIds.add(Integer.toString(item.getId()));
                        break;
                    case "HOTEL":
                        _hotelsIds.add(Integer.toString(item.getId()));
                        break;
                    case "ATTRACTION":
                        _attractionsIds.add(Integer.toString(item.getId()));
                        break;
                    case "EATERY":
                        _restaurantsIds.add(Integer.toString(item.getId()));
                        break;
                    default:
                        break;
                }
            }
        }

//get Search Articles
        CanaisListAPI travelSearchResp = TravelArticleHttpAction.getTravelArticleResp(queryString);
        // Passing the already-encoded query through encodeSegment again inside the article lookup
        // leaves it unchanged, because that method decodes before encoding: lisboa+centro decodes
        // to lisboa centro and encodes back to lisboa+centro.
        tripAdvSearchResp.setListArticles(travelSearchResp.getItems());

//get Geo CApabilities If they exists
        List<TripAdvResp> _listGeoTripAdvResp = new ArrayList<TripAdvResp>();
        for (int i = 0; i < _geoIds.size(); i++) {
            // The destination lookup returns null for a location whose category is not geographic,
            // and such nulls are skipped, so this list holds only resolved destinations.
            TripAdvResp _geoResp = TripAdvisorDestinationHttpAction.getTripAdvResp(_geoIds.get(i));
            if (_geoResp != null) {
                _listGeoTripAdvResp.add(_geoResp);
            }

        }
        tripAdvSearchResp.setListDestinations(_listGeoTripAdvResp);

//Get Hotels Data If they exists
        List<TripAdvResp> _listHotelsTripAdvResp = new ArrayList<TripAdvResp>();
        for (int i = 0; i < _hotelsIds.size(); i++) {
            // Hotels, attractions and restaurants all go through the same location lookup, and any
            // null it returns is left out of the list.
            TripAdvResp _hotelResp = TripAdvisorLocationHttpAction.getTripAdvResp(_hotelsIds.get(i));
            if (_hotelResp != null) {
                _listHotelsTripAdvResp.add(_hotelResp);
            }
        }

        tripAdvSearchResp.setListHotels(_listHotelsTripAdvResp);

//Get Attractions Data If they exists
        List<TripAdvResp> _listAttractionsTripAdvResp = new ArrayList<TripAdvResp>();
        for (int i = 0; i < _attractionsIds.size(); i++) {
            TripAdvResp _attractionResp = TripAdvisorLocationHttpAction.getTripAdvResp(_attractionsIds.get(i));
            if (_attractionResp != null) {
                _listAttractionsTripAdvResp.add(_attractionResp);
            }
        }

        tripAdvSearchResp.setListAttractions(_listAttractionsTripAdvResp);

//Get Restaurants Data If they exists
        List<TripAdvResp> _listRestaurantsTripAdvResp = new ArrayList<TripAdvResp>();
        for (int i = 0; i < _restaurantsIds.size(); i++) {
            TripAdvResp _restaurantResp = TripAdvisorLocationHttpAction.getTripAdvResp(_restaurantsIds.get(i));
            if (_restaurantResp != null) {
                _listRestaurantsTripAdvResp.add(_restaurantResp);
            }
        }
        tripAdvSearchResp.setListRestaurants(_listRestaurantsTripAdvResp);

//output
        String charsetName = JptConfiguration.encoding();

        // The JSON is written straight into the response's content buffer, through a writer using
        // the charset from JptConfiguration.
        ByteBufOutputStream _out = new ByteBufOutputStream(response.content());
        OutputStreamWriter _writer = null;

        try {
            _writer = new OutputStreamWriter(_out, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            _writer.write(tripAdvSearchRespToString(tripAdvSearchResp));
            // Flushing moves the characters held by the writer into the ByteBuf; without it the
            // response body could stay empty.
            _writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Serializes with a new ObjectMapper and the default pretty printer; on a serialization error
     * it prints the trace and returns null.
     */
    public String tripAdvSearchRespToString(TripAdvSearchResp tripAdvSearchResp) {
        String json = null;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
        try {
            json = ow.writeValueAsString(tripAdvSearchResp);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Splits on '/' and keeps only the last segment, so /search/lisboa gives lisboa; anything
     * after a '?' is not separated and stays in that segment before encoding.
     */
    public String getIdFromPath(String path) {
        String[] list = StringUtils.splitByWholeSeparator(path, "/");
        return encodeSegment(list[list.length - 1]);
    }

    /**
     * Decodes and then re-encodes as UTF-8, so raw and already-escaped input end up in one form;
     * if decoding fails on a malformed escape such as %zz, the raw value is encoded instead,
     * giving %25zz.
     */
    private static String encodeSegment(String value) {
        String decoded;
        try {
            decoded = URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            decoded = value;
        }
        try {
            return URLEncoder.encode(decoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
