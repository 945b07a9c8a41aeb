package com.torbedor.iReader.ui.activity;

import android.app.Activity;

/**
 * Stands in for the audio club player, a plugin's page that is not in the first commit: the app
 * names this class only to build the player's intent extras; the page itself opens through the
 * router (pluginwebdiff_djbookstore/ClubPlayerFragment), which shows its plain page.
 */
public class ClubPlayerActivity extends Activity {
}
