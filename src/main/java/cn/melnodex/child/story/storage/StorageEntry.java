/*
 * Pairs a storage type with the directory StorageManager made for it.
 */
package cn.melnodex.child.story.storage;

import java.io.File;

class StorageEntry {
	public StorageType type;
	public File dir;
	
	public StorageEntry(StorageType t, File d) {
	    type = t;
	    dir = d;
	}
}
