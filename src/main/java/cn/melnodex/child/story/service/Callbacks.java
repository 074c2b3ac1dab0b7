package cn.melnodex.child.story.service;

import java.util.List;

public class Callbacks {
	/**
	 * Receives the list together with two flags. ListLoader passes a has-more flag and a complete
	 * flag in that order.
	 */
	public static interface ListCallback {
		void onList(List list, Boolean hasMore, Boolean complete);
	}
	
	public static interface BoolCallback {
		void onResult(boolean succeeded);
	}
}
