/*
 * Checks four Weibo helpers in isolation under Robolectric: token storage in the application
 * context, request parameter lists, in-place shrinking of a photo, and an upload that must end in
 * the error callback when a local API server refuses it. Photos are real JPEG files written with
 * TestSupport, and the upload's asynchronous result is awaited with a latch on either callback.
 */
package com.weibo.sdk.android;

import static com.braberel.beautycamera.TestSupport.decode;
import static com.braberel.beautycamera.TestSupport.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.weibo.sdk.android.api.StatusUploader;
import com.weibo.sdk.android.image.ImageCompressor;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.storage.TokenStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import stubs.WeiboApiServer;

@RunWith(RobolectricTestRunner.class)
public class WeiboPartsTest {

    @Test
    public void tokenStoreSavesLoadsAndClears() {
        Context context = RuntimeEnvironment.getApplication();
        TokenInfo token = new TokenInfo();
        token.setAccessToken("abc");
        token.setExpiresTime(1234L);
        TokenStore.save(context, token);
        TokenInfo loaded = TokenStore.load(context);
        assertEquals("abc", loaded.getAccessToken());
        assertEquals(1234L, loaded.getExpiresTime());

        // After clear, load returns a token with an empty access token and zero expiry rather than
        // the saved values.
        TokenStore.clear(context);
        assertEquals("", TokenStore.load(context).getAccessToken());
        assertEquals(0L, TokenStore.load(context).getExpiresTime());
    }

    @Test
    public void paramsDropEmptyPairsAndFindTheFirstByKey() {
        RequestParams params = new RequestParams();
        // An empty value and a null key are both dropped, while the repeated status key is kept,
        // so two pairs remain.
        params.put("status", "hello");
        params.put("lat", "");
        params.put(null, "x");
        params.put("status", "second");
        assertEquals(2, params.size());
        // getValue returns the first match, and a dropped key gives null.
        assertEquals("hello", params.getValue("status"));
        assertNull(params.getValue("lat"));
        assertEquals("status", params.getKey(1));
        // An index past the end gives an empty key and a null value.
        assertEquals("", params.getKey(5));
        assertNull(params.getValue(5));

        // remove drops only the first status pair, so the second becomes the one found.
        params.remove("status");
        assertEquals(1, params.size());
        assertEquals("second", params.getValue("status"));
    }

    @Test
    public void compressorShrinksALargePhotoInPlace() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.jpg");
        // A 3000 by 2000 photo is rewritten as 750 by 500, a quarter of each side with the aspect
        // ratio kept.
        writePhoto(file, 3000, 2000, 0xFF80A0C0);
        assertTrue(ImageCompressor.compress(file.getPath()));
        Bitmap small = decode(file.getPath());
        assertEquals(750, small.getWidth());
        assertEquals(500, small.getHeight());

        // A missing file makes compress return false.
        assertFalse(ImageCompressor.compress(new File(file.getParent(), "missing.jpg").getPath()));
    }

    @Test
    public void uploadWithoutAnAccessTokenEndsInTheErrorPath() throws Exception {
        WeiboApiServer server = new WeiboApiServer(0);
        // The upload code reaches the local server through this property.
        System.setProperty("weibo.api.address", server.getUrl());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        writePhoto(file, 20, 20, 0xFF336699);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        // An empty TokenInfo carries no access token, so the server must refuse the upload.
        new StatusUploader(new TokenInfo()).upload("hello", file.getPath(), null, null, new RequestListener() {
            @Override
            public void onComplete(String response) {
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                error.set(e);
                done.countDown();
            }
        });
        // Both callbacks count the latch down, so the wait ends on either path; the error must
        // mention 401 and the server must record no status.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(error.get().getMessage().contains("401"));
        assertTrue(server.getStatuses().isEmpty());
        server.close();
    }
}
