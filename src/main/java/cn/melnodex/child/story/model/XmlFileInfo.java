/*
 * Holds one fetched XML response: its text, file, paging and completion flags, connection result
 * and message.
 */
package cn.melnodex.child.story.model;

import java.io.File;

public class XmlFileInfo {
    public String content;
    public File xmlFile;
    public boolean hasMore;
    public boolean complete;
    public int connResult;
    public String message;
    
    @Override
    public String toString() {
        return "mXmlFile: " + xmlFile + "; connRet: " + connResult;
    }
}
