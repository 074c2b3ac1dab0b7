/*
 * Mutable record for one list entry, either a playable chapter or a sublist, which loaders fill
 * and the list, adapter and playback state read; all fields are public and set directly.
 */
package cn.melnodex.child.story.model;

import android.graphics.Bitmap;

public class ChapterItem {
	public int playPosition = -1;

	public int pid;
    public String url;
    public int series;
    public int score;
    
    public int categoryId;
    
    public int method;
    public String subtitle;
    public Bitmap bitmap;
    public int newChapter;
    public int audioTime;
    public String downloadName;
    public int isMusic;
    public int playCount;
    public int popularity;
    public int duration;
    public boolean hidden = false;
    /**
     * Both start empty, not null; SongAdapter calls equals on artistLabel and caches the label it
     * builds there.
     */
    public String digest = "";
    public String artistLabel = "";
    
    public int lastPlayed;
    public String album;
    public String imageUrl;
    public String filePath;
    
    public int cateId;
    public int fileSize;
    public String parentId;
    public int childCount;
    public String title;
    
    public String searchKey;
    public int tableId;
    
    public boolean favorite;
    public boolean selected = false;
    {
        favorite = false;
    }
    
    /**
     * Builds the minimal item that a ChapterListFragment uses as its book from its arguments;
     * every other field keeps its default.
     */
    public ChapterItem(int tableId, int method, String title) {
        this.tableId = tableId;
        this.method = method;
        this.title = title;
        // searchKey keeps the title as given here, so later changes to title (method 7
        // replaces it with the playing book's title) leave the first value intact.
        this.searchKey = title;
    }
    
    /**
     * Leaves every field at its default for a loader to fill.
     */
    public ChapterItem(){
        
    }

    @Override
    public String toString() {
        return "tableid = " + tableId + "; title = " + title + "; count = " + playCount + "; popularity = " + popularity + "; imageurl = "
               + imageUrl + "; bitmap = " + bitmap + "; newchapter = " + newChapter + " ;";
    }
    
}
