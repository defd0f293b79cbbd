/*
 * Resolves a location id into an enriched destination record and serves it as JSON. A detail call
 * to the configured location service supplies the base record, which is accepted only when its
 * category name is geographic. It is then filled with nearby hotels, restaurants and attractions,
 * matching articles, photos from a bounding-box query, and a slug and site URL, and the whole
 * result is cached in Redis. Records and photos each have their own key prefix and TTL, with
 * lastUpdate stored inside the cached JSON. The reader clears locationId or photos when an entry
 * has expired, and that null is what triggers a rebuild.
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

import org.apache.commons.lang3.StringUtils;
import org.caudexorigo.jpt.JptConfiguration;

import pt.sapo.hpviagens.api.CanaisListAPI;
import pt.sapo.hpviagens.api.tripadvisor.PanoramioResp;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvListResp;
import pt.sapo.hpviagens.api.tripadvisor.TripAdvResp;
import pt.sapo.hpviagens.tools.HttpClient;
import pt.sapo.hpviagens.tools.Url;
import pt.sapo.travelapi.site.Constants;

public class TripAdvisorDestinationHttpAction extends BaseHttpAction {

    @Override
    public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response) {

        // Any failure is logged and passed on, so the server answers with an error page.
        try {
            response.headers().set("Content-Type", "application/json");

            log.info("REQUEST: " + request.getUri());

            // The id is the last path segment after decoding and re-encoding, and that same string
            // goes into the cache key and the detail URL.
            final String destinationId = getIdFromPath(request.getUri());

            TripAdvResp tripAdvResp = getTripAdvResp(destinationId);

            generateOutput(tripAdvResp, response);

        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println(e.toString());
            throw e;
        }

    }


    public String getIdFromPath(String path) {
        String[] list = StringUtils.splitByWholeSeparator(path, "/");
        return encodeSegment(list[list.length - 1]);
    }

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

    /**
     * The search handler also calls this for each GEO id, so callers must handle the null it
     * returns for a non-geographic location.
     */
    public static TripAdvResp getTripAdvResp(String destinationId) {

        TripAdvResp tripAdvResp = new TripAdvResp();

        final String redisKey = Constants.properties.getProperty("redis.key.destination") + destinationId;

//get it From Redis
        tripAdvResp = getTripAdvRespFromRedis(redisKey);// TODO verificar o TTL acho que posso passar logo esse valor dentro da chave
//Do an external call Details
        if (tripAdvResp.getLocationId() == null) {
            // Reached when nothing is cached or the reader has nulled locationId on an expired
            // entry; the detail template takes the encoded id, the API key and the language, in
            // that order.
            final String tripDestinationUrl = Constants.properties.getProperty("tripadvisor.api.proto") +
                Constants.properties.getProperty("tripadvisor.api.host") +
                String.format(Constants.properties.getProperty("tripadvisor.api.operations.detail.path"),
                    encodeSegment(destinationId), Constants.properties.getProperty("tripadvisor.api.key"), Constants.properties.getProperty("tripadvisor.api.lang"));

            log.info("DO EXTERNAL REQUEST : " + tripDestinationUrl);
            HttpClient ht = new HttpClient();
            tripAdvResp = ht.doHttpGetTripAdvAPI(tripDestinationUrl);
            // A non-geographic location returns null before anything is cached, so every later
            // request for that id repeats the detail call.
            if (!tripAdvResp.getCategory().getName().equals("geographic"))
                return null;


            // The three nearby lists come from the location handler with the category name as the
            // second argument, and each list's data is set on the record as returned.
            TripAdvListResp _tripAdvListRespHotels = TripAdvisorLocationHttpAction.getTripAdvListResp(destinationId, "hotels");
            TripAdvListResp _tripAdvListRespRestaurants = TripAdvisorLocationHttpAction.getTripAdvListResp(destinationId, "restaurants");
            TripAdvListResp _tripAdvListRespAttractions = TripAdvisorLocationHttpAction.getTripAdvListResp(destinationId, "attractions");
            tripAdvResp.setNearByHotels(_tripAdvListRespHotels.getData());
            tripAdvResp.setNearByRestaurant(_tripAdvListRespRestaurants.getData());
            tripAdvResp.setNearByAttractions(_tripAdvListRespAttractions.getData());
//get Articles for that destination from BackOffice
            final String queryString = tripAdvResp.getAncestors().size() > 0 ? Url.makeSlug(StringUtils.lowerCase(tripAdvResp.getAncestors().get(tripAdvResp.getAncestors().size() - 1).getName())) + "+OR+" + Url.makeSlug(StringUtils.lowerCase(tripAdvResp.getName())) : Url.makeSlug(StringUtils.lowerCase(tripAdvResp.getName()));
            // The article query joins slugs of lowercased names: with ancestors present, the last
            // ancestor's slug, then +OR+, then the location's own slug; with none, only the
            // location's slug. The +OR+ survives encodeSegment inside the article lookup, because
            // '+' decodes to a space and encodes back to '+'.
            CanaisListAPI articles = TravelArticleHttpAction.getTravelArticleByDestinationIdResp(destinationId, queryString);
            tripAdvResp.setArticles(articles.getItems());
            // The photo lookup uses the destination id for its own cache key and the record's
            // latitude and longitude, which must parse as floats, to build the box.
            PanoramioResp panoramioResp = getPanoramioPhotos(tripAdvResp, destinationId);
            tripAdvResp.setPhotosPanoramio(panoramioResp.getPhotos());

            // The slug is computed from the lowercased name and then fed, together with the
            // location id, into the configured destination URL template.
            tripAdvResp.setSlug(Url.makeSlug(StringUtils.lowerCase(tripAdvResp.getName())));
            tripAdvResp.setUrl(String.format(Constants.properties.getProperty("models.destination.url"), tripAdvResp.getSlug(), tripAdvResp.getLocationId()));

            // Only geographic records that have gone through every enrichment step above reach the
            // cache.
            putTripAdvRespOnRedis(redisKey, tripAdvResp);
        }

        return tripAdvResp;
    }

    /**
     * An absent or empty key gives an empty TripAdvResp; otherwise locationId on the parsed record
     * is nulled once lastUpdate + TTL_DESTINATION is in the past.
     */
    @SuppressWarnings("unchecked")
    public static TripAdvResp getTripAdvRespFromRedis(String redisKey) {

        TripAdvResp tripAdvResp = new TripAdvResp();

        String tripAdvRespJson = redis.get(redisKey);
        if (!StringUtils.isEmpty(tripAdvRespJson)) {

            try {
                tripAdvResp = mapper.readValue(tripAdvRespJson, TripAdvResp.class);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (tripAdvResp.getLastUpdate() + TTL_DESTINATION < System.currentTimeMillis()) {
                tripAdvResp.setLocationId(null);
                return tripAdvResp;
            }
        }
        return tripAdvResp;
    }

    /**
     * Timestamps the caller's record, so the returned object and the cached JSON share one
     * lastUpdate.
     */
    public static void putTripAdvRespOnRedis(String redisKey, TripAdvResp tripAdvResp) {
        tripAdvResp.setLastUpdate(System.currentTimeMillis());
        String json = tripAdvRespToString(tripAdvResp);

        redis.put(redisKey, json);

    }

    public static String tripAdvRespToString(TripAdvResp tripAdvResp) {
        String json = null;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();

        try {
            json = ow.writeValueAsString(tripAdvResp);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Read-through cache for photos, keyed by the panoramio prefix plus the destination id; a
     * non-null cached photo list skips the external call, and a refetched result is stored
     * whatever it contains.
     */
    public static PanoramioResp getPanoramioPhotos(TripAdvResp tripAdvResp, String destinationId) {
        PanoramioResp panoramioResp = new PanoramioResp();

        final String RedisKey = Constants.properties.getProperty("redis.key.destination.panoramio") + destinationId;
//get it From Redis
        panoramioResp = getPanoramioRespFromRedis(RedisKey);// TODO verificar o TTL acho que posso passar logo esse valor dentro da chave

        if (panoramioResp.getPhotos() == null) {
//Verificar as Coordenadas
            int distance = Integer.parseInt(Constants.properties.getProperty("panoramio.max_distance"));

            float lat = Float.parseFloat(tripAdvResp.getLatitude());
            float longi = Float.parseFloat(tripAdvResp.getLongitude());

            // distance / 2 is integer division done before the 0.01 scale, so an odd value rounds
            // down. For example, 5 gives 2 * 0.01 = 0.02, and a latitude of 38.70 then spans 38.68
            // to 38.72; a distance of 1 gives 0 and a box of zero size.
            float half_distance = (distance / 2) * 0.01f;

            final float _min_y = (lat - half_distance);
            final float _max_y = (lat + half_distance);

            final float _min_x = (longi - half_distance);
            final float _max_x = (longi + half_distance);

            // The path template receives minimum latitude, minimum longitude, maximum latitude and
            // maximum longitude, in that order.
            final String panoramioUrl = Constants.properties.getProperty("panoramio.api.proto") +
                Constants.properties.getProperty("panoramio.api.host") +
                String.format(Constants.properties.getProperty("panoramio.api.operations.get_panoramas.path"),
                    _min_y, _min_x, _max_y, _max_x);

            log.info("DO EXTERNAL REQUEST : " + panoramioUrl);
            HttpClient ht = new HttpClient();
            panoramioResp = ht.doHttpGetPanoramioAPI(panoramioUrl);

            //add to Redis
            putPanoramioRespOnRedis(RedisKey, panoramioResp);

            return panoramioResp;
        }
        return panoramioResp;
    }

    /**
     * Nulls photos once lastUpdate + TTL_PANORAMIO has passed; that null is exactly what
     * getPanoramioPhotos checks before refetching.
     */
    @SuppressWarnings("unchecked")
    public static PanoramioResp getPanoramioRespFromRedis(String redisKey) {

        PanoramioResp panoramioResp = new PanoramioResp();

        String panoramioRespJson = redis.get(redisKey);
        if (!StringUtils.isEmpty(panoramioRespJson)) {

            try {
                panoramioResp = mapper.readValue(panoramioRespJson, PanoramioResp.class);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (panoramioResp.getLastUpdate() + TTL_PANORAMIO < System.currentTimeMillis()) {
                panoramioResp.setPhotos(null);
                return panoramioResp;
            }
        }
        return panoramioResp;
    }

    public static void putPanoramioRespOnRedis(String redisKey, PanoramioResp panoramioResp) {
        panoramioResp.setLastUpdate(System.currentTimeMillis());
        String json = panoramioRespToString(panoramioResp);

        redis.put(redisKey, json);


    }

    /**
     * Produces pretty-printed JSON using a new ObjectMapper, or null after a printed trace on
     * failure.
     */
    public static String panoramioRespToString(PanoramioResp panoramioResp) {
        String json = null;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();

        try {
            json = ow.writeValueAsString(panoramioResp);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Writes the record's JSON into the response ByteBuf using the charset from JptConfiguration,
     * with flush moving the characters out of the writer.
     */
    public static void generateOutput(TripAdvResp tripAdvResp, FullHttpResponse response) {
        String charsetName = JptConfiguration.encoding();

        ByteBufOutputStream _out = new ByteBufOutputStream(response.content());
        OutputStreamWriter _writer = null;

        try {
            _writer = new OutputStreamWriter(_out, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            _writer.write(tripAdvRespToString(tripAdvResp));
            _writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


}
