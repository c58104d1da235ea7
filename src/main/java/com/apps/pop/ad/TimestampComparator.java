/*
 * Orders CacheEntry objects by ascending timestamp, so the head of the queue is the entry used
 * longest ago.
 */
package com.apps.pop.ad;

import java.io.Serializable;
import java.util.Comparator;

class TimestampComparator implements Serializable, Comparator {

	final ImageCache cache;

	TimestampComparator(ImageCache cache) {
		super();
		this.cache = cache;
	}

	public int compareByTime(CacheEntry entryA, CacheEntry entryB) {
		// For example, timestamps 5000 and 2000 give 3000, which is positive, so the first entry
		// sorts later.
		return (int) (entryA.getTimestamp() - entryB.getTimestamp());
	}

	@Override
	public int compare(Object a, Object b) {
		CacheEntry entryA = (CacheEntry) a;
		CacheEntry entryB = (CacheEntry) b;
		return compareByTime(entryA, entryB);
	}
}
