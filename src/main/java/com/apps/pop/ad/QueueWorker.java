package com.apps.pop.ad;

class QueueWorker implements Runnable {

	final TaskQueue queue;

	public volatile boolean running;

	private LoadTask current;

	QueueWorker(TaskQueue queue) {
		this.queue = queue;
		running = true;
		current = null;
	}

	@Override
	public void run() {
		// A task's exception is logged and the loop goes on; one from a list that stop has nulled
		// or cleared ends the loop and the worker thread.
		try {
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
						try {
							current.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			}
		} catch (Exception e) {

		}
	}
}
