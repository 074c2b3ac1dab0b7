/*
 * Defines the app's folder layout under external storage: a root folder named rootName with five
 * children, for cache, xml, image, download and log files. The base constructor calls
 * buildChildren, so it runs before this class's constructor body.
 */
package cn.melnodex.child.story.storage;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorageTree extends StorageTreeBase {
	public ExternalStorageTree(String rootName) {
		super(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ rootName);

	}

	/**
	 * Adds the node to the list only; parent links are set later, when the base class passes the
	 * list to addChildren.
	 */
	private StorageNode createNode(ArrayList childList, StorageType type, String name) {
		StorageNode child = null;
		try {
			child = new StorageNode();
			child.setType(type);
			child.setName(name);
			childList.add(child);
		} catch (Exception e) {
			child = null;
		}
		return child;
	}

	@Override
	protected List buildChildren() {
		ArrayList childList = null;
		try{
			childList = new ArrayList();
			// Names are relative; StorageManager joins each one to the root's directory path.
			createNode(childList, StorageType.CACHE, "cache");
			createNode(childList, StorageType.XML, "xml");
			createNode(childList, StorageType.IMAGE, "image");
			createNode(childList, StorageType.DOWNLOAD, "download");
			createNode(childList, StorageType.LOG, "Log");
		}catch(Exception e){
			childList = null;
		}
		return childList;
	}

}
