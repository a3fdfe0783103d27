package com.dravetec.core.model.amcn.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravetec.core.model.amcn.feeds.deserializers.ImagesResponseDeserializer;
import com.dravetec.core.model.amcn.feeds.deserializers.MetaDataDeserializer;
import com.dravetec.core.model.amcn.feeds.deserializers.RequestDeserializer;
import com.dravetec.core.model.amcn.feeds.schema.EmptyPostsMetaData;
import com.dravetec.core.model.amcn.feeds.schema.Images;
import com.dravetec.core.model.amcn.feeds.schema.MetaData;
import com.dravetec.core.model.amcn.feeds.schema.MetaResponse;
import com.dravetec.core.model.amcn.feeds.schema.PostsMetaData;
import com.dravetec.core.model.amcn.feeds.schema.SelfRequest;
import com.dravetec.core.model.amcn.um.schema.AmcUser;
import com.dravetec.core.model.amcn.um.schema.PurchaseMetaData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The feeds API's Gson adapters, as the feeds client registers them, on small documents.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsDeserializersTest {

    /**
     * These are the adapters the feeds client registers; Gson alone could not choose the MetaData
     * subtype.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(MetaData.class, new MetaDataDeserializer())
            .registerTypeAdapter(SelfRequest.class, new RequestDeserializer())
            .registerTypeAdapter(Images.class, new ImagesResponseDeserializer())
            .create();

    private MetaData data(String json) {
        // Wraps the data object in the response envelope, so MetaResponse reads it as it would a
        // real answer.
        return gson.fromJson("{\"success\":true,\"status\":200,\"data\":" + json + "}", MetaResponse.class).getMetaData();
    }

    /** posts array, then uuid, then posts object, then receipt choose the kind; nothing known is empty. */
    @Test
    public void metaDataKindFollowsItsKeys() {
        // The posts array is checked first, so a uuid alongside it still gives PostsMetaData.
        MetaData posts = data("{\"posts\":[{\"id\":7,\"title\":\"T\"}],\"uuid\":\"u\"}");
        assertTrue(posts instanceof PostsMetaData);
        assertEquals(Long.valueOf(7), posts.getPosts().get(0).getId());

        // There are no posts, so the uuid makes this a user even though a receipt is present.
        MetaData user = data("{\"uuid\":\"u-1\",\"primaryEmailAddress\":\"a@b.example\",\"receipt\":{}}");
        assertEquals("u-1", ((AmcUser) user).getUserId());

        // posts as an object is read as search terms by kind, and the post list is then empty.
        MetaData terms = data("{\"posts\":{\"shows\":[\"Harbor Lights\"]},\"request\":{\"type\":\"search_terms\",\"params\":{}}}");
        assertEquals(Arrays.asList("Harbor Lights"), terms.getSearchTerms().get("shows"));
        assertTrue(terms.getPosts().isEmpty());

        // With only a receipt, the result is purchase data.
        MetaData receipt = data("{\"receipt\":{\"id\":5,\"receiptId\":\"r-5\"}}");
        assertEquals("r-5", ((PurchaseMetaData) receipt).getReceiptId());

        // With no known key the result is the empty kind, not null and not an error.
        assertTrue(data("{\"other\":1}") instanceof EmptyPostsMetaData);
    }

    /** id wins over pid; an array value is kept as its JSON text. */
    @Test
    public void requestKeepsOneIdParameter() {
        // id is present, so pid is dropped; only one parameter is kept, so "x" goes too, and the
        // id array stays as the text "[1,2]".
        SelfRequest request = gson.fromJson("{\"type\":\"posts\",\"params\":{\"pid\":\"P\",\"id\":[1,2],\"x\":\"y\"}}", SelfRequest.class);
        assertEquals("posts", request.getType());
        assertEquals(1, request.getParams().size());
        assertEquals("[1,2]", request.getParams().get("id"));

        SelfRequest plain = gson.fromJson("{\"type\":\"shows\",\"params\":{\"x\":\"y\"}}", SelfRequest.class);
        // Without pid or id, the parameters are kept as given.
        assertEquals("y", plain.getParams().get("x"));
    }

    /** The first ultrawide variant with a full address is taken; other shapes are skipped. */
    @Test
    public void imagesTakeTheFirstUltrawideWithAnAddress() {
        // "a" is skipped for its empty full address, and "b" is taken before "c" in document
        // order. poster as an empty array reads as null.
        Images images = gson.fromJson("{\"ultrawide\":{\"a\":{\"full\":\"\"},\"b\":{\"full\":\"https://i.example/b\"},"
                + "\"c\":{\"full\":\"https://i.example/c\"}},\"poster\":[],\"thumbnail\":{\"full\":\"https://i.example/t\"}}", Images.class);
        assertEquals("https://i.example/b", images.getUltraWide().getFull());
        assertNull(images.getPoster());
        assertEquals("https://i.example/t", images.getThumbnail().getFull());
        // a variant that is a plain string is skipped, and the other images are still read
        Images withString = gson.fromJson("{\"ultrawide\":{\"a\":\"x\",\"b\":{\"full\":\"https://i.example/b\"}},"
                + "\"thumbnail\":{\"full\":\"https://i.example/t\"}}", Images.class);
        // A variant that is not an object does not stop the rest of the images from being read.
        assertEquals("https://i.example/b", withString.getUltraWide().getFull());
        assertEquals("https://i.example/t", withString.getThumbnail().getFull());
    }
}
