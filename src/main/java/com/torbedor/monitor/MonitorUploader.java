/*
 * Uploads recent log files from one directory to a server. startUpload lists readable, non-empty
 * files whose names end with the upload tag and sorts them by their numeric name prefix. It keeps
 * the newest ones within the file-count and byte limits set by readOptions, then packs them into a
 * temporary zip or copies one file. Optionally it AES-encrypts that file with a fresh key, and
 * upload then posts it and reads the JSON reply. The listener brackets each run, and the temporary
 * files are deleted afterwards.
 */
package com.torbedor.monitor;

import android.os.Bundle;
import android.text.TextUtils;

import com.idejian.LangYRead.net.HttpUploader;
import com.idejian.LangYRead.net.LogSuffix;
import com.idejian.LangYRead.report.ErrorReporter;
import com.torbedor.iReader.Platform.UrlChecker;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.AesUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.ReportUrl;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * 监测数据上传
 */
public class MonitorUploader {
    public static final String TAG = "MonitorUploader";
    protected static final String CHARSET_UTF8 = "utf-8";

    /**
     * Bundle keys read by readOptions; a missing boolean key reads as false.
     */
    public static final String KEY_ENCRYPT = "encrypt";
    public static final String KEY_COMPRESS = "compress";
    public static final String KEY_META_DATA = "metaData";
    public static final String KEY_MAX_FILES = "maxFiles";
    public static final String KEY_MAX_SIZE = "maxSize";

    /**
     * Entry names inside the archive built by compressFiles; MetaData is added only when mMetaData
     * is non-empty.
     */
    protected static final String ZIP_ENTRY_META_DATA = "MetaData";
    protected static final String ZIP_ENTRY_LOG_DATA = "LogData";

    /**
     * The plain archive goes to the internal cache dir and the encrypted one to the cache dir;
     * startUpload deletes both paths in its finally block after each run.
     */
    public static final String TEMP_ZIP_NAME = "mtmp.zip";
    public static final String ENCRYPTED_ZIP_NAME = "menc.zip";

    public static final int DEFAULT_MAX_FILES = 2;

    /**
     * RSA public key that upload uses to encrypt the per-run AES key before sending it in the
     * request body.
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoGH8Tu/s3vsV6EIcMwHjRP3ZcOoeWW+B+Sd+dM6ekcKTDfTZD2bCH+QtorYUHL7nDYgWluapPPeol7RClS/GYOaIc5iSusOZgu2CxILE5UijsUw5jjxeXDI5UbACbUNFIMrBn76Q15ycyK5IByhuo/eYXWZc1IXGQCQttzEblZwIDAQAB";

    /**
     * startUpload calls onUploadStart first and onUploadFinished from its finally block. Finished
     * therefore fires on every early return too, with success false.
     */
    public interface UploadListener {
        void onUploadStart(MonitorUploader uploader);
        void onUploadFinished(MonitorUploader uploader, boolean success);
    }

    protected String mMetaData;
    protected boolean mEncrypt;
    protected boolean mCompress;

    protected String mUploadUrl;
    protected String mFileSuffix;
    protected String mLogPath;
    protected String mUploadTag;
    protected int mMaxFiles;
    /**
     * Cap in bytes on the summed size of the files sent; 0 (the readOptions default) means no cap.
     */
    protected int mMaxSize;

    protected UploadListener mListener;

    /**
     * With the custom-URL suffix the caller's URL is used as is. Otherwise a report URL is built
     * from the account user name and the current time, fixed once here for every later upload by
     * this instance. Throws when the log path, suffix or resulting URL is empty; the upload tag is
     * not checked.
     */
    public MonitorUploader(String logPath, String uploadTag, String uploadUrl, String fileSuffix) {
        this.mLogPath = logPath;
        this.mFileSuffix = fileSuffix;
        this.mUploadTag = uploadTag;
        if (LogSuffix.CUSTOM_URL.equalsIgnoreCase(fileSuffix)) {
            mUploadUrl = uploadUrl;
        } else {
            mUploadUrl = ReportUrl.getBaseUrl() + "log_agent/pflog?user_id="
                    + Account.getInstance().getUserName()
                    + "&ts=" + System.currentTimeMillis();
        }

        if (TextUtils.isEmpty(mLogPath) || TextUtils.isEmpty(mFileSuffix) || TextUtils.isEmpty(mUploadUrl)) {
            throw new IllegalArgumentException("MonitorUpload <init>");
        }
    }

    /**
     * All files are written back to back into the single LogData entry, so the server receives
     * them as one concatenated stream. Any exception yields false and may leave a partial file,
     * which startUpload's finally block deletes.
     */
    private boolean compressFiles(List<File> files, String newPath) {
        BufferedInputStream input = null;
        ZipOutputStream zos = null;
        try {
            int _8K = 4096;
            byte[] buffer = new byte[_8K];
            zos = new ZipOutputStream(new FileOutputStream(newPath));
            zos.putNextEntry(new ZipEntry(ZIP_ENTRY_LOG_DATA));
            for (File file : files) {
                LOG.E("LOG", "Write File:" + file.getAbsolutePath());
                input = new BufferedInputStream(new FileInputStream(file), _8K);
                int read;
                while ((read = input.read(buffer)) != -1) {
                    zos.write(buffer, 0, read);
                }
                zos.flush();
                FILE.close(input);
            }

            if (!TextUtils.isEmpty(mMetaData)) {
                zos.putNextEntry(new ZipEntry(ZIP_ENTRY_META_DATA));
                zos.write(mMetaData.getBytes(CHARSET_UTF8));
                zos.flush();
            }
            // This closes whichever entry was opened last; closing zos in finally then writes the
            // archive directory.
            zos.closeEntry();
            return true;

        } catch (Exception e) {
        } finally {
            FILE.close(zos);
            FILE.close(input);
        }
        return false;
    }

    /**
     * Reads the whole zip into memory, checks it is non-empty and that the URL passes UrlChecker,
     * then posts it. Every failure is sent to ErrorReporter and returns false; only a reply whose
     * JSON code is 0 counts as success.
     */
    private boolean upload(String zipPath, String aesKey) {
        String url = mUploadUrl;
        String suffix = mFileSuffix;
        byte[] data = new byte[4096];
        int len;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        boolean isSuccess = false;
        try {
            File zFile = new File(zipPath);
            if (!zFile.exists()) {
                ErrorReporter.getInstance().reportError(mUploadUrl, new NullPointerException("zip file no exists"), 0);
                return false;
            }

            bos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(new FileInputStream(zFile));
            while ((len = bis.read(data, 0, data.length)) > 0) {
                bos.write(data, 0, len);
            }

            if (bos.size() <= 0) {
                LOG.E(TAG, "Upload empty data!");
                ErrorReporter.getInstance().reportError(mUploadUrl, new IllegalArgumentException("Upload empty data!"), 0);
                return false;
            }

            if (UrlChecker.isInvalid(url)) {
                LOG.E(TAG, "Upload url error!");
                ErrorReporter.getInstance().reportError(mUploadUrl, new IllegalArgumentException("Upload url error!"), 0);
                return false;
            }

            HttpUploader helper = new HttpUploader();
            // With a key, the body becomes: encoded length of a JSON header, the header holding
            // the RSA-encrypted AES key, encoded length of the zip, then the zip bytes. The URL
            // also gains encrypt_method=1.
            if (!TextUtils.isEmpty(aesKey)) {
                url += "&encrypt_method=1";
                String encryptKey = null;
                LOG.log2File(url);
                encryptKey = RsaUtil.encrypt(aesKey, PUBLIC_KEY);
                LOG.d("aes2 doUpload encryptKey: " + encryptKey);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AesKey", encryptKey);
                jsonObject.put("encrypt_method", "1");
                byte[] jsBytes = jsonObject.toString().getBytes();


                byte[] head = HttpUploader.intToBytes(jsBytes.length);


                byte[] zip = bos.toByteArray();
                byte[] tail = HttpUploader.intToBytes(zip.length);

                // The zip bytes are already copied into zip, so the same buffer can be reset and
                // refilled with the framed body.
                bos.reset();
                bos.write(head);
                bos.write(jsBytes);
                bos.write(tail);
                bos.write(zip);
            }

            String response = helper.post(suffix, url, bos.toByteArray());
            LOG.E(TAG, "RESPONSE:" + response);
            isSuccess = isSuccessResponse(response);

        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(mUploadUrl, e, 0);
            e.printStackTrace();
        } finally {
            Util.close(bis);
            Util.close(bos);
        }
        return isSuccess;
    }

    /**
     * Expects a JSON object with an integer "code"; an empty reply, bad JSON or a missing code all
     * mean failure.
     */
    private boolean isSuccessResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.getInt("code");
            return code == 0;
        } catch (Exception e) {
        }
        return false;
    }

    private boolean encryptFile(String zipPath, String newZipPath, String encryptKey) throws Exception {
        return AesUtil.encryptFile(encryptKey, zipPath, newZipPath);
    }

    /**
     * Returns null when the directory is missing. Otherwise the list is filled inside the filter
     * as a side effect, so the array from listFiles goes unused; empty and unreadable files are
     * left out.
     */
    protected List<File> listLogFiles() {
        final List<File> files = null;
        File file = new File(mLogPath);
        if (file.exists()) {
            final List<File> logFiles = new ArrayList<File>();
            file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file == null) {
                        return false;
                    }
                    if (file.length() <= 0) {
                        return false;
                    }
                    if (file.getName().endsWith(mUploadTag) && file.canRead()) {
                        logFiles.add(file);
                        return true;
                    }
                    return false;
                }
            });
            return logFiles;
        }

        return files;
    }

    /**
     * Must run before startUpload. Without it mMaxFiles stays 0, no file is selected, and the run
     * reports an error and stops.
     */
    public void readOptions(Bundle options) {
        mCompress = options.getBoolean(KEY_COMPRESS);
        mEncrypt = options.getBoolean(KEY_ENCRYPT);
        mMetaData = options.getString(KEY_META_DATA);
        mMaxFiles = options.getInt(KEY_MAX_FILES, DEFAULT_MAX_FILES);
        mMaxSize = options.getInt(KEY_MAX_SIZE, 0);
    }

    /**
     * Runs entirely on the calling thread, including file I/O and the network post.
     */
    public void startUpload() {
        boolean isSuccess = false;
        String zipPath = null;
        String newZipPath = null;
        boolean haveMaxUploadSize = mMaxSize != 0;
        String tempPath = PATH.getCacheDirInternal() + TEMP_ZIP_NAME;
        newZipPath = PATH.getCacheDir() + ENCRYPTED_ZIP_NAME;
        LOG.E("LOG", "MonitorLogPath:" + mLogPath);
        LOG.E("LOG", "MonitorLogUploadUrl:" + mUploadUrl);
        LOG.E("LOG", "MonitorLogMaxSize:" + mMaxSize);
        LOG.E("LOG", "MonitorLogCompress:" + mCompress);
        LOG.E("LOG", "MonitorLogEncrypt:" + mEncrypt);
        try {
            if (mListener != null) {
                mListener.onUploadStart(this);
            }
            List<File> files = listLogFiles();
            if (files == null || files.isEmpty()) {
                LOG.E("LOG", "No file to upload");

                ErrorReporter.getInstance().reportError(mUploadUrl, new NullPointerException("No file to upload"), 0);
                return;
            }

            // 按文件名中的数字升序排列 (the name without the upload tag that ends it)
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // The upload tag is cut off the end of the name and the rest parsed as an
                    // integer. For example, with tag ".log", "3.log" and "12.log" give 3 and 12,
                    // so "3.log" sorts first and the newest files end up last.
                    int o1_int = 0;
                    int o2_int;
                    try {
                        o1_int = Integer.parseInt(file1.getName().substring(0, file1.getName().length() - mUploadTag.length()));
                        o2_int = Integer.parseInt(file2.getName().substring(0, file2.getName().length() - mUploadTag.length()));
                    } catch (Exception e) {
                        o2_int = 0;
                    }
                    return file1.equals(file2) ? 0 : o1_int - o2_int;
                }
            });

            // 收集我们要上传的日志文件
            List<File> sizeableFiles;
            int size = files.size();
            // Takes the last max files of the sorted list. For example, 5 files with mMaxFiles 2
            // keep indices 3 and 4.
            int max = mMaxFiles > size ? size : mMaxFiles;
            sizeableFiles = files.subList(files.size() - max, files.size());
            if (sizeableFiles.isEmpty()) {
                ErrorReporter.getInstance().reportError(mUploadUrl, new NullPointerException("sizeableFiles.isEmpty()"), 0);
                return;
            }

            // 需要检测上传文件的总大小
            int numFiles = 0;
            // Sizes are summed from the newest file backwards until the cap is passed. For
            // example, with a cap of 1000 and newest files of 600 and 500 bytes, the total reaches
            // 1100 at the second file, so numFiles stays 1.
            int totalSize = 0;

            int filesSize = sizeableFiles.size();
            // 从最新的日志文件开始累计大小
            for (int i = sizeableFiles.size() - 1; i >= 0; i--) {
                File file = sizeableFiles.get(i);
                totalSize += file.length();
                if (haveMaxUploadSize && totalSize > mMaxSize) {
                    break;
                }
                numFiles++;
            } // for

            // Zero means the newest file alone is larger than mMaxSize.
            if (numFiles == 0) {
                LOG.E("LOG", "file is too large for upload");
                ErrorReporter.getInstance().reportError(mUploadUrl, new IllegalArgumentException("file is too large for upload"), 0);
                return;
            }

            // Keeps the numFiles newest entries, the tail of the list.
            sizeableFiles = sizeableFiles.subList(filesSize - numFiles, filesSize);

            // 压缩或者直接拷贝到压缩文件夹都设置成压缩包吧
            String zip = tempPath;
            if (mCompress) {
                if (!compressFiles(sizeableFiles, zip)) {
                    LOG.E("LOG", "file compress fail for upload");
                    ErrorReporter.getInstance().reportError(mUploadUrl, new IllegalArgumentException("file compress fail for upload"), 0);
                    return;
                }
            } else {
                if (sizeableFiles.size() > 0) {
                    // Without compression only the first selected file, the oldest of those kept,
                    // is copied raw under the zip name.
                    FILE.copyFileUsingFileChannels(sizeableFiles.get(0).getAbsolutePath(), zip);
                }
            }

            // 有加密的话 进行加密
            if (mEncrypt) {
                // A new AES key is made for each run and reaches the server only in RSA-encrypted
                // form inside the request body.
                String encryptKey = AesUtil.generateKey();
                // Set first, so finally deletes a partly written copy too.
                zipPath = newZipPath;
                if (!encryptFile(zip, newZipPath, encryptKey)) {
                    LOG.E("LOG", "file encrypt fail for upload");
                    ErrorReporter.getInstance().reportError(mUploadUrl,
                            new IllegalArgumentException("file encrypt fail for upload"), 0);
                    return;
                }

                isSuccess = upload(zipPath, encryptKey);

            } else {
                // zipPath is set before the upload so the finally block deletes the file that was
                // sent.
                zipPath = zip;
                isSuccess = upload(zipPath, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().reportError(mUploadUrl, e, 0);
        } finally {
            // The temp archive is always deleted. zipPath is still null if the run stopped before
            // encryption or upload.
            FILE.delete(tempPath);
            FILE.delete(zipPath);
            if (mListener != null) {
                mListener.onUploadFinished(this, isSuccess);
            }
        }
    }

    public void setListener(UploadListener listener) {
        mListener = listener;
    }

    /**
     * Returns the URL fixed by the constructor, including its timestamp when it was built there.
     */
    public String getUploadUrl() {
        return mUploadUrl;
    }
}
