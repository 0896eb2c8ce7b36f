/*
 * Keeps a tagged set of listeners and the ID of a request that is in progress. Listeners are held
 * through weak references, so registering one does not keep it reachable. Registering adds a
 * listener once, prunes cleared references and returns the in-progress ID; unregistering removes
 * the listener along with any cleared entries.
 */
package com.kr4.simplenetworking.listener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkListenerContainer<T> {

    private String tag;
    protected List<WeakReference<T>> listeners;

    /**
     * Null until setInProgressRequestID is called; registerListener returns it unchanged.
     */
    protected String inProgressRequestID;


    public NetworkListenerContainer(String inTag) {
        tag = inTag;

        listeners = new ArrayList<WeakReference<T>>(2);
    }

    public void cleanupListeners(){
        // Cleared references are collected first and removed in a second loop, because removing
        // from the list inside its own for-each loop would throw ConcurrentModificationException.
        ArrayList<WeakReference<T>> removeList = new ArrayList<WeakReference<T>>();

        for (WeakReference<T> ref : listeners)
        {
            if (ref.get() == null)
            {
                removeList.add(ref);
            }
        }
        for (WeakReference<T> ref : removeList)
        {
            listeners.remove(ref);
        }
    }

    public String registerListener(T listener){
        boolean exists = false;
        for (WeakReference<T> listenerRef : listeners){
            // This compares by identity, so an equal but distinct object still gets its own entry.
            if (listener == listenerRef.get()){
                exists = true;
            }
        }
        if (!exists){
            WeakReference<T> newListenerRef = new WeakReference<T>(listener);
            listeners.add(newListenerRef);
        }
        cleanupListeners();

        return getInProgressRequestID();
    }

    public void unregisterListener(T listener){
        ArrayList<WeakReference<T>> removeList = new ArrayList<WeakReference<T>>();

        for (WeakReference<T> ref : listeners)
        {
            // This also drops references whose listener has already been cleared, as
            // cleanupListeners does.
            if (ref.get() == null || ref.get() == listener)
            {
                removeList.add(ref);
            }
        }
        for (WeakReference<T> ref : removeList)
        {
            listeners.remove(ref);
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getInProgressRequestID() {
        return inProgressRequestID;
    }

    public void setInProgressRequestID(String inProgressRequestID) {
        this.inProgressRequestID = inProgressRequestID;
    }

}
