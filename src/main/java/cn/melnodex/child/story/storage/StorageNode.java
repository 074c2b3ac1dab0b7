/*
 * One node of the folder definition: a type, a name relative to its parent, a parent link and a
 * child list made on first add. addChild sets the child's parent link, which StorageManager
 * follows to build paths.
 */
package cn.melnodex.child.story.storage;

import java.util.ArrayList;
import java.util.List;

public class StorageNode {

	private StorageType type;
	private String name;
	private StorageNode parent;

	private List children;

	public StorageType getType() {
		return type;
	}

	public void setType(StorageType type) {
		this.type = type;
	}

	public void setParent(StorageNode parent) {
		this.parent = parent;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addChildren(List childList) {
		try{
			
			// A null or empty list leaves children null, so getChildren can return null.
			if(childList == null || childList.size() == 0){
				return;
			}
			// A non-StorageNode element throws, the catch ends the loop, and earlier children stay
			// attached.
			for(Object child : childList){
				addChild((StorageNode)child);
			}
		}catch(Exception e){
			return;
		}
	}

	public String getName() {
		return name;
	}

	public void addChild(StorageNode root) {
		try{
			
			if(children == null){
				children = new ArrayList<StorageNode>();
			}
			root.setParent(this);
			children.add(root);
		}catch(Exception e){}
	}

	public StorageNode getParent() {
		return parent;
	}

	public List getChildren() {
		return children;
	}

	
}
