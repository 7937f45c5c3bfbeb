/*
 * Bounds a LinkedHashMap: after each insert the eldest entry is removed once the size exceeds
 * mMaximumCapacity. With accessOrder true, eviction follows least recent use.
 */
package com.miui.home.resourcebrowser.widget;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataCache extends LinkedHashMap {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Defaults to 0, so until it is set each put evicts an entry right after insertion.
	 */
	private int mMaximumCapacity;

	public DataCache() {
		super();
	}

	public DataCache(int capacity) {
		super(capacity);
	}

	public DataCache(int capacity, float loadFactor) {
		super(capacity, loadFactor);
	}

	public DataCache(int capacity, float loadFactor, boolean accessOrder) {
		super(capacity, loadFactor, accessOrder);
	}

	public DataCache(Map map) {
		super(map);
	}

	public void setMaximumCapacity(int maximumCapacity) {
		this.mMaximumCapacity = maximumCapacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		return size() > mMaximumCapacity;
	}
}
