/*
 * Declares first-in, first-out operations, with add/enqueue and remove/dequeue as paired names for
 * the same steps.
 */
package com.braratec.local.client.util;

/**
 * Queue abstract data type.
 */

public interface Queue {
    public void add (Object obj);
    public void enqueue (Object obj);
    public Object remove ();
    public Object dequeue ();
    public Object peek ();
    public int size ();
    public boolean isEmpty ();
    public void clear ();
}
