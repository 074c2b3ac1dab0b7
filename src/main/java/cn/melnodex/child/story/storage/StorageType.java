package cn.melnodex.child.story.storage;

/**
 * Each constant tags one node of the storage tree, and StorageManager looks directories up by this
 * type.
 */
public enum StorageType {
	APP_BASE,
	ONLINE_PLAY_LIST, //在线播放列表
	COLLECT, // 收藏
	CACHE,        // 缓存文件
	XML,         // xml
	IMAGE,       // 图片
	DOWNLOAD,  // 下载
	LOG
}
