/*
 * Key for the image cache: a URL-like key string plus a last-access timestamp. Equality and
 * hashing use the key alone, so an entry with a new timestamp still matches the stored one in the
 * cache map, while TimestampComparator orders entries by timestamp.
 */
package com.apps.pop.ad;

public class CacheEntry {
	private String key = "";

	private long timestamp = 0;

	public CacheEntry(String key, long timestamp) {
		this.key = key;
		this.timestamp = timestamp;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Changing the timestamp of an entry already queued does not reorder it; ImageCache removes
	 * the entry and offers it again.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null)            
			return false;        
		if (this == obj)
			return true;        
		if (getClass() != obj.getClass())            
			return false;        
		if (!(obj instanceof CacheEntry))            
			return false;       
		CacheEntry entry = (CacheEntry) obj;        
		if (key.equals(entry.getKey()))            
			return true;        
		return false;    
	}
	@Override    
	public int hashCode() {        
		return key.hashCode();    
	}
}
