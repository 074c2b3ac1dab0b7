/*
 * Entry point for list screens. load answers the local groups (mine, recent and the two favorite
 * lists) at once on the caller's thread from HistoryFavoriteManager. Any other method code goes to
 * a new background thread, which downloads through HttpResponseService, parses through
 * JsonListParser and calls the callback from that thread. Search-history calls go straight to
 * StoryDatabase and report through a BoolCallback.
 */
package cn.melnodex.child.story.service;

import cn.melnodex.child.story.database.StoryDatabase;
import cn.melnodex.child.story.favorite.HistoryFavoriteManager;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.model.XmlFileInfo;
import cn.melnodex.child.story.util.AppConstants;

import java.util.List;

public class ListLoader {
	private static List cachedList = null;
	private String url;
	private HttpResponseService service;
	private JsonListParser parser;
	private HistoryFavoriteManager store = HistoryFavoriteManager
			.getInstance();
	private StoryDatabase cacheStore = StoryDatabase.getInstance();


	private void initHelpers() {
		parser = new JsonListParser();
		service = new HttpResponseService();
	}

	public List getSearchHistory() {
		return cacheStore.getSearchHistory();
	}

	public void load(ChapterItem s, int page, int count,
			Callbacks.ListCallback loadCallback) {
		if (s.method == AppConstants.ACTION_MINE_GROUP) {

			// The group list is sent with complete false, while the three lists below are sent
			// with complete true.
			loadCallback.onList(
					HistoryFavoriteManager.getInstance().initNavItems(), false, false);

		} else if (s.method == AppConstants.ACTION_RECENT) {
			loadCallback.onList(HistoryFavoriteManager.getInstance().loadRecent(),
					false, true);
		} else if (s.method == AppConstants.ACTION_FAVORITE_SONG) {
			loadCallback.onList(HistoryFavoriteManager.getInstance()
					.getFavoriteMusic(), false, true);
		} else if (s.method == AppConstants.ACTION_FAVORITE_STORY) {
			loadCallback.onList(HistoryFavoriteManager.getInstance()
					.getFavoriteStory(), false, true);
		} else {
			// Each remote load starts its own thread with no pooling or cancelling, so the
			// callback never runs on the caller's thread.
			Thread task = new Thread(new LoadTask(loadCallback, page, count, s));
			task.start();
		}

	}


	private class LoadTask implements Runnable {

		Callbacks.ListCallback callback;
		ChapterItem info;
		List result = null, items = null;
		int page, count;

		public LoadTask(Callbacks.ListCallback pCallback, int pPage,
				int pCount, ChapterItem pInfo) {
			callback = pCallback;
			info = pInfo;
			page = pPage;
			count = pCount;
			// Constructing a task puts new helpers into the enclosing loader's fields, and the
			// task reads them through those shared fields when it runs.
			initHelpers();

		}

		private void fetch(String url, boolean reportFailure) {
			// The fixed key names the response file that HttpResponseService saves, so each remote
			// list replaces the same file.
			XmlFileInfo xmlFileInfo = service.loadList(info, page, count,
					"15.dat");

			// When nothing is loaded, the callback is invoked with null only if reportFailure is
			// true.
			if (xmlFileInfo != null && xmlFileInfo.content != null) {
				// result can be null when parsing fails or only the header arrived; in the
				// header-only case complete is true.
				result = parser.parseList(xmlFileInfo, info);
				callback.onList(result, xmlFileInfo.hasMore,
						xmlFileInfo.complete);
			} else {
				if (reportFailure) {
					callback.onList(null, false, false);
				}
			}

		}

		@Override
		public void run() {
			try {
				// Any exception, including one thrown by the callback itself, ends in a further
				// call with a null list and both flags false.
				fetch(url, true);
			} catch (Exception e) {
				e.printStackTrace();
				callback.onList(null, false, false);
			}
		}

	}

	public void clearSearchHistory(Callbacks.BoolCallback callback) {

		// Runs on the caller's thread and hands the database's result to the callback unchanged.
		callback.onResult(cacheStore.clearSearchHistory());
	}

	public void addSearchKeyword(String key,
			Callbacks.BoolCallback callback) {
		callback.onResult(cacheStore.addSearchKeyword(key));
	}
}
