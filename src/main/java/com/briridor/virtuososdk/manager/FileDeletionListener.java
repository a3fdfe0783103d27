package com.briridor.virtuososdk.manager;

/**
 * Listener interface called when a file has been deleted
 */
interface FileDeletionListener {
	
	/**
	 * send deletion information to interested parties
	 * 
	 * @param delete the deletion value reported for the item
	 * @param deletable the item that has been deleted
	 */
	void itemDeleted(int delete, FileManager.FileDeletionObject deletable);
	
	/**
	 * called when running a deletion operation is complete.  Allows listener 
	 * to take action in bulk when delete is complete
	 */
	void deleteComplete();
}
