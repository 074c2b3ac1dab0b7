/*
 * Turns the JSON text that HttpResponseService stored in an XmlFileInfo into a list of
 * ChapterItem, and writes hasMore and complete back onto that same info object so ListLoader can
 * pass them to its callback. A malformed payload gives null rather than a partial list.
 */
package cn.melnodex.child.story.service;

import cn.melnodex.child.story.favorite.HistoryFavoriteManager;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.model.XmlFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListParser {

	/**
	 * Element 0 of the array is a header whose "hasmore" sets info.hasMore. The elements after it
	 * are items, each JSON key filling the ChapterItem field of the same meaning.
	 */
	public List parseList(XmlFileInfo info, ChapterItem source) {
		List infoList = new ArrayList();
		ChapterItem mi;

		JSONArray array;
		try {
			// Content that is not a JSON array throws JSONException, and the catch below turns the
			// result into null.
			array = new JSONArray(info.content);

			int itemCount = array.length();
			// An empty array "[]" also throws here, as does a header without "hasmore", so both
			// give null.
			JSONObject o_index = array.getJSONObject(0);
			int flag = o_index.getInt("hasmore");

			// Only 1 means more pages; 0, 2 or any other number sets hasMore to false.
			if (flag == 1) {
				info.hasMore = true;
			} else {
				info.hasMore = false;
			}
			for (int i = 1; i < itemCount; i++) {
				mi = new ChapterItem();
				JSONObject o = array.getJSONObject(i);
				// "name" is required: one item without it throws, and the whole list is discarded,
				// not just that item.
				mi.title = o.getString("name");

				/** 文件下载路径 */
				if (o.has("downurl")) {
					mi.url = o.getString("downurl");
				}
				/** id */
				if (o.has("id")) {
					mi.tableId = o.getInt("id");
				}
				/** 子类个数 */
				if (o.has("child")) {
					mi.childCount = o.getInt("child");
				}

				/** 方法 */
				if (o.has("method")) {
					mi.method = o.getInt("method");
				}

				if (o.has("playcnt")) {
					mi.playCount = o.getInt("playcnt");
				}

				/** 歌曲时间 */
				if (o.has("duration")) {
					mi.duration = o.getInt("duration");
				}

				/** 作者 */
				if (o.has("artist")) {
					mi.artistLabel = o.getString("artist");
				}

				/** 专辑名称 */
				if (o.has("album")) {
					mi.album = o.getString("album");
				}

				if (o.has("ismusic")) {
					mi.isMusic = o.getInt("ismusic");
				}

				/** 分类id */
				if (o.has("cateid")) {
					mi.cateId = o.getInt("cateid");
				}

				/** 文件大小 */
				if (o.has("filesize")) {
					mi.fileSize = o.getInt("filesize");
				}

				/** 分数 */
				if (o.has("score")) {
					mi.score = o.getInt("score");
				}

				if (o.has("searchkey")) {
					mi.searchKey = o.getString("searchkey");
				} else {
					// With no "searchkey", an item named "Sleepy Bear" is searched as "Sleepy
					// Bear".
					mi.searchKey = mi.title;
				}

				HistoryFavoriteManager.getInstance().isFavorite(
						mi);
				infoList.add(mi);
			}

			// A header-only array such as [{"hasmore":0}] marks the load complete and returns null
			// instead of an empty list.
			if (itemCount == 1) {
				info.complete = true;
				return null;
			}
		} catch (JSONException e1) {

			e1.printStackTrace();
			infoList = null;
		}

		return infoList;
	}
}
