/*
 * Keeps a lazily created list of non-null objects without duplicates. Each operation swallows
 * failures and returns false or does nothing instead of throwing.
 */
package app.download.core;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemRegistry {

	/* member vars */
	
	private List items;
	
	/* methods */
	
	public boolean add(Object object) {
		try {
			if (object != null) {
				final List list = getItems();
                // contains relies on the item's equals, so for DownloadTask any object with the
                // same hash counts as a duplicate and is refused.
                return !list.contains(object) && list.add(object);
            }
		} catch (Throwable e) { }
		return false;
	}
	
	protected synchronized List getItems() {
		synchronized (this) {
			if (items == null)
				items = new ArrayList();
		}
		return items;
	}
	
	public boolean remove(Object object) {
		try {
			if (object != null)
				return getItems().remove(object);
		} catch (Throwable e) { }
		return false;
	}
	
	public void clear() {
		try {
			getItems().clear();
		} catch (Throwable e) { }
	}
	
}
