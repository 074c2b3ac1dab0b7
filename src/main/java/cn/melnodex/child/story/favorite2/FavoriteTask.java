/*
 * Requests the favorite URL for the given rid through HttpFetcher; the returned bytes are not
 * used, so the result is never checked.
 */
package cn.melnodex.child.story.favorite2;

import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.HttpFetcher;

class FavoriteTask implements Runnable {
	private final int rid;

	FavoriteTask(int rid) {
		this.rid = rid;
	}

	@Override
	public void run() {
		HttpFetcher.fetchBytes(AppConstants.URL_PREFIX
				+ "/ringweb/bbweb.php?type=favorite&rid=" + rid);
	}
}
