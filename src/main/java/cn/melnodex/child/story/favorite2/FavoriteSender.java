/*
 * Sends a favorite request for a resource id on a new background thread.
 */
package cn.melnodex.child.story.favorite2;

public class FavoriteSender {
	public static void addFavorite(final int rid) {
		new Thread(new FavoriteTask(rid)).start();
	}
}
