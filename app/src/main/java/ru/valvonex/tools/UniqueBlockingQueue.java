/*
 * A first-in, first-out blocking queue that holds each element at most once. A HashMap from
 * element to its node in a doubly linked chain gives fast duplicate checks and removal by value,
 * while mFirstNode and mLastNode mark the chain's ends. One ReentrantLock guards the map and the
 * chain together. add signals mNonEmptyCondition so that take and the timed poll wake when an
 * element arrives. The queue is unbounded, so every insertion method succeeds without waiting.
 */
package ru.valvonex.tools;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class UniqueBlockingQueue<T> implements BlockingQueue<T> {

    private final ReentrantLock mLock = new ReentrantLock();
    /**
     * Signalled by add whenever a new element is linked; take and the timed poll wait on it while
     * the chain is empty.
     */
    private final Condition mNonEmptyCondition = mLock.newCondition();
    /**
     * Maps each element to its node, so its size is the queue size and membership tests use it
     * instead of walking the chain.
     */
    private final Map<T, Node<T>> mElementsMap = new HashMap<>();
    /**
     * Head of the chain, null only when the queue is empty.
     */
    private Node<T> mFirstNode;
    /**
     * Tail, set only while two or more elements are queued; with one element it stays null and
     * that element lives in mFirstNode alone.
     */
    private Node<T> mLastNode;

    /**
     * Appends e unless an equal element is already queued. In that case the existing node keeps
     * its place, only its stored object is replaced, no signal is sent, and the result is still
     * true.
     */
    public boolean add(final T e) {
        mLock.lock();
        try {
            Node<T> node = mElementsMap.get(e);
            if (node == null) {
                node = new Node<>(e);
                // Empty queue: the node becomes the head and the tail stays null.
                if (mFirstNode == null) {
                    mFirstNode = node;
                } else if (mLastNode == null) {
                    mLastNode = node;
                    mFirstNode.Next = mLastNode;
                    mLastNode.Prev = mFirstNode;
                } else {
                    // Three or more elements: append after the current tail.
                    mLastNode.Next = node;
                    node.Prev = mLastNode;
                    mLastNode = node;
                }
                mElementsMap.put(e, node);
                mNonEmptyCondition.signalAll();
            } else {
                node.Obj = e;
            }
        } finally {
            mLock.unlock();
        }
        return true;
    }

    /**
     * Detaches node and repairs the ends, returning false only for null so callers can pass a map
     * lookup directly. Example with A and B queued: unlinking B clears A.Next and makes mLastNode
     * A, and the check below then nulls the tail to restore the one-element form.
     */
    private boolean unlink(final Node<T> node) {
        if (node != null) {
            final Node<T> prev = node.Prev;
            final Node<T> next = node.Next;
            node.Prev = null;
            node.Next = null;
            if (prev != null) {
                prev.Next = next;
            }
            if (next != null) {
                next.Prev = prev;
            }
            if (node == mFirstNode) {
                mFirstNode = next;
            } else if (node == mLastNode) {
                mLastNode = prev;
            }
            // When head and tail meet, at most one element remains, so the tail is cleared and the
            // head's forward link is dropped.
            if (mFirstNode == mLastNode) {
                mLastNode = null;
                if (mFirstNode != null) {
                    mFirstNode.Next = null;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Each element goes through add, which takes the lock on its own, so other threads can
     * interleave between elements; duplicates in c collapse to one entry.
     */
    public boolean addAll(@NonNull final Collection<? extends T> c) {
        for (final T task : c) {
            add(task);
        }
        return true;
    }

    @Override
    public void clear() {
        mLock.lock();
        try {
            mElementsMap.clear();
            mFirstNode = null;
            mLastNode = null;
        } finally {
            mLock.unlock();
        }
    }

    public boolean offer(@NonNull final T t) {
        return add(t);
    }

    @Override
    public T remove() {
        mLock.lock();
        try {
            if (mFirstNode == null) {
                return null;
            }
            final T result = mFirstNode.Obj;
            mElementsMap.remove(result);
            final Node<T> next = mFirstNode.Next;
            // next equals mLastNode in two cases. With one element both are null and the queue
            // empties. With two elements the tail becomes the sole head and the tail reference is
            // cleared.
            if (next == mLastNode) {
                if (mLastNode != null) {
                    mLastNode.Prev = null;
                }
                mFirstNode = mLastNode;
                mLastNode = null;
            } else {
                if (next != null) {
                    next.Prev = null;
                }
                mFirstNode = next;
            }
            return result;
        } finally {
            mLock.unlock();
        }
    }

    public T poll() {
        return remove();
    }

    public T element() {
        mLock.lock();
        try {
            return mFirstNode != null ? mFirstNode.Obj : null;
        } finally {
            mLock.unlock();
        }
    }

    public T peek() {
        return element();
    }

    public void put(final T t) throws InterruptedException {
        add(t);
    }

    /**
     * The timeout is ignored because the unbounded queue never makes an insertion wait.
     */
    public boolean offer(final T t, final long timeout, @NonNull final TimeUnit unit) throws InterruptedException {
        return add(t);
    }

    /**
     * await releases the lock while waiting; isEmpty and remove lock the same ReentrantLock again,
     * which a thread that already holds it may do.
     */
    public T take() throws InterruptedException {
        mLock.lock();
        try {
            // A loop is used because wake-ups can be spurious, and another taker may empty the
            // queue first.
            while (isEmpty()) {
                mNonEmptyCondition.await();
            }
            return remove();
        } finally {
            mLock.unlock();
        }
    }

    public T poll(final long timeout, @NonNull final TimeUnit unit) throws InterruptedException {
        mLock.lock();
        try {
            while (isEmpty()) {
                // Each wake-up that finds the queue still empty starts a fresh wait of the full
                // timeout; after a timeout, remove returns null.
                if (!mNonEmptyCondition.await(timeout, unit)) {
                    // timed out: remove() yields null on an empty queue
                    break;
                }
            }
            return remove();
        } finally {
            mLock.unlock();
        }
    }

    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    /**
     * The map lookup finds the node directly, wherever it sits in the chain.
     */
    public boolean remove(final Object o) {
        mLock.lock();
        try {
            return unlink(mElementsMap.remove(o));
        } finally {
            mLock.unlock();
        }
    }

    public boolean removeAll(@NonNull final Collection<?> c) {
        mLock.lock();
        try {
            boolean changed = false;
            for (final Object o : c) {
                // The non-short-circuit |= still unlinks every later element after the first
                // change.
                changed |= unlink(mElementsMap.remove(o));
            }
            return changed;
        } finally {
            mLock.unlock();
        }
    }

    public boolean retainAll(@NonNull final Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    public int size() {
        mLock.lock();
        try {
            return mElementsMap.size();
        } finally {
            mLock.unlock();
        }
    }

    @NonNull
    public Object[] toArray() {
        mLock.lock();
        try {
            return mElementsMap.keySet().toArray();
        } finally {
            mLock.unlock();
        }
    }

    @NonNull
    public <T1> T1[] toArray(final T1[] a) {
        mLock.lock();
        try {
            return mElementsMap.keySet().toArray(a);
        } finally {
            mLock.unlock();
        }
    }

    public boolean contains(final Object o) {
        mLock.lock();
        try {
            return mElementsMap.containsKey(o);
        } finally {
            mLock.unlock();
        }
    }

    public boolean containsAll(@NonNull final Collection<?> c) {
        mLock.lock();
        try {
            for (final Object o : c) {
                if (!mElementsMap.containsKey(o)) {
                    return false;
                }
            }
            return true;
        } finally {
            mLock.unlock();
        }
    }

    public boolean isEmpty() {
        mLock.lock();
        try {
            return mFirstNode == null;
        } finally {
            mLock.unlock();
        }
    }

    @NonNull
    public Iterator<T> iterator() {
        mLock.lock();
        try {
            return new Iterator<T>() {
                private Node<T> mCurrentNode = mFirstNode;
                private T mObj = null;

                public boolean hasNext() {
                    return mCurrentNode != null;
                }

                public T next() {
                    mLock.lock();
                    try {
                        mObj = mCurrentNode == null ? null : mCurrentNode.Obj;
                        mCurrentNode = mCurrentNode != null ? mCurrentNode.Next : null;
                        return mObj;
                    } finally {
                        mLock.unlock();
                    }
                }

                public void remove() {
                    mLock.lock();
                    try {
                        // Removes the element most recently returned by next, found through the
                        // map.
                        final Node<T> node = mElementsMap.remove(mObj);
                        unlink(node);
                    } finally {
                        mLock.unlock();
                    }
                }
            };
        } finally {
            mLock.unlock();
        }
    }

    public int drainTo(@NonNull final Collection<? super T> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    /**
     * Moves up to maxElements from the head into c. Example with five queued and maxElements 2:
     * the first two are added and dropped from the map, the third becomes the head, and 2 is
     * returned. Otherwise everything is copied in order, the queue is emptied, and the size is
     * returned, which is 0 when the queue was empty.
     */
    public int drainTo(@NonNull final Collection<? super T> c, final int maxElements) {
        mLock.lock();
        try {
            final int size = mElementsMap.size();
            if (size > maxElements) {
                for (int i = 0; i < maxElements; i++) {
                    c.add(mFirstNode.Obj);
                    mElementsMap.remove(mFirstNode.Obj);
                    mFirstNode = mFirstNode.Next;
                }
                // The new head is cut from the drained nodes; if it is also the tail, only one
                // element remains and the tail is cleared.
                mFirstNode.Prev = null;
                if (mFirstNode == mLastNode) {
                    mLastNode = null;
                }
                return maxElements;
            }
            for (Node<T> node = mFirstNode; node != null; node = node.Next) {
                c.add(node.Obj);
            }
            mFirstNode = null;
            mLastNode = null;
            mElementsMap.clear();
            return size;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * A chain link holding one queued element and pointers to its neighbours.
     */
    private static class Node<T> {
        public Node<T> Prev;
        public Node<T> Next;
        public T Obj;

        public Node(final T obj) {
            Obj = obj;
        }

        @Override
        public boolean equals(final Object o) {
            return o instanceof Node && Obj != null && Obj.equals(o);
        }
    }
}
