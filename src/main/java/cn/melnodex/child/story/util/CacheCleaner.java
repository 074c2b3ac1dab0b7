/*
 * Deletes the plain files directly inside the storage cache directory, after first clearing
 * play-load details in the story database, and returns a message with the count and freed size.
 */
package cn.melnodex.child.story.util;

import android.content.Context;

import cn.melnodex.child.story.database.StoryDatabase;
import cn.melnodex.child.story.storage.StorageType;

import java.io.File;

public class CacheCleaner {

	/**
	 * 清除缓存目录下的所有文件，并返回清理结果的提示文字
	 */
	public static String clearCache(Context context) {
		long totalSize = 0;
		int totalCount = 0;

		StoryDatabase.getInstance().clearPlayLoadDetail();
		File cacheDir = new File(
				AppConfig.getStorage().getDirPath(StorageType.CACHE));
		File[] foundCacheFiles = cacheDir.listFiles();
		// listFiles gives null for a missing or unreadable directory; the loop is then skipped and
		// the message reports 0 files and 0.00M.
		if (foundCacheFiles != null && foundCacheFiles.length != 0) {
			for (int i = 0; i < foundCacheFiles.length; i++) {
				File file = foundCacheFiles[i];
				if (file.isDirectory()) {
					continue;
				}
				// Length is read before delete, since a deleted file reports 0; subdirectories and
				// their contents are left in place.
				totalSize += file.length();
				totalCount++;
				file.delete();
			}
		}
		return "已清除" + totalCount + "个文件" + ",为您清理"
				+ CommonUtil.formatSizeMb(totalSize) + "空间";
	}
}
