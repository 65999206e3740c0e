package com.braratec.local.client.util;

import java.util.Vector;

/**
 * Implementation of a queue as a <code>Vector</code>.
 * Note: The head of the queue is kept at index 0 of the vector.
 */

public class QueueVector implements Queue {
    /**
     * The head is at index 0. Each Vector call is synchronized, but remove() uses two calls, so
     * threads sharing one queue need their own lock around it.
     */
    protected Vector data;

    /**
     * Creates an empty queue.
     */
    public QueueVector() {
      data = new Vector();
    }

    /**
     * Creates an empty queue of a certain capacity.
     *
     * @param capacity the size of the queue
     */
    public QueueVector(int capacity) {
      // Sets only the starting capacity; the vector still grows past it.
      data = new Vector(capacity);
    }

    /**
     * Adds an object to the tail of the queue.
     *
     * @param obj the object to be enqueued
     */
    public void add(Object obj) {
      data.addElement(obj);
    }

    /**
     * Adds an object to the tail of the queue.
     *
     * @param obj the object to be enqueued
     */
    public void enqueue(Object obj) {
      add(obj);
    }

    /**
     * Removes the head of the queue and returns it.
     *
     * @return the head of the queue
     */
    public Object remove() {
      // On an empty queue, elementAt(0) throws ArrayIndexOutOfBoundsException, so check isEmpty()
      // first. Removing index 0 shifts every remaining element down.
      Object head = data.elementAt(0);
      data.removeElementAt(0);
      return head;
    }

    /**
     * Removes the head of the queue and returns it.
     *
     * @return the head of the queue
     */
    public Object dequeue() {
      return remove();
    }

    /**
     * Returns the head of the queue.
     *
     * @return the head of the queue
     */
    public Object peek() {
      // Like remove(), this throws on an empty queue instead of returning null.
      return data.elementAt(0);
    }

    /**
     * Returns the number of objects in the queue.
     *
     * @return the number of objects in the queue
     */
    public int size() {
      return data.size();
    }

    /**
     * Removes all objects from the queue.
     */
    public void clear() {
      data.clear();
    }

    /**
     * Tests whether the queue is empty.
     *
     * @return true if the queue is empty
     */
    public boolean isEmpty() {
      return data.isEmpty();
    }

    /**
     * Returns a String representation of objects in the queue
     *
     * @return a string representation of the objects in the queue
     */
    public String toString() {
      StringBuffer buf = new StringBuffer();
      // Gives, for example, "<QueueArray: a b>", or "<QueueArray:>" when empty.
      buf.append("<QueueArray:");
      for (int i = 0; i < data.size(); i++) {
	buf.append(" " + data.elementAt(i));
      }
      buf.append(">");
      return buf.toString();
    }
}
