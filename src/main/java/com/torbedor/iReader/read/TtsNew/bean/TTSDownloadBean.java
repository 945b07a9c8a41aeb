package com.torbedor.iReader.read.TtsNew.bean;

/** The state of the speech plugin's download. */
public class TTSDownloadBean {
    public int status;

    public void setStatus(int status) {
        this.status = status;
    }
}
