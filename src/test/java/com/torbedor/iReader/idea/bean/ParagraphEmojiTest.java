/*
 * Checks ParagraphEmoji against a config of two entries. One has an image that StubServer serves
 * as an 8×8 PNG, and the other a path with no route. Emojis are looked up by id, and an unknown id
 * gives null. The served image loads in the background and makes its emoji valid, while the other
 * stays invalid. Turning the A/B switch off in shared preferences makes getEmojiList return null.
 */
package com.torbedor.iReader.idea.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.stubserver.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

/**
 * NATIVE graphics mode lets Bitmap.compress produce real PNG bytes for the route below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParagraphEmojiTest {

    @Test
    public void parsesTheConfigLoadsEachImageAndFollowsTheSwitch() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        StubServer server = StubServer.ensureStarted();
        // The route is registered before the config is parsed, so it exists whenever the image is
        // requested.
        server.route("/test/emoji.png", req -> new StubServer.Response(200, "image/png", png.toByteArray()));

        ParagraphEmoji.parseEmojiConfig(new JSONArray("[{\"id\":7,\"image\":\"" + server.baseUrl() + "/test/emoji.png\",\"describe\":\"smile\"},"
                + "{\"id\":9,\"image\":\"" + server.baseUrl() + "/test/missing.png\",\"describe\":\"cry\"}]"));

        ParagraphEmoji smile = ParagraphEmoji.getEmoji(7);
        assertEquals("smile", smile.desc);
        assertEquals(2, ParagraphEmoji.getEmojiList().size());
        assertNull(ParagraphEmoji.getEmoji(8));
        // Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each
        // pass in case the loaded bitmap is posted to it.
        for (int i = 0; i < 100 && smile.getBitmap() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(smile.isValid());
        assertFalse(ParagraphEmoji.getEmoji(9).isValid());

        // commit writes the switch synchronously, so it is off before getEmojiList reads it.
        APP.getAppContext().getSharedPreferences(ABTestUtil.PREF_NAME, 0).edit().putBoolean(ABTestUtil.KEY_PARAGRAPH_EMOJI, false).commit();
        assertNull(ParagraphEmoji.getEmojiList());
    }
}
