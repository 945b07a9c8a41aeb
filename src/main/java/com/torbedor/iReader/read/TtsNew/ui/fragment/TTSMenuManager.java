/*
 * Builds the player page's three choice dialogs from data it is given, or reads from TTSManager
 * and TTSTimeUtil, and routes each choice back. A chapter or a speed goes to the fragment's
 * presenter; a voice goes to the settings and the manager. It keeps the chosen speed index so the
 * speed dialog opens with it checked, and updates the fragment's speed label whenever that index
 * is set.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.app.AlertDialog;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TTSManager;
import com.torbedor.iReader.read.TtsNew.utils.TTSTimeUtil;

import java.util.ArrayList;
import java.util.List;

/** The player's menus: the catalogue, the speeds and the voices. */
public class TTSMenuManager {

    private final TTSPlayerFragment mFragment;
    /**
     * The checked item of the speed dialog, kept in step with the presenter's live speed index.
     */
    private int mSpeedIndex;

    TTSMenuManager(TTSPlayerFragment fragment) {
        mFragment = fragment;
    }

    public void setSpeedIndex(int index) {
        mSpeedIndex = index;
        mFragment.showSpeed(index);
    }

    void showCatalog(List<ChapterItem> chapters, int current) {
        // An empty or missing chapter list opens no dialog.
        if (chapters == null || chapters.isEmpty()) return;
        String[] names = new String[chapters.size()];
        for (int i = 0; i < names.length; i++) names[i] = chapters.get(i).getName();
        new AlertDialog.Builder(mFragment.getActivity()).setTitle("目录")
                .setSingleChoiceItems(names, current, (d, which) -> {
                    d.dismiss();
                    // The zero-based row index is the chapter index the presenter jumps to.
                    mFragment.getPresenter().onGotoChapter(which);
                }).show();
    }

    void showSpeeds() {
        List speeds = TTSTimeUtil.getSpeedNames();
        String[] names = new String[speeds.size()];
        for (int i = 0; i < names.length; i++) names[i] = String.valueOf(speeds.get(i));
        new AlertDialog.Builder(mFragment.getActivity()).setTitle("语速")
                .setSingleChoiceItems(names, mSpeedIndex, (d, which) -> {
                    d.dismiss();
                    // The presenter changes the speed first; the stored index and the label
                    // follow.
                    mFragment.getPresenter().setTTSSpeed(which);
                    setSpeedIndex(which);
                }).show();
    }

    /** The local voices, then the online ones; a choice becomes the voice of the player and the settings. */
    void showVoices(final TTSManager manager) {
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < manager.getLocalVoiceNames().length; i++) {
            names.add(manager.getLocalVoiceNames()[i]);
            ids.add(manager.getLocalVoiceIds()[i]);
        }
        // Local voices come first, so an index at or above this count is online; e.g. with 3 local
        // and 2 online voices, row 4 gives type 1 and the fifth id.
        final int online = names.size();
        for (int i = 0; i < manager.getOnlineVoiceNames().length; i++) {
            names.add(manager.getOnlineVoiceNames()[i]);
            ids.add(manager.getOnlineVoiceIds()[i]);
        }
        new AlertDialog.Builder(mFragment.getActivity()).setTitle("选择音色")
                .setItems(names.toArray(new String[0]), (d, which) -> {
                    int type = which >= online ? 1 : 0;
                    // The choice is written to the read config and then applied to the running
                    // manager.
                    ConfigMgr.getInstance().getReadConfig().changeTTSVoiceTo(type, ids.get(which), names.get(which));
                    manager.setVoice(type, ids.get(which));
                }).show();
    }
}
