/*
 * Wraps a bounded blocking queue: pop waits while it is empty, push waits while it is full, and
 * the default size is 10 slots.
 */
package com.weltarix.communicate.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Storage<P> {

    BlockingQueue<P> queues;

    public Storage() {
        queues = new LinkedBlockingQueue<>(10);
    }

    /**
     * The capacity must be positive, or LinkedBlockingQueue throws IllegalArgumentException.
     */
    public Storage(int capacity) {
        queues = new LinkedBlockingQueue<>(capacity);
    }

    public P pop() throws InterruptedException {
        return queues.take();
    }

    public void push(P data) throws InterruptedException {
        queues.put(data);
    }
}
