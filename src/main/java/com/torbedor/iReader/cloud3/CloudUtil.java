/*
 * Holds the cloud bookshelf's JSON field names and helpers that turn server JSON into CloudBook
 * and CloudBookInfo objects, build and split keys, derive a book's local identity and order synced
 * items. openCloudBookDetail sends a detail request whose reply CloudBookInfoCallback handles. The
 * callback parses the book info and then takes one of two paths: for a serial book it rewrites the
 * book and queues a chapter pack download, and otherwise it opens the existing file or resumes or
 * starts an ebook download. It changes the caller's CloudBook in place and posts every listener
 * call through the given Handler, so the listener runs on that Handler's thread.
 */
package com.torbedor.iReader.cloud3;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.idejian.LangYRead.R;
import com.idejian.LangYRead.download.ChapPackDownloader;
import com.idejian.LangYRead.download.DownloadCallBacks;
import com.idejian.LangYRead.observer.Observable;
import com.idejian.LangYRead.observer.Observer;
import com.idejian.LangYRead.sync.SyncTimeStore;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.cloud3.vo.CloudBookKey;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.core.ebk3.EbkDownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.TextUtil;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;
import com.torbedor.net.HttpTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudUtil {

	public static final int pageSize = 20;

	// JSON字段
	public static final String booksKey = "books";
	public static final String msgKey = "msg";
	public static final String statusKey = "status";
	public static final String signKey = "YOUR_SIGN_KEY";
	public static final String resKey = "res";
	public static final String totalPagesKey = "totalPages";
	public static final String totalKey = "total";

	/**
	 * These string values are the wire field names read from or written to the server JSON;
	 * renaming a constant is harmless, but changing its value changes which field is looked up.
	 */
	public static final String rgtKey = "rgt";
	public static final String updateTimeKey = "updatetime";
	public static final String suffixKey = "suffix";
	public static final String nameKey = "name";
	public static final String downloadUrlKey = "downloadUrl";
	public static final String getDrmAuthKey = "getDrmAuth";
	public static final String bookIdKey = "bookid";
	public static final String versionKey = "Version";
	public static final String authorKey = "author";
	public static final String chapterIdKey = "chapterId";
	public static final String sidKey = "sid";
	public static final String bookCatalogKey = "bookCatalog";
	public static final String genreNameKey = "genreName";
	public static final String ctimeKey = "ctime";
	public static final String orderIdKey = "orderId";
	public static final String lcidKey = "lcid";
	public static final String noteCountKey = "noteCount";
	public static final String noteNumKey = "notenum";
	public static final String positionStartLKey = "positionstartl";
	public static final String positionEndLKey = "positionendl";
	public static final String paragraphIdKey = "paragraphId";
	public static final String paragraphOffsetKey = "paragraphOffset";
	public static final String uniqueCheckKey = "uniquecheck";
	public static final String markStyleKey = "markstyle";

	/**
	 * delList and delListKey both hold "delList", and delItems and delItemsKey both hold
	 * "delItems", so each pair names one field through two constants.
	 */
	public static final String versionListKey = "versionlist";
	public static final String delList = "delList";
	public static final String delItems = "delItems";

	public static final String bookbaseKey = "bookbase";
	public static final String uniqueChecksKey = "uniquecheks";
	public static final String cloudKey = "Cloud";
	public static final String dataKey = "data";
	public static final String bookScaleNotesKey = "bookScaleNotes";
	public static final String booknotesKey = "booknotes";
	public static final String bookmarksKey = "bookmarks";
	
	public static final String bookScaleNotesMd5Key = "bookScaleNotesMd5";
	public static final String usrKey = "usr";
	public static final String genreIdKey = "genreId";
	public static final String remarkKey = "remark";
	public static final String versionIdKey = "versionId";
	public static final String bookScaleNotesVerListKey = "bookScaleNotesVerList";
	
	public static final String booknotesMd5Key = "booknotesmd5";
	public static final String booknotesVerListKey = "booknotesVerList";
	
	public static final String bookmarksMd5Key = "bookmarksmd5";
	public static final String bookmarksVerListKey = "bookmarksVerList";
	public static final String fromTypeKey = "fromType";

	// sub keys
	public static final String noteTypeKey = "type";
	/**
	 * Several constants share one value: noteTypeKey, typeKey, itemTypeKey and resourceTypeKey are
	 * all "type"; uniqueChecksKey and uniqueChecksListKey are "uniquecheks"; chapterIdKey and
	 * chapterRefKey are "chapterId"; totalKey and totalCountKey are "total". Editing one of them
	 * does not change its twins.
	 */
	public static final String notesTypeKey = "notesType";
	public static final String uniqueChecksListKey = "uniquecheks";
	public static final String delItemsKey = "delItems";

	public static final String bookmarksListKey = "bookmarks";
	public static final String markNumKey = "marknum";
	public static final String readPositionKey = "readpostion";
	public static final String readPercentKey = "readpercent";
	public static final String positionStartKey = "positionstart";
	public static final String positionEndKey = "positionend";
	public static final String colorKey = "color";
	public static final String markTimeKey = "marktime";
	public static final String markPositionKey = "markpostion";
	public static final String markPercentKey = "markpercent";

	public static final String chapterKey = "chapter";
	public static final String chapterNameKey = "chaptername";
	public static final String chapterRefKey = "chapterId";
	public static final String markSummaryKey = "marksummary";
	public static final String styleKey = "style";
	public static final String summaryKey = "summary";

	public static final String relEbkIdKey = "relEbkId";
	public static final String isAssetKey = "isAsset";
	public static final String totalCountKey = "total";

	public static final String typeKey = "type";
	public static final String itemTypeKey = "type";
	public static final String deviceNameKey = "deviceName";
	public static final String resourceTypeKey = "type";
	public static final String bookListKey = "bookList";
	public static final String delListKey = "delList";
	public static final String bookTypeKey = "bookType";

	public static final String cloudDiskTypeKey = "cloudDiskType";
	public static final String noteScaleNumKey = "noteScaleNum";
	public static final String cloudTypeKey = "cloudType";

	public static final String md5Algorithm = "MD5";
	public static final String sha1Algorithm = "SHA1";

	/**
	 * In this class only resTypeOne is read, by epubSerialState.
	 */
	public static final int resTypeOne = 1;
	public static final int resTypeTwo = 2;
	public static final int resTypeThree = 3;
	public static final String signSalt = "YOUR_SIGN_SALT";

	/**
	 * Each method is called by CloudBookInfoCallback through the Handler. onDownloadFinished fires
	 * as soon as a download is queued, resumed or handed to the pack downloader, not when it
	 * completes; every call shown passes fromSDCard as false.
	 */
	public interface CloudUtilListener {
		void onBookReady(CloudBook book, MultiShapeView view);

		void onEpubSerialReady(int oldBookId, String filePath);

		void onBookIdChanged(int oldBookId, CloudBook newBook);

		void onDownloadFinished(String path, boolean fromSDCard);
	}

	/**
	 * Example: joinKey("a", "b") gives "a_b".
	 */
	public static String joinKey(String key1, String key2) {
		return key1 + "_" + key2;
	}

	/**
	 * Puts no separator between value and unique, so signKey "k", value "12" and unique "x" give
	 * "k_12x_" followed by the time. Reassigning the parameter does not affect the caller's
	 * string.
	 */
	public static String makeTimedKey(String signKey, String value,
			String unique) {
		signKey += "_";
		signKey += value;
		signKey += unique;
		signKey += "_";
		signKey += PluginRely.getServerTimeOrPhoneTime();
		return signKey;
	}

	/**
	 * bookId is the text before the first "_"; the rest, which still starts with "_", is split on
	 * the literal "#$$". Example: "100_a#$$b" gives bookId "100", items ["_a", "b"], keyType 1 and
	 * firstKey "_a#$$b". Any other piece count leaves keyType and both keys at their defaults, and
	 * any exception, such as a null input, returns null.
	 */
	public static CloudBookKey parseBookKey(String bookKey) {
		try {
			CloudBookKey bookKey2 = new CloudBookKey();
			String[] items;
			String temp;
			bookKey2.bookId = bookKey.split("_")[0];
			temp = bookKey.substring(bookKey2.bookId.length());
			// 以"#$$"分隔
			items = temp.split("#\\$\\$");
			if (items.length == 2) {
				bookKey2.keyType = 1;
				bookKey2.firstKey = items[0] + "#$$" + items[1];
			} else if (items.length == 4) {
				bookKey2.keyType = 2;
				bookKey2.firstKey = items[0] + "#$$" + items[1];
				bookKey2.secondKey = items[2] + "#$$" + items[3];
			}
			return bookKey2;
		} catch (Exception e) {
			return null;
		}
	}

	public static void openCloudBookDetail(final CloudBook book,
			final Handler handler, final MultiShapeView view,
			final CloudUtilListener listener) {
		// Returns without feedback: no request is sent and no dialog is shown.
		if (book == null || listener == null)
			return;

		// A serial book that already has a download task is resumed directly, and no detail
		// request is made.
		if (book.isEpubSerial()
				&& DownloadCallBacks.getInstance().getTaskManager()
						.hasTask(book.getFilePath())) {
			DownloadCallBacks.getInstance().getTaskManager().continueTask(book.getFilePath());
			return;
		}
		// 线上书籍获取书籍信息
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new CloudBookInfoCallback(book, handler,
				listener, view));
		String bookUrl = URL.URL_CLOUDBOOK_DETAIL + "?cloudType=" + 1
				+ "&bookId=" + book.mBookId + "&lcid=" + book.mLastestCid + "&formulaId=" + 72;
		bookUrl = URL.appendURLParam(bookUrl);
		// CloudBookInfoCallback hides this dialog on both the error event and the data event.
		APP.showProgressDialog(APP.getString(R.string.opening_tip));
		channel.getUrlString(bookUrl);
	}

	/**
	 * Fields read with getString or getInt are required, and a missing one makes the method return
	 * null. Fields read with opt use the defaults shown. isSerial becomes true only when the
	 * catalog has both downloadType 1 and bookType 1. The update time is parsed in the device's
	 * default time zone into epoch milliseconds, and a malformed date also makes the whole result
	 * null.
	 */
	public static CloudBookInfo parseBookInfo(
			JSONObject bookObj) {
		try {
			CloudBookInfo info = new CloudBookInfo();
			info.bookId = bookObj.getString(bookIdKey);
			info.name = bookObj.getString(nameKey);
			info.type = bookObj.getInt(resourceTypeKey);
			info.downloadUrl = bookObj.getString(downloadUrlKey);
			String updateTime = bookObj.getString(updateTimeKey);
			info.suffix = bookObj.getString(suffixKey);
			info.version = bookObj.optInt(versionKey, 0);
			info.drmAuth = bookObj.optBoolean(getDrmAuthKey, true);
			info.noteCount = bookObj.optInt(noteCountKey, 0);
			info.author = bookObj.optString(authorKey, "");
			info.chapterId = bookObj.optInt(chapterIdKey, 1);
			info.sid = bookObj.optInt(sidKey, 1);
			info.isSerial = false;
			BookCatalog bookCatalog = null;
			bookCatalog = JSON.parseObject(
					bookObj.optString(bookCatalogKey), BookCatalog.class);
			info.catalog = bookCatalog;
			if (bookCatalog != null) {
				if (bookCatalog.downloadType == 1
						&& bookCatalog.bookType == 1) {
					info.isSerial = true;
				}
			}
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			info.updateTime = fmt.parse(updateTime).getTime();
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Both paths are canonicalized first, so "..", "." and links are resolved before the prefix
	 * test. The appended separator requires the target to lie strictly below dir: the dir itself,
	 * or a sibling such as "/a/bc" when dir is "/a/b", gives false. Any IOException also gives
	 * false.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Cartoon items always use mBookID, even when it is 0. Types 5 and 24 use a nonzero mBookID
	 * and otherwise fall through to the file MD5. Types 9 and 10 use mBookID, or "" when it is 0,
	 * and never hash the file. Any other item returns the MD5 of an existing file, or "" when the
	 * file is missing or the native call throws.
	 */
	public static String getBookUniqueId(BookItem item) {
		String id = "";
		if (item == null)
			return "";
		if (CartoonTool.isCartoonItem(item))
			return String.valueOf(item.mBookID);
		int type = item.mType;
		if (type == 5 || type == 24) {
			if (item.mBookID != 0)
				return String.valueOf(item.mBookID);
		} else if (type == 9 || type == 10) {
			if (item.mBookID != 0)
				id = String.valueOf(item.mBookID);
			return id;
		}
		// 其余情况以文件MD5作为标识
		try {
			if (!TextUtil.isEmpty(item.mFile) && FILE.isExist(item.mFile)) {
				id = core.getFileMD5(item.mFile);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Holds one request's context. onHttpEvent writes into the shared CloudBook (id, path, shelf
	 * flag) before posting the runnables that read it back.
	 */
	static class CloudBookInfoCallback implements HttpEventListener {

		private CloudUtilListener listener;
		private CloudBook book;
		private Handler handler;
		private MultiShapeView view;

		public CloudBookInfoCallback(CloudBook book, Handler handler,
				CloudUtilListener listener, MultiShapeView view) {
			this.book = book;
			this.handler = handler;
			this.listener = listener;
			this.view = view;
		}

		@Override
		public void onHttpEvent(HttpTask task, int what, Object msgObj) {
			// Only the error and data events are handled; any other event code is ignored and
			// leaves the progress dialog showing.
			switch (what) {
			case HttpChannel.EVENT_ERROR:
				APP.hideProgressDialog();
				APP.showToast(R.string.download_net_error_tips);
				break;
			case HttpChannel.EVENT_DATA:
				APP.hideProgressDialog();
				if (msgObj != null) {
					try {
						String json = (String) msgObj;
						JSONObject jsonObj = new JSONObject(json);

						// A reply without a "res" object makes optJSONObject return null, so
						// getString throws a NullPointerException that the catch below turns into
						// the network error toast.
						String bookInfoJson = jsonObj.optJSONObject(resKey)
								.getString("bookInfo");
						CloudBookInfo info = parseBookInfo(new JSONObject(
								bookInfoJson));
						if (info == null)
							return;

						if (info.isSerial) {
							int bookId = Integer.parseInt(info.bookId);
							String serialDir = PATH.getSerializedEpubBookDir(bookId);
							// Rejects a book name whose resulting path would resolve outside the
							// serial directory, for example one containing "../".
							if (!isInsideDir(serialDir, serialDir + info.name
									+ ".zyepub")) {
								APP.showToast(R.string.download_net_error_tips);
								return;
							}
							// The book is rewritten when the server id differs from the local one
							// or the path is still a plain .epub. oldBookId is saved before being
							// overwritten because both SyncTimeStore and onBookIdChanged need the
							// previous id.
							if (bookId != book.mBookId
									|| book.getFilePath().endsWith(".epub")) {
								int oldBookId = book.mBookId;
								book.mBookId = bookId;
								book.mEpubSerial = 1;
								book.mResType = 1;
								book.setFilePath(PATH
										.getSerializedEpubBookDir(book.mBookId)
										+ info.name + ".zyepub");
								SyncTimeStore.getInstance().updateBookId(oldBookId,
										book);
								handler.post(new Runnable() {

									@Override
									public void run() {
										listener.onBookIdChanged(
												oldBookId, book);
									}
								});
							}
							ChapPackFeeInfo packFeeInfo = new ChapPackFeeInfo();
							packFeeInfo.bookName = info.name + ".zyepub";
							packFeeInfo.bookId = bookId;
							// sid defaults to 1 in parseBookInfo, so the pack starts at index 1
							// when the server omits it.
							packFeeInfo.startIndex = info.sid;
							packFeeInfo.downloadURL = info.downloadUrl;
							// Returning here skips the non-serial path. PackDownloadTask then
							// marks the book as shelved and reports onDownloadFinished itself.
							handler.post(new PackDownloadTask(info, packFeeInfo));
							return;
						} else {
							// A book still flagged as serial with a .zyepub path is pointed at a
							// .epub path in the book directory. Its base name comes from
							// FILE.getNameNoPostfix, and the listener is told the new path before
							// the existence check below uses it.
							if (book.isEpubSerial()
									&& book.getFilePath().endsWith(".zyepub")) {
								final String filePath = PATH.getBookDir()
										+ FILE.getNameNoPostfix(book
												.getFilePath()) + ".epub";
								book.setFilePath(filePath);
								handler.post(new Runnable() {

									@Override
									public void run() {
										listener.onEpubSerialReady(
												book.mBookId, filePath);
									}
								});
							}
							// An existing file is opened straight away; no download starts and
							// onDownloadFinished is not sent.
							if (FILE.isExist(book.getFilePath())) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										listener.onBookReady(book, view);
									}
								});
								return;
							} else if (EbkDownloadManager.getInstance().hasTask(
									book.getFilePath())) {
								// 已在下载任务中
								EbkDownloadManager.getInstance()
										.continueTask(book.getFilePath());
							} else {
								// 开始下载
								HashMap<String, Object> cbParams = new HashMap<String, Object>();
								// These two entries are always passed on to the download.
								cbParams.put("getDRMAuth", info.drmAuth);
								cbParams.put("bookVersion", info.version);
								// The resource fields are added only when both the catalog and its
								// catalogResInfo are present; otherwise the map carries just the
								// DRM flag and the version.
								if (info.catalog != null) {
									if (info.catalog.catalogResInfo != null) {
										cbParams.put("resourceName",
												info.catalog.catalogResInfo.resourceName);
										cbParams.put("resourceId",
												info.catalog.catalogResInfo.resourceId);
										cbParams.put("resourceType",
												info.catalog.type);
										cbParams.put("resourceVersion",
												info.catalog.catalogResInfo.resourceVersion);
									}
								}
								EbkDownloadManager.getInstance().startDownload(
										book.mBookId, book.getFilePath(), 0, URL
												.appendURLParam(info.downloadUrl),
										true, cbParams);
							}
							// Both the resume branch and the new-download branch reach here, so
							// the book is marked as shelved and onDownloadFinished is posted
							// without waiting for the transfer.
							book.mIsInBookShelf = true;
							handler.post(new Runnable() {

								@Override
								public void run() {
									listener.onDownloadFinished(
											book.getFilePath(), false);
								}
							});
						}
					} catch (Exception e) {
						// Any parse or type failure above, including Integer.parseInt on a
						// non-numeric bookId, ends with the same toast as a network error.
						APP.showToast(R.string.download_net_error_tips);
						e.printStackTrace();
					}
				}
				break;
			}
		}

		/**
		 * Posted to the Handler, so both downloadPack and the listener call run on the Handler's
		 * thread. That is why run calls the listener directly rather than posting again.
		 */
		private class PackDownloadTask implements Runnable {

			private CloudBookInfo info;
			private ChapPackFeeInfo packFeeInfo;

			public PackDownloadTask(
					CloudBookInfo info, ChapPackFeeInfo packFeeInfo) {
				this.info = info;
				this.packFeeInfo = packFeeInfo;
			}

			@Override
			public void run() {
				ChapPackDownloader.getInstance().downloadPack(
						info.catalog, 4, packFeeInfo,
						new PackAcceptCallback(), null);
				book.mIsInBookShelf = true;
				listener.onDownloadFinished(book.getFilePath(), false);
			}

			/**
			 * Reacts only to failure, with a toast; a successful result is ignored.
			 */
			private class PackAcceptCallback implements
					Observer {

				@Override
				public void update(Observable state,
						boolean succ, Object obj) {
					if (!succ) {
						APP.showToast(APP.getString(R.string.pack_accept_fail));
					}
				}
			}
		}
	}

	/**
	 * Orders highlights by ascending style. The difference is reduced to -1, 0 or 1.
	 */
	public static Comparator<BookHighLight> bookHighLightStyleComparator() {

		return new Comparator<BookHighLight>() {

			@Override
			public int compare(BookHighLight lhs, BookHighLight rhs) {
				long ret = lhs.style - rhs.style;
				if (ret == 0)
					return 0;
				else if (ret > 0)
					return 1;
				else
					return -1;
			}
		};
	}

	/**
	 * Compares the strings built from bookId, positionS and positionE with String.compareTo, so
	 * the order follows characters rather than numeric size.
	 */
	public static Comparator<BookHighLight> bookHighLightPositionComparator() {

		return new Comparator<BookHighLight>() {

			@Override
			public int compare(BookHighLight lhs, BookHighLight rhs) {
				String lhsString = lhs.bookId + lhs.positionS + lhs.positionE;
				String rhsString = rhs.bookId + rhs.positionS + rhs.positionE;
				return lhsString.compareTo(rhsString);
			}
		};
	}

	/**
	 * Sorts newest first: a larger updateTime gives -1, so it comes before a smaller one.
	 */
	public static Comparator<CloudBookInfo> bookInfoTimeComparator() {

		return new Comparator<CloudBookInfo>() {

			@Override
			public int compare(CloudBookInfo lhs,
					CloudBookInfo rhs) {
				long ret = lhs.updateTime - rhs.updateTime;
				if (ret == 0)
					return 0;
				else if (ret > 0)
					return -1;
				else
					return 1;
			}

		};
	}

	/**
	 * Like the highlight position comparator, this compares built strings character by character,
	 * here from mBookID and mPositon.
	 */
	public static Comparator<BookMark> bookMarkComparator() {

		return new Comparator<BookMark>() {

			@Override
			public int compare(BookMark lhs, BookMark rhs) {
				String lhsString = lhs.mBookID + lhs.mPositon;
				String rhsString = rhs.mBookID + rhs.mPositon;
				return lhsString.compareTo(rhsString);
			}
		};
	}

	/**
	 * Orders by descending style, the reverse of bookHighLightStyleComparator.
	 */
	public static Comparator<LocalIdeaBean> localIdeaStyleComparator() {

		return new Comparator<LocalIdeaBean>() {

			@Override
			public int compare(LocalIdeaBean lhs, LocalIdeaBean rhs) {
				long ret = lhs.style - rhs.style;
				if (ret == 0)
					return 0;
				else if (ret > 0)
					return -1;
				else
					return 1;
			}
		};
	}

	/**
	 * Compares bookId joined with unique as text with String.compareTo.
	 */
	public static Comparator<PercentIdeaBean> percentIdeaComparator() {

		return new Comparator<PercentIdeaBean>() {

			@Override
			public int compare(PercentIdeaBean lhs, PercentIdeaBean rhs) {
				String lhsString = lhs.bookId + lhs.unique;
				String rhsString = rhs.bookId + rhs.unique;
				return lhsString.compareTo(rhsString);
			}
		};
	}

	/**
	 * Puts the most recently updated notebook first.
	 */
	public static Comparator<NoteBook> noteBookUpdateComparator() {

		return new Comparator<NoteBook>() {

			@Override
			public int compare(NoteBook lhs, NoteBook rhs) {
				long ret = lhs.mLastUpdateTime - rhs.mLastUpdateTime;
				if (ret == 0)
					return 0;
				else if (ret > 0)
					return -1;
				else
					return 1;
			}
		};
	}

	/**
	 * Returns 1 only for a resTypeOne book whose file is not in the book directory, and 0 in every
	 * other case.
	 */
	private static int epubSerialState(String bookName, int bookType) {
		if (bookType == resTypeOne) {
			// 本地epub
			if (!FILE.isExist(PATH.getBookDir() + bookName)) {
				// 未下载
				return 1;
			}
		}
		return 0;
	}

	public static ArrayList<CloudBook> parseCloudBooks(JSONArray bookArr) {
		// A null or empty array gives null rather than an empty list, so callers must check for
		// null.
		if (bookArr == null || bookArr.length() <= 0)
			return null;
		ArrayList<CloudBook> books = new ArrayList<CloudBook>();
		// One formatter is created per call and used only inside this loop.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < bookArr.length(); i++) {
			// Each entry is parsed on its own. A bad entry, such as one missing bookid, name,
			// ctime or type or with an unparsable date, is logged and skipped, so the list can be
			// shorter than the array or empty.
			try {
				JSONObject bookObj = bookArr.getJSONObject(i);
				CloudBook book = new CloudBook();
				book.mBookId = bookObj.getInt(bookIdKey);
				book.mFileName = bookObj.getString(nameKey);
				book.mAuthor = bookObj.optString(authorKey, "");
				String updateTime = bookObj.getString(ctimeKey);
				book.mLastestCid = bookObj.optInt(lcidKey);
				book.mResType = bookObj.getInt(resourceTypeKey);
				book.mStatus = bookObj.optInt(statusKey);
				book.mEpubSerial = epubSerialState(book.mFileName,
						book.mResType);
				book.mRelEbkId = bookObj.optInt(relEbkIdKey);
				book.mIsAsset = bookObj.optBoolean(isAssetKey) ? 1 : 0;
				// mUpdateTime comes from the ctime field, not from updatetime, which parseBookInfo
				// reads.
				book.mUpdateTime = fmt.parse(updateTime).getTime();
				books.add(book);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return books;
	}
}
