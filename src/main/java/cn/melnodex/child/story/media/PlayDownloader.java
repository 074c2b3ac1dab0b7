/*
 * Downloads one URL into a cache file on its own thread. It resumes from the file's existing
 * length with an HTTP Range request. Progress goes to the given Handler as FILELENGTH (total size)
 * and LOADLENGTH (bytes present) in arg1. Problems go out as ERROR, with "cacheFileRemoved" or the
 * caught exception as obj. stop() only clears the volatile running flag, which the copy loop
 * checks before each read.
 */
package cn.melnodex.child.story.media;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.melnodex.child.story.util.AppConstants;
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
		    // The existing file's length replaces the given offset; e.g. a 1000-byte partial file
		    // makes the request ask for bytes from 1000 on.
		    this.startOffset = targetFile.length();
		}
	}

	/**
	 * 启动下载
	 */
	public void start() {
		// running is set before the thread starts so its loop runs; each call starts a new thread.
		running = true;
		new DownloadThread(this).start();
	}

	/**
	 * 停止下载
	 */
	public void stop() {
		// The thread notices only between reads, and it still writes the bytes it has buffered.
		running = false;
	}

	static class DownloadThread extends Thread {

	    final PlayDownloader downloader;

		DownloadThread(PlayDownloader downloader) {
	    	this.downloader = downloader;
	    }
	    @Override
	    public void run() {
	    	RandomAccessFile outFile = null;
	    	HttpURLConnection conn = null;
	        try {
	            Logger.logDebug("PlayDownloader", "doDownload()");
	            downloader.position = downloader.startOffset;
	            // A cache file already at the expected size is reported as complete without a
	            // request; both messages carry the same value, which PlayMessageHandler treats as
	            // a finished download.
	            if(downloader.totalSize == downloader.startOffset && downloader.startOffset > 0){
	                downloader.running = false;
	                downloader.handler.sendMessage(downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_FILELENGTH, (int)downloader.totalSize, 0));
	                downloader.handler.sendMessage(downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_LOADLENGTH, (int)downloader.startOffset, 0));
	                return;//已经下载完
	            }else{

	                URL url = new URL(downloader.url);
	                conn = (HttpURLConnection) url
	                        .openConnection();
	                conn.setConnectTimeout(15000);
	                conn.setRequestMethod("GET");
	                if (downloader.startOffset > 0) {
	                    // If file length > 0 then ask for next part
	                    conn.setRequestProperty("Range", "bytes="
	                            + downloader.startOffset + "-");
	                }

	                // A server that ignores the range sends the whole file, which is then written from
	                // the start.
	                if (downloader.startOffset > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
	                    downloader.startOffset = 0;
	                // Expected full size is the remaining length plus the offset; e.g. offset 1000 and
	                // a 4000-byte ranged reply give 5000. An unknown length gives -1.
	                int r = conn.getContentLength() < 0 ? -1 : (int)(conn.getContentLength() + downloader.startOffset);
	                // A differing server size replaces totalSize when none was given (0) or when
	                // it exceeds 32000. E.g. an expected 900000 and a server 950000 give 950000,
	                // while a server -1 keeps the given size.
	                if (r != downloader.totalSize) {
	                    if(downloader.totalSize == 0)
	                    	downloader.totalSize = r;
	                    else if(r > 32000){
	                    	downloader.totalSize = r;
	                    }
	                }
	                // Size and starting length are posted before any data, so the controller has
	                // fileLength before progress arrives.
	                downloader.handler.sendMessage(downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_FILELENGTH, (int)downloader.totalSize, 0));
	                downloader.handler.sendMessage(downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_LOADLENGTH, (int)downloader.startOffset, 0));

	                // Also complete when the server's size equals the existing file length.
	                if(downloader.totalSize == downloader.startOffset && downloader.startOffset > 0){
	                    conn.disconnect();
	                    downloader.running = false;
	                    return;//已经下载完
	                }

	                // "rwd" mode has each write of file content reach the storage device before
	                // write returns.
	                outFile = new RandomAccessFile(new File(downloader.filePath), "rwd");
	                // startOffset is 0 when the server ignored the range, so a full reply
	                // overwrites the file from its start.
	                if (downloader.startOffset > 0)
	                    outFile.seek(downloader.startOffset);
	                else
	                    outFile.seek(0);

	                downloader.position = downloader.startOffset;

	                InputStream is = conn.getInputStream();
	                int len, off = 0;
	                byte[] data = new byte[AppConstants.PLAY_BUFFER_LEN];
	                // The bound uses startOffset, which this loop never changes, so the loop ends only
	                // by running turning false; an unknown size (-1) is read to the end.
	                while (downloader.running && (downloader.totalSize < 0 || downloader.startOffset < downloader.totalSize)) {
	                    // Each read fills the rest of data, and off holds how many bytes are
	                    // buffered.
	                    len = is.read(data, off, AppConstants.PLAY_BUFFER_LEN - off);
	                    // A read of -1 marks the end of the stream and ends the loop.
	                    if (len != -1) {
	                        off += len;
	                        // Bytes are written only when the buffer is full, so LOADLENGTH rises
	                        // in steps of PLAY_BUFFER_LEN.
	                        if (off >= AppConstants.PLAY_BUFFER_LEN) {
	                            if(false == (new File(downloader.filePath).exists())){
	                                //缓存文件删除
	                                downloader.handler.sendMessage(downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_ERROR, "cacheFileRemoved"));

	                                // Clearing running ends the loop; off = 0 drops the buffered
	                                // bytes so the tail write below is skipped.
	                                downloader.running = false;
	                                off = 0;
	                                continue;
	                            }

	                            outFile.write(data, 0, off);
	                            downloader.position += off;

	                            downloader.handler.sendMessage(downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_LOADLENGTH, (int) downloader.position, 0));

	                            off = 0;
	                        }
	                    } else {
	                        //已下载完
	                        downloader.running = false;
	                    }
	                }

	                //最后剩下的数据
	                if(off != 0) {
	                    // Leftover bytes after a stop or the end of the stream get the same
	                    // deleted-file check and one final LOADLENGTH.
	                    if(false == (new File(downloader.filePath).exists())){
	                        //缓存文件删除
	                        downloader.handler.sendMessage(downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_ERROR, "cacheFileRemoved"));
	                    }else {
	                        outFile.write(data, 0, off);
	                        downloader.position += off;
	                        downloader.handler.sendMessage(downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_LOADLENGTH, (int) downloader.position, 0));
	                    }
	                }
	                Logger.logDebug("PlayDownloader", "停止下载");
	                is.close();
	                outFile.close();
	                conn.disconnect();
	            }
	        } catch (Exception e) {
	            // On any failure the connection and the partial file are closed and the file deleted, so
	            // the next attempt starts again from zero.
	            if (conn != null)
	                conn.disconnect();
	            if (outFile != null) {
	                try{
	                    outFile.close();
	                }catch(IOException ioe){
	                    //
	                }
	            }
	            try{
	                new File(downloader.filePath).delete();
	            }catch(Exception xe){
	                //
	            }
	            // The exception itself is the message obj, which PlayController casts to
	            // Exception.
	            downloader.handler.sendMessage(downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_ERROR, e));
	            e.printStackTrace();
	        }
	    }
	}
}
