package cn.melnodex.child.story.model;

import android.graphics.Bitmap;

public class ChapterItem {
	/**
	 * -1 means no playback position has been recorded yet.
	 */
	public int playPosition = -1;

	public int pid;
    public String album;
    public int downloaded;
    public int fileCount;
    
    public int categoryId;
    
    public int method;
    public String subtitle;
    public Bitmap bitmap;
    public int newChapter;
    public int audioTime;
    public String downloadName;
    public int downloadStatus;
    public int playCount;
    public int popularity;
    public int progress;
    public boolean hidden = false;
    /**
     * digest and artistLabel start as empty strings rather than null, so callers can call equals
     * on them without a null check.
     */
    public String digest = "";
    public String artistLabel = "";
    
    public int lastPlayed;
    public String artistName;
    public String imageUrl;
    public String filePath;
    
    public int fileSize;
    public int readCount;
    public String author;
    public int sortIndex;
    public String title;
    
    public String originalTitle;
    public int tableId;
    
    public boolean favorite;
    public boolean selected = false;
    {
        favorite = false;
    }
    
    public ChapterItem(int tableId, int method, String title) {
        this.tableId = tableId;
        this.method = method;
        this.title = title;
        // originalTitle keeps the title as given here, so later changes to title (method 7
        // replaces it with the playing book's title) leave the first value intact.
        this.originalTitle = title;
    }
    
    public ChapterItem(){
        
    }

    @Override
    public String toString() {
        return "tableid = " + tableId + "; title = " + title + "; count = " + playCount + "; popularity = " + popularity + "; imageurl = "
               + imageUrl + "; bitmap = " + bitmap + "; newchapter = " + newChapter + " ;";
    }
    
}
