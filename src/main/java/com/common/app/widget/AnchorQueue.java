/*
 * Wraps a TaskQueue of Anchor items, forwarding enqueue, processNext and the task listener
 * straight to it without adding state or checks.
 */
package com.common.app.widget;

import com.common.app.network.response.Anchor;
import com.common.app.ui.message.TaskQueue;

public class AnchorQueue {
	private TaskQueue<Anchor> queue = new TaskQueue<>();

	public void enqueue(Anchor anchor) {
		queue.enqueue(anchor);
	}

	public void processNext() {
		queue.processNext();
	}

	public void setOnQueueTaskListener(TaskQueue.OnQueueTaskListener<Anchor> taskListener) {
		queue.setOnQueueTaskListener(taskListener);
	}
}
