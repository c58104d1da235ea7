/*
 * Base class for queued jobs: a key plus an execute method run by the queue's worker. Two tasks
 * are equal when their keys match.
 */
package com.apps.pop.ad;

public abstract class LoadTask {

	public String key = "";
	
	public String getKey() {
		return key;
	}

	public LoadTask(String key) {
		this.key = key;		
	}

	public abstract void execute();
	
	@Override
	public boolean equals(Object o) {
		LoadTask obj = (LoadTask)o;		
		return key.equals(obj.getKey());
	}	
}
