package cn.melnodex.child.story.download;

import java.net.MalformedURLException;

/**
 * 下载器接口
 */
public interface Downloader {
    /**
     * 开始下载
     *
     * @param url        下载地址
     * @param readBegin  下载偏移
     * @param readMaxLen 下载大小限制
     * @return 下载返回码
     * @throws MalformedURLException
     */
    public int start(String url, long readBegin, long readMaxLen) throws MalformedURLException;
}
