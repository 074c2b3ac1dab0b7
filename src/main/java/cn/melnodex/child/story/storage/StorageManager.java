/*
 * Turns a StorageTreeBase definition into real folders and records each one by type. createAll
 * must run first, or getDir finds nothing. createTree goes depth-first, parent before children,
 * because each child's path comes from its parent's recorded directory.
 */
package cn.melnodex.child.story.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class StorageManager {

	private StorageTreeBase tree;
	private ArrayList entries;

	/**
	 * 通过一个树结构的定义来建立相同结构的文件夹树
	 */
	public StorageManager(StorageTreeBase x) {
		tree = x;
		entries = new ArrayList();
	}

	private boolean createTree(StorageNode root) {
		try {
			String path = null;
			boolean ret = true;
			StorageNode pRoot = root.getParent();
			if (pRoot == null) {
				// The root's name is used as a full path; ExternalStorageTree supplies an absolute
				// one.
				path = root.getName();
			} else {
				File inDir = getDir(pRoot.getType());
				path = inDir.getAbsolutePath() + File.separator + root.getName();
			}
			File newDir = new File(path);

			if (!newDir.exists()) {
				// mkdirs also makes missing parent folders, and an existing folder counts as
				// success.
				ret = newDir.mkdirs();
			}

			if (!ret) {
				return false;
			} else {

				// Entries stay recorded even if a later child fails; calling createAll twice
				// records duplicates, and getDir returns the first.
				entries.add(new StorageEntry(root.getType(), newDir));
			}

			Collection children = root.getChildren();
			if (children != null) {
				for (Object o : children) {
					// Stops at the first failing child, so its later siblings are neither created
					// nor recorded.
					if (!createTree((StorageNode) o)) {
						ret = false;
						break;
					}
				}
			}

			return ret;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 获得已经创建的文件夹图
	 */
	public File getDir(StorageType category) {
		
		try{
			Iterator iterator = entries.iterator();
			
			do {
				if (!iterator.hasNext())
					return null;
				StorageEntry entry = (StorageEntry) iterator.next();
				// Linear search in creation order; the first entry of the type wins.
				if (!entry.type.equals(category))
					continue;
				return entry.dir;
			} while (true);
		}catch(Exception e){
			
		}
		return null;
	}

	/**
	 * 创建已经定义的文件夹树
	 */
	public boolean createAll() {
		try{
			
			return createTree(tree.getRoot());
		}catch(Exception e){
			
		}
		return false;
	}

	/**
	 * 获取dir地址
	 */
	public String getDirPath(StorageType type) {
		try{
			
			File dir = getDir(type);
			if (dir == null || !dir.exists()) {
				dir.mkdir();
			}
			return dir.getAbsolutePath();
		}catch(Exception e){
			
		}
		
		return null;
	}

}
