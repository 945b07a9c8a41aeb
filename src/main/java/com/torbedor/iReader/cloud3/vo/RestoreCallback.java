package com.torbedor.iReader.cloud3.vo;

import java.util.ArrayList;

/** The answer of a reading-position fetch. */
public interface RestoreCallback {
    void onError(int errCode);

    void onFinish(ArrayList restores);
}
