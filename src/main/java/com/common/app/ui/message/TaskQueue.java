/*
 * A single-consumer FIFO that hands out one element at a time. enqueue starts dispatching only
 * when nothing is current. After that, the consumer must call processNext when it finishes with an
 * element. When a poll finds the queue empty, current becomes null and onQueueEmpty fires, so the
 * next enqueue starts dispatching again.
 */
package com.common.app.ui.message;

import java.util.ArrayDeque;

public class TaskQueue<T> {

    private ArrayDeque<T> queue;
    private OnQueueTaskListener<T> listener;
    /**
     * Non-null while an element is being worked on; this is the flag that enqueue checks.
     */
    private T current;

    public TaskQueue() {
        queue = new ArrayDeque<T>();
    }

    private void dispatchNext() {
        com.orhanobut.logger.Logger.d("task gift size:" + queue.size());
        // An empty poll leaves current null, which lets a later enqueue restart dispatching.
        current = queue.poll();
        if (current != null) {
            com.orhanobut.logger.Logger.d("task callback");
            if (listener != null) {
                listener.onTaskReady(current);
            }
        } else {
            if (listener != null) {
                listener.onQueueEmpty();
            }
        }
    }

    public void setOnQueueTaskListener(OnQueueTaskListener<T> listener) {
        this.listener = listener;
    }

    /**
     * ArrayDeque rejects null elements, so enqueue(null) throws NullPointerException.
     */
    public void enqueue(T data) {
        com.orhanobut.logger.Logger.d("task add task");
        queue.offer(data);
        if (current == null) {
            com.orhanobut.logger.Logger.d("task start new task");
            dispatchNext();
        }
    }

    /**
     * Must be called exactly once per onTaskReady; each call moves the queue forward by one
     * element.
     */
    public void processNext() {
        dispatchNext();
    }

    public interface OnQueueTaskListener<T> {

        void onTaskReady(T task);

        void onQueueEmpty();
    }
}
