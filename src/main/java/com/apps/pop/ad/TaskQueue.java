/*
 * Holds a deque of LoadTasks and one worker thread, both created on the first enqueue. Each
 * enqueue sets mode, where 0 means newest-first and anything else oldest-first. stop drops both,
 * so the next enqueue starts afresh.
 */
package com.apps.pop.ad;

import java.util.concurrent.LinkedBlockingDeque;

public class TaskQueue {

	private QueueWorker worker;
	
	LinkedBlockingDeque tasks;
	
	int mode;
	
	public TaskQueue() {}
	
	public void stop(){
		if (worker != null)
			worker.running = false;		
		if (tasks != null)
			tasks.clear();
		worker = null;
		tasks = null;
	}

	public boolean enqueue(LoadTask loadTask,int mode) {
		if (worker == null) {
			synchronized (this) {
				if(worker == null) {
					worker = new QueueWorker(this);
					tasks = new LinkedBlockingDeque();
					new Thread(worker).start();
				}			
			}
		}
		this.mode = mode;
		return tasks.offer(loadTask);
	}
}
