/*
 * Lifecycle contract for pooled worker objects: create, wait, notify and destroy.
 */
package com.dw.thread;

public abstract class ThreadObject {
     public abstract void create() throws NotCreateException;
     public abstract void waitThread();
     public abstract void notifyThread();
     public abstract void destroy();
}
