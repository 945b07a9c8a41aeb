/*
 * Turns the server's JSON config response into a single option object made of independent section
 * holders. parse accepts only a response whose status is 0 and that has a "data" object, and it
 * hands that object to each section's parse method. Each section reads its own key and keeps its
 * field defaults when the key is absent. Any exception during parsing yields null instead of a
 * partly filled object. VideoShareConfig entries are Parcelable so they can be passed between
 * Android components.
 */
package com.ss.union.game.sdk.core.base.init.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKOption {
    /**
     * The default of -1 means a response without a "status" key fails the status check in parse.
     */
    private int status = -1;
    public VideoConfig videoConfig = new VideoConfig();
    public ShareVideosConfig shareVideosConfig = new ShareVideosConfig();
    public SplashAdConfig splashAdConfig = new SplashAdConfig();
    public AntiAddictionConfig antiAddictionConfig = new AntiAddictionConfig();
    public UpgradeConfig upgradeConfig = new UpgradeConfig();
    public AgeTipsConfig ageTipsConfig = new AgeTipsConfig();
    public AwardConfig awardConfig = new AwardConfig();
    public AnnouncementConfig announcementConfig = new AnnouncementConfig();
    public PrivacyConfig privacyConfig = new PrivacyConfig();
    public OtherConfig otherConfig = new OtherConfig();
    /**
     * Falls back to the device clock when the response has no "server_timestamp".
     */
    private long serverTimestamp;

    private GameSDKOption() {
    }

    /**
     * For example, {"status":0,"data":{}} gives an option with every section at its defaults,
     * {"status":1} gives null, and status 0 without "data" also gives null. A null argument throws
     * inside the try block and also returns null.
     */
    public static GameSDKOption parse(JSONObject jo) {
        try {
            GameSDKOption configData = new GameSDKOption();
            configData.status = jo.optInt("status", -1);
            if (configData.status != 0) {
                return null;
            }
            configData.serverTimestamp = jo.optLong("server_timestamp", System.currentTimeMillis());
            JSONObject data = jo.optJSONObject("data");
            if (data == null) {
                return null;
            }
            // The sections do not depend on each other, but an exception in any one of them
            // discards the whole result through the catch below.
            configData.videoConfig.parse(data);
            configData.shareVideosConfig.parse(data);
            configData.splashAdConfig.parse(data);
            configData.antiAddictionConfig.parse(data);
            configData.upgradeConfig.parse(data);
            configData.ageTipsConfig.parse(data);
            configData.awardConfig.parse(data);
            configData.announcementConfig.parse(data);
            configData.privacyConfig.parse(data);
            configData.otherConfig.parse(data);
            return configData;
        } catch (Throwable e) {
            return null;
        }
    }

    public static class OtherConfig {
        public boolean enableCatch = false;
        public boolean enableAdnDetect = true;
        public boolean enableSkipCoupon = false;

        /**
         * Each flag falls back to its current value, so missing keys keep the defaults false, true
         * and false.
         */
        void parse(JSONObject rootJo) {
            if (rootJo == null) {
                return;
            }
            JSONObject other = rootJo.optJSONObject("OtherConfig");
            if (other == null) {
                return;
            }
            this.enableCatch = other.optBoolean("enable_catch", this.enableCatch);
            this.enableAdnDetect = other.optBoolean("enable_adn_detect", this.enableAdnDetect);
            this.enableSkipCoupon = other.optBoolean("enable_skip_coupon", this.enableSkipCoupon);
        }
    }

    public static class PrivacyConfig {
        public static final String KEY_PRIVACY_H5_URL = "privacy_h5_url";
        public String privacyH5Url;

        /**
         * The URL stays null when "privacy_config" is absent, and it is "" when the section exists
         * but lacks the key.
         */
        void parse(JSONObject rootJo) {
            if (rootJo == null) {
                return;
            }

            JSONObject privacy = rootJo.optJSONObject("privacy_config");
            if (privacy == null) {
                return;
            }
            this.privacyH5Url = privacy.optString(KEY_PRIVACY_H5_URL, "");
        }
    }

    public static class AnnouncementConfig {
        public static final String KEY_ANNOUNCEMENT_URL = "announcement_url";
        public String announcementUrl;

        /**
         * Follows the same pattern as the privacy section: the field is null without the section
         * and "" without the key.
         */
        void parse(JSONObject rootJo) {
            if (rootJo == null) {
                return;
            }

            JSONObject announcement = rootJo.optJSONObject("announcement_config");
            if (announcement == null) {
                return;
            }
            this.announcementUrl = announcement.optString(KEY_ANNOUNCEMENT_URL, "");
        }
    }

    public static class AwardConfig {
        public static final String KEY_AWARD_ENABLE = "award_enable";
        public static final String KEY_AWARD_NAME = "award_name";
        public static final String KEY_AWARD_ICON = "award_icon";
        public static final String KEY_AWARD_BANNER = "award_banner";
        public static final String KEY_AWARD_NAME_FOR_BANNER = "award_name_for_banner";
        public static final String KEY_AWARD_CUSTOM_INFO = "award_custom_info";
        public boolean awardEnabled;
        public String awardName;
        public String awardIcon;
        public String awardBanner;
        public String awardNameForBanner;
        public String awardCustomInfo;

        void parse(JSONObject rootJo) {
            if (rootJo == null) {
                return;
            }

            JSONObject award = rootJo.optJSONObject("identify_award_config");
            if (award == null) {
                return;
            }
            // optBoolean without a fallback gives false, so a missing key disables the award.
            this.awardEnabled = award.optBoolean(KEY_AWARD_ENABLE);
            this.awardName = award.optString(KEY_AWARD_NAME, "");
            this.awardIcon = award.optString(KEY_AWARD_ICON, "");
            this.awardBanner = award.optString(KEY_AWARD_BANNER, "");
            this.awardNameForBanner = award.optString(KEY_AWARD_NAME_FOR_BANNER, "");
            this.awardCustomInfo = award.optString(KEY_AWARD_CUSTOM_INFO, "");
        }
    }

    public static class AgeTipsConfig {
        public String ageTips;

        void parse(JSONObject rootJo) {
            if (rootJo == null) {
                return;
            }

            // Unlike the other sections, this value is read directly from the data object rather
            // than from a nested section.
            this.ageTips = rootJo.optString("age_tips", "");
        }
    }

    public static class UpgradeConfig {
        private static final String KEY_UPGRADE_CONFIG = "upgrade_config";
        private static final String KEY_INFO = "info";
        private static final String KEY_VERSION = "version";
        private static final String KEY_URL = "url";
        private static final String KEY_UPGRADE_TYPE = "upgrade_type";
        private static final String KEY_FORCED = "is_forced";
        public static final String KEY_APK_URL = "ApkUrl";
        public static final String KEY_LANDING_PAGE = "LandingPage";
        public String info;
        public String version;
        public String upgradeType;
        public String url;
        public boolean forced;

        void parse(JSONObject rootJo) {
            if (rootJo == null) {
                return;
            }

            JSONObject upgrade = rootJo.optJSONObject(KEY_UPGRADE_CONFIG);
            if (upgrade == null) {
                return;
            }
            this.info = upgrade.optString(KEY_INFO, "");
            this.version = upgrade.optString(KEY_VERSION, "");
            this.upgradeType = upgrade.optString(KEY_UPGRADE_TYPE, "");
            this.url = upgrade.optString(KEY_URL, "");
            // A missing "is_forced" makes the upgrade optional.
            this.forced = upgrade.optBoolean(KEY_FORCED, false);
        }
    }

    public static class AntiAddictionConfig {
        private static final String KEY_ANTI_ADDICTION_CONFIG = "anti_addiction_config";
        public IdentifyPopupConfig accountConfig = new IdentifyPopupConfig();
        public IdentifyPopupConfig deviceConfig = new IdentifyPopupConfig();
        public IdentifyStyleConfig identifyConfig = new IdentifyStyleConfig();

        /**
         * All three subsections are parsed even when their keys are missing; each sub-parser
         * returns early on null and keeps its defaults.
         */
        public void parse(JSONObject rootJo) {
            if (rootJo == null) {
                return;
            }

            JSONObject antiAddiction = rootJo.optJSONObject(KEY_ANTI_ADDICTION_CONFIG);
            if (antiAddiction == null) {
                return;
            }
            accountConfig.parse(antiAddiction.optJSONObject("account_config"));
            deviceConfig.parse(antiAddiction.optJSONObject("device_config"));
            identifyConfig.parse(antiAddiction.optJSONObject("identify_config"));
        }
    }

    public static class IdentifyStyleConfig {
        public String identifyStyle = "default2";
        public String awemeIdentifyDialogText = "";

        void parse(JSONObject jo) {
            if (jo == null) {
                // 保留默认值
                return;
            }
            // Each key falls back to the field's current value, so the defaults set above survive
            // a partial object.
            this.identifyStyle = jo.optString("identify_style", identifyStyle);
            this.awemeIdentifyDialogText = jo.optString("aweme_identify_dialog_text", awemeIdentifyDialogText);
        }
    }

    public static class IdentifyPopupConfig {
        public boolean show = true;
        public boolean closable = false;
        public int linkExpire;

        void parse(JSONObject jo) {
            if (jo == null) {
                return;
            }

            // When the popup object is present, a missing key resets its field to the literal
            // default rather than to the field's current value.
            JSONObject popup = jo.optJSONObject("identify_validate_popup_config");
            if (popup != null) {
                this.show = popup.optBoolean("show", true);
                this.closable = popup.optBoolean("closable", false);
            }
            // Without the key, linkExpire keeps its previous value, which is 0 on a fresh object.
            this.linkExpire = jo.optInt("device_identify_link_expire", this.linkExpire);
        }
    }

    public static class SplashAdConfig {
        private static final String KEY_SPLASH_AD = "splash_ad";
        private static final String KEY_GROUP = "group";
        private static final String KEY_ENABLE = "enable";
        private static final String KEY_FREQUENCY = "frequency";
        public int enable;
        public int frequency;
        public String group;

        private boolean inExperiment;
        /**
         * Holds the whole "splash_ad" section so that getRawJsonString can return it, or "" if no
         * section was ever parsed.
         */
        private JSONObject rawJson;

        String getRawJsonString() {
            return rawJson != null ? rawJson.toString() : "";
        }

        void parse(JSONObject rootJo) {
            if (rootJo == null) {
                return;
            }
            try {
                JSONObject splashAd = rootJo.optJSONObject(KEY_SPLASH_AD);
                if (splashAd == null) {
                    return;
                }
                this.rawJson = splashAd;
                this.group = splashAd.optString(KEY_GROUP);
                // optInt gives 0 for a missing or non-numeric value, so isEnabled reports false
                // unless the value is exactly 1.
                this.enable = splashAd.optInt(KEY_ENABLE);
                this.frequency = splashAd.optInt(KEY_FREQUENCY);
                // Only the four group names mark the config as being in the experiment; for
                // example, "C" leaves inExperiment false.
                if ("A".equals(this.group) || "B1".equals(this.group) || "B2".equals(this.group) || "B3".equals(this.group)) {
                    inExperiment = true;
                }
            } catch (Exception e) {
            }
        }

        public boolean isEnabled() {
            return this.enable == 1;
        }

        public boolean isInExperiment() {
            return inExperiment;
        }

        /**
         * A null, empty or unrecognised group maps to A, and valueOf is reached only with one of
         * the four enum names, so it cannot throw.
         */
        public SplashGroup getGroupType() {
            if (TextUtils.isEmpty(group)) {
                return SplashGroup.A;
            } else {
                if ("A".equals(group) || "B1".equals(group) || "B2".equals(group) || "B3".equals(group)) {
                    return SplashGroup.valueOf(group);
                } else {
                    return SplashGroup.A; // A组是默认值，不在实验范围时也会走这个逻辑
                }
            }

        }

        public enum SplashGroup {
            A("A"),
            B1("B1"),
            B2("B2"),
            B3("B3");

            String value;

            SplashGroup(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

    }

    public static class VideoConfig {
        private static final String KEY_VIDEO_CONFIG = "video_config";
        private static final String KEY_EDITING_CONFIG = "editing_config";
        private static final String KEY_EFFECT = "effect";
        private static final String KEY_BGM = "bgm";
        private static final String KEY_USE_HUAWEI_ENCODING = "use_huawei_encoding";

        private static final String KEY_SHARING_TOPIC = "sharing_topic";
        private static final String KEY_DOWNLOAD_URL = "download_url";
        private static final String KEY_CHECKSUM = "checksum";

        // 是否启用华为编码器
        public boolean useHuaweiEncoding = true;
        // 分享视频话题
        public String sharingTopic;
        // 视频素材
        public String effectDownloadUrl;
        public String effectChecksum;
        // 音乐背景
        public String bgmDownloadUrl;
        public String bgmChecksum;

        /**
         * Builds the contents of the "video_config" section with the same nested layout that parse
         * reads, without the outer key. org.json's put drops a key whose value is null, so unset
         * URLs and checksums are left out.
         */
        JSONObject toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put(KEY_SHARING_TOPIC, sharingTopic);
                JSONObject editingConfig = new JSONObject();
                editingConfig.put(KEY_USE_HUAWEI_ENCODING, useHuaweiEncoding);

                JSONObject effect = new JSONObject();
                effect.put(KEY_DOWNLOAD_URL, effectDownloadUrl);
                effect.put(KEY_CHECKSUM, effectChecksum);

                JSONObject bgm = new JSONObject();
                bgm.put(KEY_DOWNLOAD_URL, bgmDownloadUrl);
                bgm.put(KEY_CHECKSUM, bgmChecksum);

                editingConfig.put(KEY_EFFECT, effect);
                editingConfig.put(KEY_BGM, bgm);
                jo.put(KEY_EDITING_CONFIG, editingConfig);
            } catch (JSONException e) {
            }
            return jo;
        }

        void parse(JSONObject rootJo) {
            if (rootJo == null) {
                return;
            }

            JSONObject videoConfig = rootJo.optJSONObject(KEY_VIDEO_CONFIG);
            if (videoConfig == null) {
                return;
            }

            // optString without a fallback gives "" when the key is missing.
            this.sharingTopic = videoConfig.optString(KEY_SHARING_TOPIC);
            JSONObject editingConfig = videoConfig.optJSONObject(KEY_EDITING_CONFIG);
            if (editingConfig != null) {
                // The encoding flag defaults to true, both when the key is missing and when
                // "editing_config" is absent entirely.
                this.useHuaweiEncoding = editingConfig.optBoolean(KEY_USE_HUAWEI_ENCODING, true);
                JSONObject effectConfig = editingConfig.optJSONObject(KEY_EFFECT);
                if (effectConfig != null) {
                    this.effectDownloadUrl = effectConfig.optString(KEY_DOWNLOAD_URL);
                    this.effectChecksum = effectConfig.optString(KEY_CHECKSUM);
                }

                JSONObject bgmConfig = editingConfig.optJSONObject(KEY_BGM);
                if (bgmConfig != null) {
                    this.bgmDownloadUrl = bgmConfig.optString(KEY_DOWNLOAD_URL);
                    this.bgmChecksum = bgmConfig.optString(KEY_CHECKSUM);
                }
            }
        }
    }

    public static class VideoShareConfig implements Parcelable {

        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_VIDEO = 2;

        public int videoId;
        public String videoUrl;
        public String coverImage;
        public int type;


        static final String KEY_VIDEO_ID = "video_id";
        static final String KEY_VIDEO_URL = "video_url";
        static final String KEY_COVER_IMAGE = "cover_image";

        public static final Creator<VideoShareConfig> CREATOR = new Creator<VideoShareConfig>() {
            @Override
            public VideoShareConfig createFromParcel(Parcel in) {
                return new VideoShareConfig(in);
            }

            @Override
            public VideoShareConfig[] newArray(int size) {
                return new VideoShareConfig[size];
            }
        };

        public VideoShareConfig() {
        }

        /**
         * A null array gives an immutable empty list. An element that is not an object throws
         * JSONException and is skipped, so [{"video_id":3},"x"] gives one entry with id 3 and
         * empty URL and cover strings.
         */
        static List<VideoShareConfig> parseList(JSONArray ja) {
            if (ja == null) {
                return Collections.emptyList();
            }

            List<VideoShareConfig> list = new ArrayList<>(ja.length());
            for (int i = 0; i < ja.length(); i++) {
                try {
                    VideoShareConfig config = new VideoShareConfig();
                    JSONObject jo = ja.getJSONObject(i);
                    config.videoId = jo.optInt(KEY_VIDEO_ID);
                    config.videoUrl = jo.optString(KEY_VIDEO_URL);
                    config.coverImage = jo.optString(KEY_COVER_IMAGE);
                    list.add(config);
                } catch (JSONException e) {
                }
            }

            return list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order id, url, cover, type; the Parcel constructor must
            // read them back in exactly this order.
            dest.writeInt(videoId);
            dest.writeString(videoUrl);
            dest.writeString(coverImage);
            dest.writeInt(type);
        }


        VideoShareConfig(Parcel parcel) {
            this.videoId = parcel.readInt();
            this.videoUrl = parcel.readString();
            this.coverImage = parcel.readString();
            this.type = parcel.readInt();
        }

        /**
         * Only the value 2 counts as a video; every other value is treated as not a video.
         */
        public static boolean isVideoType(int type) {
            return type == TYPE_VIDEO;
        }
    }

    public static class ShareVideosConfig {
        private static final String KEY_SHARE_VIDEOS = "share_videos";

        private int shareCount;
        /**
         * Stays null until a "share_videos" section is parsed, so getVideos can return null.
         */
        private List<VideoShareConfig> videos;

        public int getShareCount() {
            return shareCount;
        }

        void parse(JSONObject rootJo) {
            if (rootJo == null) {
                return;
            }
            JSONObject videoConfig = rootJo.optJSONObject(KEY_SHARE_VIDEOS);
            if (videoConfig == null) {
                return;
            }
            // Defaults to 0 when "share_count" is missing.
            this.shareCount = videoConfig.optInt("share_count");
            this.videos = VideoShareConfig.parseList(videoConfig.optJSONArray("video_list"));
        }

        public List<VideoShareConfig> getVideos() {
            return videos;
        }
    }
}
