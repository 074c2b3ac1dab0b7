package cn.melnodex.child.story.media;

import android.os.Handler;

import java.io.File;

import cn.melnodex.child.story.util.Logger;

/**
 * 下载器 <br/>
 */
public class PlayDownloader {
	
	/** 下载链接 */
	final String url; 
	
	/** 缓存文件路径 */
	final String filePath;

	/** 下载开始位置 */
	long startOffset;

	/** 总大小 */
	long totalSize;

	/** 当前已下载大小 */
	long position = 0;

	/** 下载消息处理器 */
	Handler handler;

	/** 是否正在下载 */
	volatile boolean running;
	
	/**
	 * 创建下载器
	 * @param url 下载URL
	 * @param targetPath 缓存文件路径
	 * @param startOffset 开始位置
	 * @param totalSize 总大小
	 * @param handler 下载消息处理器
	 */
	public PlayDownloader(String url, String targetPath, long startOffset,
			long totalSize, Handler handler) {
		Logger.logInfo("PlayDownloader", "PlayDownloader()");
		this.url = url;
		this.filePath = targetPath;
		this.startOffset = startOffset;
		this.totalSize = totalSize;
		this.handler = handler; 
		
		final File targetFile = new File(this.filePath);

		// 断点续传
		if (targetFile.exists()) {
		    this.startOffset = targetFile.length();
		}
	}

	/**
	 * 启动下载
	 */
	public void start2() {
		running = true;
		new PlayDownloader2(this).start();
	}

	/**
	 * 停止下载
	 */
	public void stop() {
		// Only clears the flag; the download thread is expected to see it and end on its own.
		running = false;
	}
	
}
