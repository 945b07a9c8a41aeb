/*
 * A debug screen that loads and displays one ad of the kind named in the launching intent (splash,
 * interstitial, banner, incentivized or native) and writes each SDK callback it receives into a
 * scrolling log view. start() puts a DebugAdInfo into the intent, and onCreate reads it, looks up
 * views by resource name, styles the buttons and wires the click listeners. The Load button goes
 * through reloadAd, which clears the previous ad's views and calls a per-type loader that stores
 * the new ad in adObject. The Show button goes through showAd, which casts adObject according to
 * the same type string. The per-type listener classes enable and disable the load and show buttons
 * as load and present results arrive, so the buttons enforce the order load, then show.
 */
package com.ap.android.trunk.sdk.debug.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.ad.banner.APAdBannerSize;
import com.ap.android.trunk.sdk.ad.banner.APAdBannerView;
import com.ap.android.trunk.sdk.ad.interstitial.APAdInterstitial;
import com.ap.android.trunk.sdk.ad.listener.APAdBannerViewListener;
import com.ap.android.trunk.sdk.ad.listener.APAdInterstitialListener;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeListener;
import com.ap.android.trunk.sdk.ad.listener.APAdNativeVideoViewListener;
import com.ap.android.trunk.sdk.ad.listener.APAdRewardVideoListener;
import com.ap.android.trunk.sdk.ad.listener.APAdSplashListener;
import com.ap.android.trunk.sdk.ad.nativ.APAdNative;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeAdContainer;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoState;
import com.ap.android.trunk.sdk.ad.nativ.APAdNativeVideoView;
import com.ap.android.trunk.sdk.ad.splash.APAdSplash;
import com.ap.android.trunk.sdk.ad.utils.AdDrawables;
import com.ap.android.trunk.sdk.ad.video.APAdRewardVideo;
import com.ap.android.trunk.sdk.core.others.APAdError;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.ImageLoader;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class APADDebugRunActivity extends Activity {

    /**
     * Key under which start() writes the DebugAdInfo and loadIntentData() reads it back; if the
     * two differ, getSerializableExtra returns null and onCreate throws when it builds the title.
     */
    private static final String EXTRA_DATA = "data";

    /**
     * Set once in onCreate from the intent; its adType string picks the branch in onCreate,
     * reloadAd and showAd, and its adId is passed to every ad constructor.
     */
    APADDebugActivity.DebugAdInfo adInfo;
    private TextView titleView;
    private Button loadBtn;
    private Button showBtn;
    LinearLayout splashContainer;
    LinearLayout bannerContainer;
    private Button clearLogBtn;
    View videoController;
    private Button playVideoBtn;
    private Button pauseVideoBtn;
    private Button muteBtn;
    private Button unmuteBtn;
    private CheckBox repeatCheckBox;
    private static final String TAG = "APADDebugRunActivity";
    /**
     * The most recently loaded ad, typed as Object because it may be any of five SDK classes;
     * showAd casts it by adInfo.adType, so the two must agree, or the cast throws
     * ClassCastException.
     */
    Object adObject;
    /**
     * Set only by showAd's native branch and stays null when the native ad has no video, which is
     * why every video helper checks it before use.
     */
    APAdNativeVideoView nativeVideoView;

    /**
     * Forwards the Show button to showAd, then passes the view to the click-tracking helper.
     */
    private class ShowClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            showAd();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Append-only text log filled by appendLog and emptied by the Clear button.
     */
    TextView logView;

    /**
     * Must run after setContentView, because findViewById searches the layout that call inflated;
     * ids are resolved by name at runtime through IdentifierGetter.
     */
    private void findViews() {
        titleView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_titleView"));
        logView = (TextView) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_logView"));
        // Lets the TextView scroll its own contents once the log is taller than the view.
        logView.setMovementMethod(ScrollingMovementMethod.getInstance());
        clearLogBtn = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_clearLogBtn"));
        loadBtn = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_loadBtn"));
        showBtn = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_showBtn"));
        splashContainer = (LinearLayout) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_splashContainer"));
        bannerContainer = (LinearLayout) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_bannerContainerView"));
        videoController = findViewById(IdentifierGetter.getIDIdentifier(this, "ap_videoController"));
        playVideoBtn = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_playVideoBtn"));
        pauseVideoBtn = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_pauseVideoBtn"));
        muteBtn = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_muteBtn"));
        unmuteBtn = (Button) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_unmuteBtn"));
        repeatCheckBox = (CheckBox) findViewById(IdentifierGetter.getIDIdentifier(this, "ap_repeatedCheckBox"));
    }

    private void loadIntentData() {
        // Cast back to DebugAdInfo; the extra was stored as a Serializable by start().
        adInfo = (APADDebugActivity.DebugAdInfo) getIntent().getSerializableExtra(EXTRA_DATA);
    }

    /**
     * Must run after findViews, because it dereferences each button field; every listener instance
     * is new and holds the outer activity.
     */
    private void setListeners() {
        loadBtn.setOnClickListener(new LoadClickListener());
        showBtn.setOnClickListener(new ShowClickListener());
        clearLogBtn.setOnClickListener(new ClearLogListener());
        muteBtn.setOnClickListener(new MuteClickListener());
        unmuteBtn.setOnClickListener(new UnmuteClickListener());
        playVideoBtn.setOnClickListener(new PlayClickListener());
        pauseVideoBtn.setOnClickListener(new PauseClickListener());
        repeatCheckBox.setOnCheckedChangeListener(new RepeatCheckListener());
    }

    private class RepeatCheckListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ticking the box plays the video; while it stays ticked, each finished play starts again.
            if (isChecked) {
                playVideo();
            }
            // The change is tracked whether the box was ticked or unticked.
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    }

    /**
     * Forwards the Load button to reloadAd, which clears the old ad before starting a new load.
     */
    private class LoadClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            reloadAd();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    private class ClearLogListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Empties the log; later appendLog calls start again from an empty string.
            logView.setText("");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    private class MuteClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            muteVideo();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    private class UnmuteClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            unmuteVideo();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    private class PlayClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            playVideo();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    private class PauseClickListener implements View.OnClickListener {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            pauseVideo();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Registered by showAd on the native video view; it drives the repeat loop and logs each
     * play-state change.
     */
    private class APAdNativeVideoListener implements APAdNativeVideoViewListener {

        @Override
        public void onAPAdNativeVideoViewDidPlayFinish(APAdNativeVideoView view) {
            appendLog("video play finish.");
            // Unticking the box does not stop a play already running; it only prevents the next
            // restart.
            if (repeatCheckBox.isChecked()) {
                playVideo();
            }
        }

        @Override
        public void onAPAdNativeVideoViewDidChangeState(APAdNativeVideoView view, APAdNativeVideoState state) {
            // Maps SDK state codes to Chinese labels: 0 gives "play failed", 2 "playing", 3 "play
            // complete", 4 "paused"; any other code, such as 1, logs an empty label after the
            // colon.
            String currentState = "";
            if (state.getState() == 0) {
                currentState = "播放失败";
            } else if (state.getState() == 2) {
                currentState = "播放中";
            } else if (state.getState() == 3) {
                currentState = "播放完成";
            } else if (state.getState() == 4) {
                currentState = "播放暂停";
            }
            appendLog("video play status ： " + currentState);
        }
    }

    /**
     * This and the next three helpers do nothing until a native ad with video has been shown,
     * because nativeVideoView stays null until then.
     */
    private void muteVideo() {
        if (nativeVideoView != null) {
            nativeVideoView.setMute(true);
        }
    }

    private void unmuteVideo() {
        if (nativeVideoView != null) {
            nativeVideoView.setMute(false);
        }
    }

    private void playVideo() {
        if (nativeVideoView != null) {
            nativeVideoView.play();
        }
    }

    private void pauseVideo() {
        if (nativeVideoView != null) {
            nativeVideoView.pause();
        }
    }

    /**
     * Shown only from showAd's native branch when the ad carries a video; reloadAd and
     * clearAdViews hide it again.
     */
    private void showVideoController() {
        videoController.setVisibility(View.VISIBLE);
    }

    private void hideVideoController() {
        videoController.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Only a banner is destroyed here; the other ad kinds get no release call from this
        // method.
        super.onDestroy();
        if (adObject instanceof APAdBannerView) {
            ((APAdBannerView) adObject).destroy();
        }
    }

    /**
     * Same banner teardown that onDestroy, clearAdViews and reloadAd perform.
     */
    private void destroyBanner() {
        if (adObject instanceof APAdBannerView) {
            ((APAdBannerView) adObject).destroy();
        }
    }

    /**
     * Repeats the teardown at the start of reloadAd but leaves both buttons' enabled state
     * untouched.
     */
    private void clearAdViews() {
        if (adObject instanceof APAdBannerView) {
            ((APAdBannerView) adObject).destroy();
        }
        splashContainer.removeAllViews();
        bannerContainer.removeAllViews();
        hideVideoController();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before setContentView; Android requires some window features to be set before
        // content is added.
        CoreUtils.setFullScreenUseStatus(this);
        super.onCreate(savedInstanceState);
        setContentView(IdentifierGetter.getLayoutIdentifier(this, "ap_ad_debug_run"));
        // Order matters: adInfo must be loaded and the views found before the title line below
        // uses both.
        loadIntentData();
        findViews();
        // For adType "banner" and adId "123" the title reads "AD-banner-123".
        titleView.setText("AD-" + adInfo.adType + "-" + adInfo.adId);
        loadBtn.setBackgroundDrawable(AdDrawables.getButtonBackground());
        showBtn.setBackgroundDrawable(AdDrawables.getButtonBackground());
        // Splash and banner are loaded and shown in one step, so the show button is hidden
        switch (adInfo.adType) {
            case "splash":
            case "banner":
                showBtn.setVisibility(View.GONE);
                // The label means "Load & Show", since for these two types a single load call also
                // displays the ad.
                loadBtn.setText("加载&展示");
                break;
        }
        setListeners();
    }

    /**
     * Repeats the title and button setup that onCreate performs inline.
     */
    private void initTitleAndButtons() {
        titleView.setText("AD-" + adInfo.adType + "-" + adInfo.adId);
        loadBtn.setBackgroundDrawable(AdDrawables.getButtonBackground());
        showBtn.setBackgroundDrawable(AdDrawables.getButtonBackground());
        switch (adInfo.adType) {
            case "splash":
            case "banner":
                showBtn.setVisibility(View.GONE);
                loadBtn.setText("加载&展示");
                break;
        }
    }

    /**
     * Same logic as showAd's incentivized branch, without disabling the show button first.
     */
    private void presentRewardVideo() {
        if (((APAdRewardVideo) adObject).isReady()) {
            ((APAdRewardVideo) adObject).presentWithViewContainer(this);
        } else {
            appendLog("not ready");
        }
        // Show is enabled again whether or not the video was ready, so the user can retry once it
        // is.
        enableShowButton();
    }

    private void showAd() {
        // Show is disabled and Load enabled first, so a new load is always possible after a show;
        // some branches below re-enable Show.
        disableShowButton();
        enableLoadButton();
        switch (adInfo.adType) {
            case "interstitial":
                ((APAdInterstitial) adObject).presentWithActivity(this);
                break;
            case "incentivized":
                // isReady is checked first so a video that has not finished loading is reported in
                // the log instead of presented.
                if (((APAdRewardVideo) adObject).isReady()) {
                    ((APAdRewardVideo) adObject).presentWithViewContainer(this);
                } else {
                    appendLog("not ready");
                }
                enableShowButton();
                break;
            case "native":
                // Builds a vertical layout holding either the video view or the title,
                // description, icon and screenshot, wraps it in the SDK container, binds it, and
                // adds it to bannerContainer.
                APAdNativeAdContainer nativeAdContainer = new APAdNativeAdContainer(this);
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // Decides the layout: a non-null video view replaces all the static fields.
                nativeVideoView = ((APAdNative) adObject).getAPAdVideo();
                if (nativeVideoView != null) {
                    showVideoController();
                    nativeVideoView.setApAdNativeVideoViewListener(new APAdNativeVideoListener());
                    linearLayout.addView(nativeVideoView);
                } else {
                    ImageView screenshotImgView = new ImageView(this);
                    // LayoutParams sizes are in pixels, so the screenshot is 300 by 300 px
                    // regardless of screen density.
                    screenshotImgView.setLayoutParams(new LinearLayout.LayoutParams(300, 300));
                    // Each image is fetched only when its URL is non-null; otherwise the ImageView
                    // stays empty but is still added.
                    if (((APAdNative) adObject).getAPAdScreenshotUrl() != null) {
                        ImageLoader.loadImage(((APAdNative) adObject).getAPAdScreenshotUrl(), new ScreenshotImageCallback(screenshotImgView));
                    }
                    ImageView iconImgView = new ImageView(this);
                    // The icon is 150 by 150 px, half the screenshot's size on each side.
                    iconImgView.setLayoutParams(new LinearLayout.LayoutParams(150, 150));
                    if (((APAdNative) adObject).getAPAdIconUrl() != null) {
                        ImageLoader.loadImage(((APAdNative) adObject).getAPAdIconUrl(), new IconImageCallback(iconImgView));
                    }
                    TextView titleTxt = new TextView(this);
                    titleTxt.setText(((APAdNative) adObject).getAPAdTitle());
                    TextView descTxt = new TextView(this);
                    descTxt.setText(((APAdNative) adObject).getAPAdDescription());
                    linearLayout.addView(titleTxt);
                    linearLayout.addView(descTxt);
                    linearLayout.addView(iconImgView);
                    linearLayout.addView(screenshotImgView);
                }
                // The list passed to bindAdToView holds only the wrapper layout, not its children
                // one by one.
                List<View> views = new ArrayList<>();
                views.add(linearLayout);
                nativeAdContainer.addView(linearLayout);
                ((APAdNative) adObject).bindAdToView(nativeAdContainer, views);
                // Native ads reuse bannerContainer, so reloadAd's removeAllViews on that container
                // also clears them.
                bannerContainer.addView(nativeAdContainer);
                break;
            case "banner":
                // A banner has no separate present step, so both buttons are turned off here.
                disableLoadButton();
                disableShowButton();
                break;
        }
    }

    /**
     * Static so it holds no reference to the activity, only its target ImageView; a failed load
     * leaves the view blank.
     */
    private static class IconImageCallback implements ImageLoader.ImageLoadCallback {

        private final ImageView iconImgView;

        IconImageCallback(ImageView iconImgView) {
            this.iconImgView = iconImgView;
        }

        @Override
        public void onSuccess(Bitmap result) {
            iconImgView.setImageBitmap(result);
        }

        @Override
        public void onFail() {
        }
    }

    /**
     * Same pattern as IconImageCallback, for the larger screenshot view.
     */
    private static class ScreenshotImageCallback implements ImageLoader.ImageLoadCallback {

        private final ImageView screenshotImgView;

        ScreenshotImageCallback(ImageView screenshotImgView) {
            this.screenshotImgView = screenshotImgView;
        }

        @Override
        public void onSuccess(Bitmap result) {
            screenshotImgView.setImageBitmap(result);
        }

        @Override
        public void onFail() {
        }
    }

    /**
     * SDK callbacks may arrive on other threads, so the TextView update is posted to the UI
     * thread; each call rebuilds the whole text with the new line appended.
     */
    final void appendLog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.setText(logView.getText().toString() + msg + "\n");
            }
        });
    }

    // Reads the name of the chosen ad source from the ad object's superclass via reflection
    private String getChosenAdName() {
        // Returns an empty string when no ad has been loaded yet.
        if (adObject == null) return "";
        try {
            // Looks only at the class one level above the ad's runtime class; a field declared on
            // the class itself or higher up throws NoSuchFieldException, which the catch below
            // turns into an empty string.
            Field adField = adObject.getClass().getSuperclass().getDeclaredField("chosedAdName");
            // Needed to read the field when it is not public.
            adField.setAccessible(true);
            // A value that is not a String throws ClassCastException, which is also caught and
            // yields an empty string.
            return (String) adField.get(adObject);
        } catch (Exception e) {
            LogUtils.w(TAG, e.toString());
            CoreUtils.handleExceptions(e);
        }
        return "";
    }

    /**
     * These four helpers are the only places the buttons' enabled state changes; the listener
     * callbacks call them to control when Load and Show can be pressed.
     */
    final void disableShowButton() {
        showBtn.setEnabled(false);
    }

    final void enableShowButton() {
        showBtn.setEnabled(true);
    }

    final void disableLoadButton() {
        loadBtn.setEnabled(false);
    }

    final void enableLoadButton() {
        loadBtn.setEnabled(true);
    }

    /**
     * Entry point for other screens; DebugAdInfo is stored with putExtra as a Serializable and
     * read back in loadIntentData.
     */
    public static void start(Activity activity, APADDebugActivity.DebugAdInfo adInfo) {
        Intent intent = new Intent(activity, APADDebugRunActivity.class);
        intent.putExtra(EXTRA_DATA, adInfo);
        activity.startActivity(intent);
    }

    private void reloadAd() {
        // The old banner is destroyed before the loader overwrites adObject, after which the old
        // reference would no longer be held here.
        if (adObject instanceof APAdBannerView) {
            ((APAdBannerView) adObject).destroy();
        }
        splashContainer.removeAllViews();
        bannerContainer.removeAllViews();
        hideVideoController();
        // Both buttons stay off while loading; each listener's load-fail and success callbacks
        // decide which one comes back on.
        disableLoadButton();
        disableShowButton();

        appendLog("start load : " + adInfo.adId);
        // An adType matching no case starts no load, so both buttons remain disabled.
        switch (adInfo.adType) {
            case "splash":
                loadSplash();
                break;
            case "interstitial":
                loadInterstitial();
                break;
            case "banner":
                loadBanner();
                break;
            case "incentivized":
                loadRewardVideo();
                break;
            case "native":
                loadNative();
                break;
        }
    }

    private void loadNative() {
        APAdNative adNativeAd = new APAdNative(adInfo.adId, new NativeAdListener());
        adNativeAd.load();
        // adObject is set after load() is called; if the SDK reported success before load()
        // returned, adObject would still hold the previous ad until this line.
        adObject = adNativeAd;
    }

    private void loadRewardVideo() {
        APAdRewardVideo adRewardVideo = new APAdRewardVideo(adInfo.adId, new RewardVideoAdListener());
        adRewardVideo.load();
        adObject = adRewardVideo;
        // Repeats the disable that reloadAd already did before calling this loader.
        disableLoadButton();
    }

    private void loadSplash() {
        APAdSplash adSplash = new APAdSplash(adInfo.adId, new SplashAdListener());
        // Loads and displays in one call inside splashContainer, which is why splash has no show
        // step.
        adSplash.loadAndPresentWithViewContainer(splashContainer);
        adObject = adSplash;
    }

    private void loadBanner() {
        APAdBannerView bannerView = new APAdBannerView(adInfo.adId, APAdBannerSize.APAdBannerSize728x90, new BannerAdListener());
        // The accepted image size of 380 by 90 differs from the 728 by 90 size constant; the
        // refresh value 20 is passed to the SDK as given.
        bannerView.setImageAcceptedSize(380, 90);
        bannerView.setRefreshTimer(20);
        bannerView.load();
        // The banner view is attached before the load completes, so it appears in the container as
        // soon as the SDK fills it.
        bannerContainer.addView(bannerView);
        adObject = bannerView;
    }

    private void loadInterstitial() {
        APAdInterstitial adInterstitial = new APAdInterstitial(adInfo.adId, new InterstitialAdListener());
        adInterstitial.load();
        adObject = adInterstitial;
    }

    /**
     * Re-enables Load on load failure, present success, present failure and dismiss; Show is never
     * enabled because it is hidden for splash.
     */
    private class SplashAdListener implements APAdSplashListener {

        @Override
        public void onAPAdSplashLoadSuccess(APAdSplash adSplash) {
            appendLog("load success");
        }

        @Override
        public void onAPAdSplashLoadFail(APAdSplash adSplash, APAdError error) {
            appendLog("load failed, reason: " + error.getCode() + "," + error.getMsg());
            enableLoadButton();
        }

        @Override
        public void onAPAdSplashRenderSuccess(APAdSplash adSplash) {
            appendLog("render success");
        }

        @Override
        public void onAPAdSplashPresentSuccess(APAdSplash adSplash) {
            appendLog("ad present success");
            enableLoadButton();
        }

        @Override
        public void onAPAdSplashPresentTimeLeft(long timeLeft) {
            appendLog("ad tick : " + timeLeft);
        }

        @Override
        public void onAPAdSplashPresentFail(APAdSplash adSplash, APAdError error) {
            appendLog("ad present failed, reason: " + error.getCode() + "," + error.getMsg());
            // Clears the splash container so a failed present leaves no partial view behind.
            splashContainer.removeAllViews();
            enableLoadButton();
        }

        @Override
        public void onAPAdSplashClick(APAdSplash adSplash) {
            appendLog("ad clicked.");
        }

        @Override
        public void onAPAdSplashDismiss(APAdSplash adSplash) {
            appendLog("ad dismiss.");
            // The dismissed splash's views are removed before the next load can place new ones.
            splashContainer.removeAllViews();
            enableLoadButton();
        }

        @Override
        public void onAPAdSplashApplicationWillEnterBackground(APAdSplash adSplash) {
            appendLog("application will enter background.");
        }

        @Override
        public void onAPAdSplashDidPresentLanding(APAdSplash adSplash) {
            appendLog("open landing page.");
        }

        @Override
        public void onAPAdSplashDidDismissLanding(APAdSplash adSplash) {
            appendLog("dismiss landing page.");
        }

        @Override
        public void onAPAdSplashDidAssembleViewFail(APAdSplash adSplash, APAdError error) {
            appendLog("assemble view failed, reason: " + error.getCode() + "," + error.getMsg());
        }
    }

    /**
     * Load is re-enabled only on load failure, so after a successful banner load the Load button
     * stays disabled.
     */
    private class BannerAdListener implements APAdBannerViewListener {

        @Override
        public void onAPAdBannerViewLoadSuccess(APAdBannerView adBannerView) {
            appendLog("load success.");
        }

        @Override
        public void onAPAdBannerViewClick(APAdBannerView adBannerView) {
            appendLog("click: " + adInfo.adId);
        }

        @Override
        public void onAPAdBannerViewPresentSuccess(APAdBannerView adBannerView) {
            appendLog("present success.");
        }

        @Override
        public void onAPAdBannerViewLoadFail(APAdBannerView adBannerView, APAdError error) {
            appendLog("load fail, reason: " + error.getCode() + "," + error.getMsg());
            enableLoadButton();
        }
    }

    /**
     * Show comes on only after a successful load; Load comes back after a load or present failure,
     * and showAd also re-enables it.
     */
    private class InterstitialAdListener implements APAdInterstitialListener {

        @Override
        public void onApAdInterstitialLoadSuccess(APAdInterstitial adInterstitial) {
            enableShowButton();
            appendLog("ad load success");
        }

        @Override
        public void onApAdInterstitialLoadFail(APAdInterstitial adInterstitial, APAdError error) {
            enableLoadButton();
            appendLog("ad load failed, reason: " + error.getCode() + "," + error.getMsg());
        }

        @Override
        public void onApAdInterstitialPresentSuccess(APAdInterstitial adInterstitial) {
            appendLog("ad present success.");
        }

        @Override
        public void onApAdInterstitialPresentFail(APAdInterstitial adInterstitial, APAdError error) {
            enableLoadButton();
            appendLog("ad present failed, reason: " + error.getCode() + "," + error.getMsg());
        }

        @Override
        public void onApAdInterstitialClick(APAdInterstitial adInterstitial) {
            appendLog("ad clicked.");
        }

        @Override
        public void onAPAdInterstitialDismiss(APAdInterstitial adInterstitial) {
            appendLog("ad dismiss.");
        }

        @Override
        public void onApAdInterstitialApplicationWillEnterBackground(APAdInterstitial adInterstitial) {
            appendLog("Application Will Enter Background.");
        }

        @Override
        public void onApAdInterstitialDidPresentLanding(APAdInterstitial adInterstitial) {
            appendLog("open landing page.");
        }

        @Override
        public void onApAdInterstitialDidDismissLanding(APAdInterstitial adInterstitial) {
            appendLog("dismiss landing page.");
        }
    }

    /**
     * Show is enabled on load success and disabled again on dismiss, so each present needs a fresh
     * load.
     */
    private class RewardVideoAdListener implements APAdRewardVideoListener {

        @Override
        public void onAPAdRewardVideoLoadSuccess(APAdRewardVideo adRewardVideo) {
            appendLog("load success");
            enableShowButton();
        }

        @Override
        public void onAPAdRewardVideoLoadFail(APAdRewardVideo adRewardVideo, APAdError error) {
            appendLog("load failed, reason: " + error.getCode() + "," + error.getMsg());
            enableLoadButton();
        }

        @Override
        public void onAPAdRewardVideoPresentSuccess(APAdRewardVideo adRewardVideo) {
            appendLog("ad present .");
            // Load is re-enabled as soon as the video is presented, allowing the next load without
            // waiting for dismiss.
            enableLoadButton();
        }

        @Override
        public void onAPAdRewardVideoPresentFail(APAdRewardVideo adRewardVideo, APAdError error) {
            appendLog("present failed, reason: " + error.getCode() + "," + error.getMsg());
            enableLoadButton();
        }

        @Override
        public void onAPAdRewardVideoClick(APAdRewardVideo adRewardVideo) {
            appendLog("ad clicked.");
        }

        @Override
        public void onAPAdRewardVideoDismiss(APAdRewardVideo adRewardVideo) {
            appendLog("ad dismiss.");
            disableShowButton();
        }

        @Override
        public void onAPAdRewardVideoDidPlayComplete(APAdRewardVideo adRewardVideo) {
            appendLog("video play complete ");
        }
    }

    /**
     * Show is enabled on a successful load; Load comes back only on load failure, and showAd
     * itself re-enables it.
     */
    private class NativeAdListener implements APAdNativeListener {

        @Override
        public void onAPAdNativePresentSuccess(APAdNative ad) {
            appendLog("ad present success.");
        }

        @Override
        public void onApAdNativeApplicationWillEnterBackground(APAdNative ad) {
            appendLog("application will enter background.");
        }

        @Override
        public void onApAdNativeDidLoadSuccess(APAdNative ad) {
            appendLog("ad load success");
            enableShowButton();
        }

        @Override
        public void onApAdNativeDidLoadFail(APAdNative ad, APAdError error) {
            appendLog("ad load fail, reason: " + error.getCode() + "," + error.getMsg());
            enableLoadButton();
        }

        @Override
        public void onApAdNativeDidClick(APAdNative ad) {
            appendLog("ad clicked.");
        }

        @Override
        public void onApAdNativeDidPresentLanding(APAdNative ad) {
            appendLog("open landing page.");
        }

        @Override
        public void onApAdNativeDidDismissLanding(APAdNative ad) {
            appendLog("dismiss landing page.");
        }
    }
}
