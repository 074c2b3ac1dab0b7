/*
 * Builds an APP_BASE root node named rootName and attaches whatever children the subclass
 * supplies.
 */
package cn.melnodex.child.story.storage;

import java.util.List;

public abstract class StorageTreeBase {

	protected StorageNode root;

	protected abstract List buildChildren();

	public StorageTreeBase(String rootName) {
		try{
			StorageNode r = new StorageNode();
			r.setName(rootName);
			r.setType(StorageType.APP_BASE);
			root = r;
			
			// Called from the constructor, so a subclass's own fields are not yet set.
			List childList = buildChildren();
			if(childList != null && childList.size() > 0){
				r.addChildren(childList);
			}
			
		}catch(Exception e){
			
		}
		

	}

	public StorageNode getRoot() {
		return root;
	}

}
