/*
 * Serves travel articles from the back-office API with a Redis cache in front. It works both as an
 * HTTP handler for a search query and as a set of static lookups used by the search and
 * destination handlers. Each lookup builds a key from a configured prefix and reads it through
 * getTravelArticleRespFromRedis. Only when the result has no items does it call the back office,
 * storing the fresh result with putTravelArticleRespOnRedis. Freshness is tracked in the cached
 * object's own lastUpdate field: the reader nulls the items once lastUpdate plus TTL_ARTICLE has
 * passed, which is the signal callers use to refetch.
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
import pt.sapo.hpviagens.tools.HttpClient;
import pt.sapo.travelapi.site.Constants;

public class TravelArticleHttpAction extends BaseHttpAction {

    @Override
    public void service(ChannelHandlerContext ctx, FullHttpRequest request, FullHttpResponse response) {

        response.headers().set("Content-Type", "application/json");

        log.info("REQUEST: " + request.getUri());

        // The last path segment, in re-encoded form, serves as both the cache-key suffix and the
        // search term.
        final String queryString = getIdFromPath(request.getUri());
        CanaisListAPI travelResp = TravelArticleHttpAction.getTravelArticleResp(queryString);

        generateOutput(travelResp, response);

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
     * Looks up articles for a single destination id; its key is the destination prefix plus the id
     * alone, which keeps it apart from the two-argument form that adds ':' and the query.
     */
    public static CanaisListAPI getTravelArticleByDestinationIdResp(String destinationId) {

        CanaisListAPI travelSearchResp = new CanaisListAPI();

        final String redisKey = Constants.properties.getProperty("redis.key.article.destination") + destinationId;

//get it From Redis
        travelSearchResp = getTravelArticleRespFromRedis(redisKey);// TODO verificar o TTL acho que posso passar logo esse valor dentro da chave
//Do an external call
        if (travelSearchResp.getItems() == null) {
            // Reached when the cached object has no items, including an expired entry whose items
            // the reader has nulled; the path template takes the API key first and the encoded
            // destination id second.
            final String travelSearchUrl = Constants.properties.getProperty("backoffice.api.proto") +
                Constants.properties.getProperty("backoffice.api.host") +
                String.format(Constants.properties.getProperty("backoffice.api.operations.article.destinationid.path"),
                    Constants.properties.getProperty("backoffice.api.key"), encodeSegment(destinationId));

            log.info("DO EXTERNAL REQUEST : " + travelSearchUrl);
            HttpClient ht = new HttpClient();
            travelSearchResp = ht.doHttpGetCanaisListAPI(travelSearchUrl);
            // Whatever the back office returned is cached, with lastUpdate set to now, before it
            // is returned.
            putTravelArticleRespOnRedis(redisKey, travelSearchResp);
        }
        


        return travelSearchResp;
    }

    /**
     * The key is destination id plus ':' plus query, so one destination searched with different
     * queries is cached separately; the path template receives the API key, the encoded query and
     * then the encoded id.
     */
    public static CanaisListAPI getTravelArticleByDestinationIdResp(String destinationId, String queryString) {

        CanaisListAPI travelSearchResp = new CanaisListAPI();

        final String redisKey = Constants.properties.getProperty("redis.key.article.destination") + destinationId + ":" + queryString;

//get it From Redis
        travelSearchResp = getTravelArticleRespFromRedis(redisKey);// TODO verificar o TTL acho que posso passar logo esse valor dentro da chave
//Do an external call
        if (travelSearchResp.getItems() == null) {
            final String travelSearchUrl = Constants.properties.getProperty("backoffice.api.proto") +
                Constants.properties.getProperty("backoffice.api.host") +
                String.format(Constants.properties.getProperty("backoffice.api.operations.search.withdestinationid.path"),
                    Constants.properties.getProperty("backoffice.api.key"), encodeSegment(queryString), encodeSegment(destinationId));

            log.info("DO EXTERNAL REQUEST : " + travelSearchUrl);
            HttpClient ht = new HttpClient();
            travelSearchResp = ht.doHttpGetCanaisListAPI(travelSearchUrl);
            putTravelArticleRespOnRedis(redisKey, travelSearchResp);
        }
        


        return travelSearchResp;
    }



    /**
     * Plain article search keyed by the article prefix plus the query; this handler and the search
     * handler both use it.
     */
    public static CanaisListAPI getTravelArticleResp(String queryString) {

        CanaisListAPI travelSearchResp = new CanaisListAPI();

        final String redisKey = Constants.properties.getProperty("redis.key.article") + queryString;

//get it From Redis
        travelSearchResp = getTravelArticleRespFromRedis(redisKey);// TODO verificar o TTL acho que posso passar logo esse valor dentro da chave
//Do an external call
        if (travelSearchResp.getItems() == null) {
            final String travelSearchUrl = Constants.properties.getProperty("backoffice.api.proto") +
                Constants.properties.getProperty("backoffice.api.host") +
                String.format(Constants.properties.getProperty("backoffice.api.operations.search.article.path"),
                    Constants.properties.getProperty("backoffice.api.key"), encodeSegment(queryString));

            log.info("DO EXTERNAL REQUEST : " + travelSearchUrl);
            HttpClient ht = new HttpClient();
            travelSearchResp = ht.doHttpGetCanaisListAPI(travelSearchUrl);
            putTravelArticleRespOnRedis(redisKey, travelSearchResp);
        }
        


        return travelSearchResp;
    }

    /**
     * An absent or empty key gives a new empty CanaisListAPI. Otherwise the JSON is parsed, and
     * the items are nulled when lastUpdate + TTL_ARTICLE is before now. For example, with
     * lastUpdate 1000, TTL 500 and now 1600, 1500 < 1600, so the items are cleared while the rest
     * of the object is still returned.
     */
    @SuppressWarnings("unchecked")
    public static CanaisListAPI getTravelArticleRespFromRedis(String redisKey) {

        CanaisListAPI travelSearchResp = new CanaisListAPI();

        String travelSearchRespJson = redis.get(redisKey);
        if (!StringUtils.isEmpty(travelSearchRespJson)) {

            try {
                travelSearchResp = mapper.readValue(travelSearchRespJson, CanaisListAPI.class);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (travelSearchResp.getLastUpdate() + TTL_ARTICLE < System.currentTimeMillis()) {
                travelSearchResp.setItems(null);
                return travelSearchResp;
            }
        }
        return travelSearchResp;
    }

    /**
     * Stamps lastUpdate on the caller's own object before serializing, so the object handed back
     * to the caller carries the same timestamp as the cached copy.
     */
    public static void putTravelArticleRespOnRedis(String redisKey, CanaisListAPI travelSearchResp) {
        travelSearchResp.setLastUpdate(System.currentTimeMillis());
        String json = TravelArticleRespToString(travelSearchResp);

        redis.put(redisKey, json);

    }

    /**
     * Produces pretty-printed JSON using a new ObjectMapper; on a processing error it prints the
     * trace and returns null.
     */
    public static String TravelArticleRespToString(CanaisListAPI travelSearchResp) {
        String json = null;
        ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();

        try {
            json = ow.writeValueAsString(travelSearchResp);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Writes the serialized articles into the response ByteBuf using the charset from
     * JptConfiguration; the flush is what pushes the writer's characters into the buffer.
     */
    public static void generateOutput(CanaisListAPI travelSearchResp, FullHttpResponse response) {
        String charsetName = JptConfiguration.encoding();

        ByteBufOutputStream _out = new ByteBufOutputStream(response.content());
        OutputStreamWriter _writer = null;

        try {
            _writer = new OutputStreamWriter(_out, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            _writer.write(TravelArticleRespToString(travelSearchResp));
            _writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
