/*
 * Worker thread that takes queued tasks one at a time and runs consume on each, so callers of
 * addTask never do the work themselves.
 */
package com.weltarix.communicate.concurrent;

public abstract class ConsumerThread<T> extends Thread {

    Storage<T> storage = new Storage<>();

    @Override
    public void run() {
        while (!isInterrupted()) {
            try {
                T task = storage.pop();
                if (task!=null) {
                    consume(task);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt while waiting in pop ends the loop, and any tasks still queued are
                // never run.
                break;
            }
        }
    }

    public abstract void consume(T task);

    public void addTask(T data){
        try {
            // Blocks while the queue is full (10 slots by default); an interrupt here drops the
            // task.
            storage.push(data);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
