/*
 * Plain mutable record of one download: its ids, total and downloaded length, format, signature,
 * progress, status, directory and file name; toString prints all ten fields on one line.
 */
package cn.melnodex.child.story.model;

public class DownloadInfo {
    public int rid;
    public int tableId;
    public long fileLength;
    public long downLength;
    public String format;
    public String signature;
    public int progress;
    public int status;
    public String directory; // 文件所在的目录
    public String name; // 文件名称

    @Override
    public String toString() {
        return "rid = " + rid + "; tableId = " + tableId + "; directory = " + directory + "; name = " + name + "; status = " + status + "; filelength = "
               + fileLength + "; downlength = " + downLength + "; sig = " + signature + "; format = " + format + "; progress = " + progress + ";";
    }

}
