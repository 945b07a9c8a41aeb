package com.torbedor.iReader.read.TtsNew.bean;

/** The listening config of the server: coins got today and the time listened today (ms). */
public class SoundConfigBean {
    public int todayCoin;
    public long ttsTime;

    public int getTodayCoin() {
        return todayCoin;
    }

    public long getTtsTime() {
        return ttsTime;
    }
}
