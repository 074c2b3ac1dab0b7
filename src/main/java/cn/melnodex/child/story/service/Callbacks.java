package cn.melnodex.child.story.service;

import java.util.List;

public class Callbacks {
	/**
	 * Receives the list together with two flags. ListLoader passes a ready flag and a complete
	 * flag in that order.
	 */
	public static interface ListCallback {
		void onList(List list, Boolean boolean1, Boolean boolean2);
	}
	
	public static interface BoolCallback {
		void onResult(boolean boolean1);
	}
}
