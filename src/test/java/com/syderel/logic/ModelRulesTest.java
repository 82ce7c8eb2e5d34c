/*
 * Checks, with plain JUnit, the model rules on JSON shaped like the server's replies: clip order
 * in a baul, the access and favourite flags, how a seen baul's counters reach its feed, appending
 * a feed page through the adapter, matching people by id, the text clip payload and counter
 * suffixes. Three builders make the fixtures: json turns single quotes into double quotes, feeds
 * makes one baul feed per id, and textClip wraps a text payload as a clip.
 */
package com.syderel.logic;

import com.syderel.utils.Util;
import com.syderel.views.AdapterFeeds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The model rules the jobs rest on (issue 3), on JSON shaped as the server sends it.
 */
public class ModelRulesTest {

    /**
     * Every single quote becomes a double quote, so fixtures can be written inside Java strings; a
     * fixture text cannot hold an apostrophe. A parse error becomes an AssertionError, so a bad
     * fixture fails its test instead of needing a throws clause.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text.replace('\'', '"'));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONArray feeds(String... ids) {
        JSONArray array = new JSONArray();
        for (String id : ids) {
            // Each feed starts with total_vistos 9, the value an untouched feed must still show
            // after localUpdateFeed.
            array.put(json("{'id_baul':'" + id + "','tipo':'baul','titulo':'Baúl " + id + "','total_vistos':9}"));
        }
        return array;
    }

    private static Clip textClip(String payload) {
        try {
            return new Clip(new JSONObject().put("tipo", "texto").put("url", payload));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aBaulsClipsComeInPositionOrder() {
        // Clips are given at positions 2, 0, 1, so the assertions only pass if getClips orders
        // them by posicion; the text clip's url "1|b" must yield the text "b" without its size.
        Baul baul = new Baul(json("{'acceso':1,'clips':[{'posicion':2,'tipo':'imagen','url':'c'},"
                + "{'posicion':0,'tipo':'imagen','url':'a'},{'posicion':1,'tipo':'texto','url':'1|b'}]}"));
        assertEquals("a", baul.getClips().get(0).getUrl());
        assertEquals("b", baul.getClips().get(1).getText());
        assertEquals("c", baul.getClips().get(2).getUrl());
    }

    @Test
    public void noAccessUnlessTheServerGrantsIt() {
        assertFalse(new Baul(json("{'acceso':0,'id_baul':'7','titulo':'Privado'}")).isAccess());
        // A reply without acceso, such as an error body, and a null body both count as no access.
        assertFalse(new Baul(json("{'error':'no existe'}")).isAccess());
        assertFalse(new Baul(null).isAccess());
        assertTrue(new Baul(json("{'acceso':1,'id_baul':'7'}")).isAccess());
    }

    @Test
    public void favouriteStateAfterAToggle() {
        assertFalse(new Baul(json("{'acceso':1,'is_favorito':0}")).isFavorite());
        // isFavoriteFromJSON reads the toggle reply's is_favorito: 1 means favourite, 0 means not.
        assertTrue(Baul.isFavoriteFromJSON(json("{'id_baul':'5','id_usuario':'100001','is_favorito':1,'total_favoritos':1}")));
        assertFalse(Baul.isFavoriteFromJSON(json("{'id_baul':'5','id_usuario':'100001','is_favorito':0,'total_favoritos':0}")));
    }

    @Test
    public void localUpdateFeedCopiesTheCountersOfTheBaulSeen() {
        Sepya sepya = new Sepya();
        sepya.createFeeds(feeds("5", "6"));
        // Feed 5 must get 2 favourites, 1 comment and 3 + 1 = 4 views summed from num_vistos; feed
        // 6 is not touched and keeps its 9.
        sepya.localUpdateFeed(new Baul(json("{'acceso':1,'id_baul':'5','favoritos':[{'id_usuario':'1'},"
                + "{'id_usuario':'2'}],'comentarios':[{'id_comentario':'3'}],'vistos':[{'num_vistos':3},{'num_vistos':1}]}")));
        Feed seen = sepya.feeds.get(0);
        assertEquals(2, seen.getFavs());
        assertEquals(1, seen.getComments());
        assertEquals(4, seen.getViews());
        assertEquals(9, sepya.feeds.get(1).getViews());
    }

    @Test
    public void aSecondFeedPageIsAppendedOnce() {
        Sepya sepya = new Sepya();
        sepya.createFeeds(feeds("9", "8"));
        // The adapter is built with a null activity because only its list methods are used here.
        AdapterFeeds adapter = new AdapterFeeds(null);
        adapter.setListFeeds(sepya.feeds);

        // getFeedsFromJSON only builds the next page, so Sepya still has 2 feeds; once the adapter
        // appends it, feed 7 shows at index 2 of sepya.feeds, so the adapter and Sepya share one
        // list.
        ArrayList<Feed> next = sepya.getFeedsFromJSON(feeds("7"));
        assertEquals(2, sepya.feeds.size());
        adapter.addListFeeds(next);
        assertEquals(3, adapter.getCount());
        assertEquals("7", sepya.feeds.get(2).getId());
    }

    @Test
    public void thePrivacyPickerFindsAPersonAgainById() {
        ArrayList<Person> selected = new ArrayList<>();
        selected.add(new Person(json("{'id_usuario':'200','nombre':'Bruno','is_siguiendo':0}")));
        Person again = new Person(json("{'id_usuario':'200','nombre':'Bruno Díaz','is_siguiendo':1}"));
        // contains and remove go by equals: the second Person matches although its name and
        // is_siguiendo differ, while id 201 does not match.
        assertTrue(selected.contains(again));
        assertFalse(selected.contains(new Person(json("{'id_usuario':'201','nombre':'Bruno'}"))));
        selected.remove(again);
        assertTrue(selected.isEmpty());
    }

    @Test
    public void textClipsKeepTheirSizeAndText() {
        CellMedia big = new CellMedia("Hola | mundo", 3);
        assertEquals("texto", big.getTypeServer());
        // The size comes first, then a pipe, then the text; the pipe inside the text is kept, so
        // the text is everything after the first pipe.
        assertEquals("3|Hola | mundo", big.getUrlToUpload());
        Clip back = textClip(big.getUrlToUpload());
        assertTrue(back.isTextClip());
        assertEquals("Hola | mundo", back.getText());

        // Sizes 1, 2 and 3 must give rising text heights as a share of the clip height.
        float small = textClip("1|a").getTxtClip().getTextSizePercentajeHeight();
        float medium = textClip("2|a").getTxtClip().getTextSizePercentajeHeight();
        assertTrue(small < medium && medium < back.getTxtClip().getTextSizePercentajeHeight());

        Clip image = new Clip(json("{'posicion':0,'tipo':'imagen','url':'http://services.example/fotos/a.jpg'}"));
        assertTrue(image.isImageClip());
        assertNull(image.getTxtClip());
    }

    @Test
    public void countersGetASuffix() {
        // withSuffix(1520): log(1520)/log(1000) is about 1.06, so exp is 1, 1.52 formats as "1.5"
        // and the suffix is 'k'; 2300000 gives exp 2, "2.3" and 'M'.
        assertEquals("0", Util.withSuffix(0));
        assertEquals("999", Util.withSuffix(999));
        assertEquals("1.0k", Util.withSuffix(1000));
        assertEquals("1.5k", Util.withSuffix(1520));
        assertEquals("2.3M", Util.withSuffix(2300000));
    }
}
