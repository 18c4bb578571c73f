/*
 * Runs FacebookLinkStatProcessor.processUrl on the first URL in a background AsyncTask. It hands
 * the result, or null if processing threw anything, to a listener on the main thread. The listener
 * is held only weakly, so it can be collected before the task finishes.
 */
package com.shamanland.facebook.likebutton;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class FacebookLinkStatTask extends AsyncTask<String, Void, FacebookLinkStatProcessor.Result> {

    public interface Listener {
        void onPostExecute(FacebookLinkStatProcessor.Result result);
    }

    private final FacebookLinkStatProcessor mProcessor;
    private final WeakReference<Listener> mListener;

    public FacebookLinkStatTask(final FacebookLinkStatProcessor processor, final Listener listener) {
        mProcessor = processor;
        mListener = new WeakReference<Listener>(listener);
    }

    @Override
    protected FacebookLinkStatProcessor.Result doInBackground(String... urls) {
        try {
            return mProcessor.processUrl(urls[0]);
        } catch (final Throwable ignore) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(FacebookLinkStatProcessor.Result result) {
        // If the listener has been garbage-collected meanwhile, get() returns null and the result
        // is dropped.
        final Listener listener = mListener.get();

        if (listener != null) {
            listener.onPostExecute(result);
        }
    }
}
