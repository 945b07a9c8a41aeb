/*
 * Describes one paint of a cartoon as an item the batch download code can handle through
 * DownloadData. initPaintStatus must run before isCanDownload means anything. It clears the URL
 * and progress, then fills the URL from PaintDownloadManager only when the paint file is missing
 * locally. Download state lives in mStatus: null means the paint still needs downloading, and
 * DownloadStatus.FINISH means it is done.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.cartoon.download.PaintDownloadManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.io.Serializable;

public class CartoonPaint extends DownloadData<CartoonPaint> implements Serializable {

    public boolean isBuy;
    public boolean isFree;
    public String mCartoonId;
    public String mCartoonName;
    public String mPaintName;
    public boolean isSelected;
    public int          mPaintId;
    public DownloadStatus mStatus;
    public int           mPaintSize;
    public String        mHeadURL;// 下载地址
    public double        mProgress;
    public static final int PAINT_STATUS_HAVA        = 1;   //图片本地存在
    public static final int PAINT_STATUS_DOWNLOAD    = 2;

    public CartoonPaint(String cartoonId, int paintId, String paintName, int size) {

        mPaintId = paintId;
        mCartoonId = cartoonId;
        mPaintName = paintName;
        mPaintSize = size;
    }

    /**
     * Returns true when the paint file already exists. In that case mHeadURL stays empty, so
     * isCanDownload returns false for a paint that is already present locally.
     */
    public boolean initPaintStatus() {
        mHeadURL = "";
        mProgress = 0;
        boolean paintExists = FILE.isExist(PATH.getPaintPath(mCartoonId, String.valueOf(mPaintId)));
        if (!paintExists) {
            mHeadURL = PaintDownloadManager.getInstance().getPaintUrl(mCartoonId, mPaintId);
        }
        return paintExists;
    }

    public boolean isCanDownload() {
        return !StringUtils.isEmpty(mHeadURL);
    }

    @Override
    public boolean isAsset() {
        // A paint counts as owned when it is free or bought. setAsset only changes the bought
        // flag, so a free paint stays owned even after setAsset(false).
        return isFree || isBuy;
    }

    @Override
    public void setAsset(boolean isOwnBook) {
        isBuy = isOwnBook;
    }

    @Override
    public String getBookId() {
        return mCartoonId;
    }

    @Override
    public String getBookName() {
        return mCartoonName;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getChapterId() {
        return mPaintId;
    }

    @Override
    public String getChapterName() {
        return mPaintName;
    }

    @Override
    public String getFileSize() {
        return String.valueOf(mPaintSize);
    }

    @Override
    public void setNeedsDownload() {
        mStatus = null;
    }

    @Override
    public void setDownloaded() {
        mStatus = DownloadStatus.FINISH;
    }

    public boolean isDownloaded() {
        return mStatus != null && mStatus.equals(DownloadStatus.FINISH);
    }

    /**
     * Matches on paint id alone, without comparing cartoon ids.
     */
    @Override
    public boolean checkEquals(CartoonPaint target) {
        return target != null && mPaintId == target.mPaintId;
    }

    @Override
    public boolean checkEquals(String targetBookId, int targetId) {
        return !StringUtils.isEmpty(targetBookId) && mCartoonId.equals(targetBookId) && targetId == mPaintId;
    }

    /**
     * The numeric cartoon id is compared as text, so a targetBookId of 42 matches an mCartoonId of
     * "42" but not "042".
     */
    @Override
    public boolean checkEquals(int targetBookId, int targetId) {
        return mCartoonId.equals(String.valueOf(targetBookId)) && targetId == mPaintId;
    }
}
