/*
 * Runs annotation writes one at a time on a single background loop. addTask appends to a shared
 * deque under its monitor and wakes the loop. doInBackground polls one job at a time and runs it
 * outside the lock. isBusy reads the same deque plus a running flag. stop cancels the task and
 * clears the deque; its notify wakes a waiting loop, which then sees the cancellation and exits.
 */
package com.dorvador.ofdview.task;

import android.os.AsyncTask;

import com.dorvador.ofdview.OFDView;
import com.dorvador.ofdview.tools.Logger;

import java.util.ArrayDeque;

/**
 * Runs the view's annotation writes (saving an edited annotation model into the document and
 * the like) one after another off the UI thread, for the whole life of a loaded document. OFDView
 * waits until it is no longer busy before it saves, so every queued write reaches the file.
 * Writes still queued when the view is recycled are dropped.
 */
public class AnnotationTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "AnnotationTask";

    private final OFDView ofdView;
    private final ArrayDeque<Runnable> jobs = new ArrayDeque<>();
    /**
     * Guarded by jobs. It is true from the moment a job is polled until the loop comes back for
     * the next one, so isBusy stays true in the gap between poll and run.
     */
    private boolean running;

    public AnnotationTask(OFDView ofdView) {
        this.ofdView = ofdView;
    }

    /** Queues a write; writes run in the order they come. */
    public void addTask(Runnable job) {
        synchronized (jobs) {
            jobs.add(job);
            jobs.notify();
        }
    }

    /** True while a write is queued or running. */
    public boolean isBusy() {
        synchronized (jobs) {
            return running || !jobs.isEmpty();
        }
    }

    /** Ends the task; queued writes are dropped. */
    public void stop() {
        cancel(true);
        synchronized (jobs) {
            jobs.clear();
            jobs.notify();
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        while (!isCancelled()) {
            Runnable job;
            synchronized (jobs) {
                running = false;
                if (jobs.isEmpty()) {
                    try {
                        jobs.wait();
                    } catch (InterruptedException e) {
                        break;
                    }
                    continue;
                }
                job = jobs.poll();
                running = true;
            }
            // A job taken after the view is recycled is skipped, but it has already left the
            // deque.
            if (ofdView.isRecycled()) {
                continue;
            }
            try {
                job.run();
            } catch (RuntimeException e) {
                Logger.error(TAG, "annotation write: " + e);
            }
        }
        synchronized (jobs) {
            running = false;
        }
        return null;
    }
}
