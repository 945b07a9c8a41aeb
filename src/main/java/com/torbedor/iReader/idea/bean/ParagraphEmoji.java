/*
 * Turns a JSON array of paragraph-comment emoji into entries with a final id, image and
 * description, kept in a static id lookup and a static ordered list that the whole process shares.
 * Each constructor posts an image load to the UI thread, so the bitmap arrives later through the
 * loader callback and isValid stays false until it does. getEmojiList hides the list behind
 * ABTestUtil.isEmojiEnabled and returns null when that is off.
 */
package com.torbedor.iReader.idea.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.SparseArray;

import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 段评表情
 *
 */
@Keep
public class ParagraphEmoji {

    /**
     * 段评表情对应的id
     */
    public final int id;
    /**
     * 段评表情对应的图片
     */
    public final String image;
    /**
     * 段评表情描述
     */
    public final String desc;
    /**
     * 段评表情id与表情的对应关系
     */
    private static final SparseArray<ParagraphEmoji> EMOJI_CONFIG = new SparseArray<ParagraphEmoji>();
    /**
     * 段评表情列表
     */
    private static final List<ParagraphEmoji> EMOJI_LIST = new ArrayList<ParagraphEmoji>();

    private Bitmap mBitmap;

    public ParagraphEmoji(JSONObject json) {
        // Missing keys fall back to 0 and empty strings, so an entry without an id fails isValid.
        id = json.optInt("id");
        image = json.optString("image");
        desc = json.optString("describe");
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PluginRely.loadImage(image, new ZyImageLoaderListener() {
                    @Override
                    public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                        // Stays null if the load fails, because onError leaves it untouched.
                        mBitmap = bitmap;
                    }

                    @Override
                    public void onError(Exception e, String url, Drawable drawable) {
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888);
            }
        });
    }

    public static ParagraphEmoji getEmoji(int emojiId) {
        return EMOJI_CONFIG.get(emojiId);
    }

    public static List<ParagraphEmoji> getEmojiList() {
        if (!ABTestUtil.isEmojiEnabled()) {
            return null;
        }
        return EMOJI_LIST;
    }

    /**
     * 解析段评表情列表
     */
    public static void parseEmojiConfig(JSONArray array) {
        if (array == null) {
            return;
        }
        // A null array keeps the previous entries. Only the list is cleared: the lookup map keeps
        // ids from earlier parses, and a repeated id replaces the older entry there while the list
        // keeps both.
        EMOJI_LIST.clear();
        int count = array.length();
        for (int i = 0; i < count; i++) {
            // Every element must be a JSON object; otherwise optJSONObject returns null and the
            // constructor throws NullPointerException partway through the loop.
            JSONObject object = array.optJSONObject(i);
            ParagraphEmoji emoji = new ParagraphEmoji(object);
            EMOJI_CONFIG.put(emoji.id, emoji);
            EMOJI_LIST.add(emoji);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public boolean isValid() {
        return id > 0 && !BitmapUtil.isRecycled(mBitmap);
    }

}
