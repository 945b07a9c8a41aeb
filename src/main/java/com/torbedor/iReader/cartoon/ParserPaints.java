/*
 * Holds one cartoon's metadata together with its list of CartoonPaint entries, and reports
 * download progress over that list. Adding, reading, marking and summing all synchronize on the
 * list itself, so these methods can be called from different threads. Equality checks go by
 * cartoon id only, and ordering goes by timeStamp, newest first.
 */
package com.torbedor.iReader.cartoon;

import android.support.annotation.NonNull;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.voice.down.DownloadStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 漫画章节信息类，作为控制器类管理 List<CartoonPaint> mList
 */
public class ParserPaints extends DownloadData<ParserPaints> implements Serializable, Comparable<ParserPaints> {

    int    mVersion;
    public String mCartoonId;
    public int    count;
    public String mCartoonName;
    public String mCartoonAuthor;
    String mCartoonStatus;
    int    mCartoonTotalPaint;
    private final List<CartoonPaint> mList = new ArrayList<CartoonPaint>();

    public long storageSpace;

    public long timeStamp;

    protected ParserPaints() {
    }

    protected void add(CartoonPaint paint) {
        synchronized (mList) {
            mList.add(paint);
        }
    }

    protected void add(int index, List<CartoonPaint> list) {
        synchronized (mList) {
            mList.addAll(index, list);
        }
    }

    /**
     * Returns the backing list rather than a copy, so changes made by the caller show up in this
     * object. The lock is released as soon as the reference is returned.
     */
    public List<CartoonPaint> getPaints() {
        synchronized (mList) {
            return mList;
        }
    }

    public int getSize() {
        synchronized (mList) {
            return mList.size();
        }

    }

    @Override
    public boolean checkEquals(ParserPaints target) {
        if (!StringUtils.isEmpty(mCartoonId) && target != null && !StringUtils.isEmpty(target.mCartoonId)
            && mCartoonId.equals(target.mCartoonId)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkEquals(String targetBookId, int targetId) {
        // targetId is ignored: any chapter id matches as long as the cartoon id does.
        if (!StringUtils.isEmpty(targetBookId) && targetBookId.equals(mCartoonId)) {
            return true;
        }
        return false;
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

    /**
     * The object describes a cartoon rather than a single paint, so it reports no chapter: id 0
     * and a null name.
     */
    @Override
    public int getChapterId() {
        return 0;
    }

    @Override
    public String getChapterName() {
        return null;
    }

    /**
     * Sorts in descending timeStamp order. Comparing an entry with timeStamp 5 against one with 9
     * returns 1, so the entry with 9 comes first.
     */
    @Override
    public int compareTo(@NonNull ParserPaints another) {
        if (another.timeStamp > this.timeStamp) {
            return 1;
        } else if (another.timeStamp == this.timeStamp) {
            return 0;
        } else {
            return -1;
        }
    }

    public String getCartoonId() {
        return mCartoonId;
    }

    public void setCartoonId(String id) {
        this.mCartoonId = id;
    }

    /**
     * 标记下载成功的章节
     *
     * @param chapterID 章节 id
     */
    public void markAsDownloaded(int chapterID) {
        synchronized (mList) {
            // Stops at the first paint with a matching id, so if two paints share an id, only the
            // first is marked.
            for (CartoonPaint paint : mList) {
                if (paint.getChapterId() == chapterID) {
                    paint.mStatus = DownloadStatus.FINISH;
                    break;
                }
            }
        }
    }

    /**
     * 获取下载成功的章节数
     *
     * @return 已下载的正文章节数
     */
    public int getDownloadedSize() {
        int count = 0;
        synchronized (mList) {
            for (CartoonPaint paint : mList) {
                if (paint.mStatus != null && DownloadStatus.FINISH.equals(paint.mStatus)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 获取下载成功的正文总大小
     */
    public long getDownloadedStorageSpace() {
        // Adds the int paint sizes into a long so that a large total does not overflow. Paints
        // whose status is null or not FINISH are skipped.
        long sum = 0;
        synchronized (mList) {
            for (CartoonPaint paint : mList) {
                if (paint.mStatus != null && DownloadStatus.FINISH.equals(paint.mStatus)) {
                    sum += paint.mPaintSize;
                }
            }
        }
        return sum;
    }
}
