/*
 * Presenter for the cloud shelf tabs, which loads, sorts and searches cloud books and purchased
 * albums and binds the reservation list, all through one CloudDataFetcher. Each book or album
 * request pre-increments the fragment's mBookChangeDataTag or mAlbumChangeDataTag, and its
 * callback hands that tag back with the result, so every result carries the number of the request
 * that produced it. The callbacks hold the presenter only weakly and drop results once the
 * presenter or its view is gone. onViewCreated starts the first book and album loads, and
 * onDestroy releases the fetcher.
 */
package com.torbedor.iReader.ui.presenter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.cloud3.model.CloudDataFetcher;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Cloud shelf presenter. Tab 0 is cloud books, 1 is purchased albums, 2 is reservations.
 */
public class CloudPresenter extends FragmentPresenter<CloudFragment> {

	/**
	 * Static and volatile, so it is shared by all instances and seen across threads. search sets
	 * it and onClickSort clears it.
	 */
	public static volatile String sSearchText;

	private CloudDataFetcher mFetcher;

	public CloudPresenter(CloudFragment fragment) {
		super(fragment);
		mFetcher = new CloudDataFetcher();
	}

	public void checkBookAsset(CloudAlbum book) {
		mFetcher.notifyBookExists(this, book);
	}

	public void jumpBookClub(int reqType, int albumId) {
		Bundle bundle = new Bundle();
		bundle.putInt("reqType", reqType);
		bundle.putInt("albumId", albumId);
		bundle.putBoolean("isPlay", false);
		PluginRely.startActivityOrFragment(mView.getActivity(), "page://main/ClubPlayerActivity", bundle);
	}

	/**
	 * 加载福利社数据
	 */
	public void loadBookClubBuyed(boolean isNet) {
		BuyedAlbumCallback callback = new BuyedAlbumCallback(this);
		// Pre-increment gives each request a new tag. For example, a counter at 4 tags this
		// request 5 and leaves the fragment's counter at 5.
		callback.dataTag = ++getView().mAlbumChangeDataTag;
		mFetcher.fetchAlbums(this, callback, isNet);
	}

	/**
	 * 加载云盘数据
	 */
	public void loadCloudBook() {
		CloudBookCallback callback = new CloudBookCallback(this);
		callback.dataTag = ++getView().mBookChangeDataTag;
		mFetcher.syncCloudBooks(this, callback);
	}

	/**
	 * 加载预约数据
	 */
	public void loadReserveBook() {
		mFetcher.fetchReserveList(this);
	}

	public void onClickNoSearchResult(String text) {
		Bundle bundle = new Bundle();
		bundle.putString("keyWord", text);
		PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
	}

	/**
	 * 排序
	 */
	public void onClickSort(final int tab, final int sortType) {
		if (getView() == null)
			return;

		// Sorting clears the stored search text.
		sSearchText = "";
		// Sorting a tab whose data has not loaded yet returns without doing anything. A tab value
		// outside 0–2 skips these checks and still reaches the posted task.
		switch (tab) {
		case 1:
			if (!mFetcher.isAlbumListLoaded())
				return;
			break;
		case 0:
			if (!mFetcher.isBookSynced())
				return;
			break;
		case 2:
			if (!mFetcher.isReserveLoaded())
				return;
			break;
		}

		getView().scrollToTop(tab);
		// The reload is posted to the view's handler, so it runs after scrollToTop on the
		// handler's thread.
		getView().getHandler().post(new Runnable() {
			@Override
			public void run() {
				mView.showLoading(tab);

				switch (tab) {
				case 0:
					CloudBookCallback loadBookCallback = new CloudBookCallback(CloudPresenter.this);
					loadBookCallback.dataTag = ++getView().mBookChangeDataTag;
					mFetcher.loadCloudBooks(sortType, loadBookCallback);
					break;
				case 1:
					BuyedAlbumCallback loadAlbumCallback = new BuyedAlbumCallback(CloudPresenter.this);
					loadAlbumCallback.dataTag = ++getView().mAlbumChangeDataTag;
					mFetcher.loadAlbums(sortType, loadAlbumCallback);
					break;
				case 2:
					// Reservations are not fetched again; the loaded list is filtered by sort type
					// and bound.
					getView().getHandler().post(new Runnable() {
						@Override
						public void run() {
							getView().bindReserveBookList(mFetcher.getReserveByType(sortType), mFetcher.isReserveLoaded());
						}
					});

					break;
				}
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadCloudBook();
		loadBookClubBuyed(false);
	}

	public void removeItemReserve(CloudReserveBean.ReserveBookItem book) {
		mFetcher.removeReserveBook(book);
	}

	/**
	 * 搜索
	 */
	public void search(String text) {
		// The text is stored even when there is no view.
		sSearchText = text;
		if (getView() == null) {
			return;
		}

		// Only tabs whose data has already loaded are searched, and the reservation tab is never
		// searched.
		if (mFetcher.isBookSynced()) {
			getView().showLoading(0);
			mFetcher.searchCloudBooks(text, this,
					++getView().mBookChangeDataTag, getView().getSortTypeCloudBook());
		}

		if (mFetcher.isAlbumListLoaded()) {
			getView().showLoading(1);
			mFetcher.searchAlbums(text, this,
					++getView().mAlbumChangeDataTag, getView().getSortTypeAlbum());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mFetcher.release();
	}

	/**
	 * 福利社已购专辑回调
	 */
	private static class BuyedAlbumCallback implements CloudDataFetcher.AlbumLoadListener {

		/**
		 * A weak reference, so a load still in progress does not keep the presenter alive.
		 */
		private WeakReference<CloudPresenter> presenterRef;
		public int dataTag;

		public BuyedAlbumCallback(CloudPresenter presenter) {
			presenterRef = new WeakReference<CloudPresenter>(presenter);
		}

		@Override
		public void onAlbumsFailed() {
			// The result is dropped when the presenter has been collected or its view is gone. A
			// failure binds an empty, unsuccessful result under the same tag.
			if (presenterRef != null && presenterRef.get() != null
					&& presenterRef.get().getView() != null)
				presenterRef.get().getView().bindBuyedAlbumList(
						null, false, false, dataTag);
		}

		@Override
		public void onAlbumsLoaded(List<CloudAlbum> buyedAlbumList, boolean isNet) {
			if (presenterRef != null && presenterRef.get() != null
					&& presenterRef.get().getView() != null)
				presenterRef.get().getView().bindBuyedAlbumList(
						buyedAlbumList, true, isNet, dataTag);
		}
	}

	/**
	 * 云盘书籍回调
	 */
	private static class CloudBookCallback implements CloudDataFetcher.BookLoadListener {

		private WeakReference<CloudPresenter> presenterRef;
		public int dataTag;

		public CloudBookCallback(CloudPresenter presenter) {
			presenterRef = new WeakReference<CloudPresenter>(presenter);
		}

		@Override
		public void onLoadFailed() {
			if (presenterRef != null && presenterRef.get() != null
					&& presenterRef.get().getView() != null)
				presenterRef.get().getView().bindCloudBookList(null, null, false, dataTag);
		}

		@Override
		public void onCursorLoaded(Cursor bookCursor, List<String> bookIdList) {
			// Books loaded from the local database arrive as a cursor together with their id list.
			if (presenterRef != null && presenterRef.get() != null
					&& presenterRef.get().getView() != null)
				presenterRef.get().getView().bindCloudBookList(bookCursor, bookIdList, true, dataTag );
		}

		@Override
		public void onSuccess(List<CloudBook> books) {
			if (presenterRef != null && presenterRef.get() != null
					&& presenterRef.get().getView() != null)
				presenterRef.get().getView().bindCloudBookList(null, books, true, dataTag );
		}
	}
}
