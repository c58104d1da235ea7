package com.apps.pop.ad;

class QueueWorker implements Runnable {

	final TaskQueue queue;

	public boolean running;

	private LoadTask current;

	QueueWorker(TaskQueue queue) {
		this.queue = queue;
		running = false;
		current = null;
	}

	@Override
	public void run() {
		// Any exception thrown by a task ends the loop and the worker thread.
		try {
			running = true;
			while (running) {				
				// Polls every 50 ms while the list is empty. A list that stop has nulled ends the
				// wait.
				while (queue.tasks != null && queue.tasks.isEmpty())
					try {
						Thread.sleep(50);						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}				
				if (queue.tasks != null) {
					// Mode 0 runs the newest task first, otherwise the oldest
					if (queue.mode == 0)
						current = (LoadTask)queue.tasks.removeLast();
					else
						current = (LoadTask)queue.tasks.removeFirst();					
					if (current != null)
						current.execute();					
				}
			}
		} catch (Exception e) {

		}
	}
}
