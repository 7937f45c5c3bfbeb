package com.xiaomi.camera.companion.impl;

/**
 * Wrapper class that pass all arguments that need to be passed along with the camera hook event.
 */
public final class HookEventArgs {
  /**
   * Wait state: The sender is not waiting.
   */
  public static final int WAIT_NONE = 0;

  /**
   * Wait state: The sender is waiting for completion.
   */
  public static final int WAIT_WAITING = 1;

  /**
   * Wait state: The message has been handled.
   */
  public static final int WAIT_FINISHED = 2;

  private static final Object sPoolLock = new Object();
  private static HookEventArgs sPool;
  private static int sPoolSize = 0;

  private static final int MAX_POOL_SIZE = 10;

  private boolean mInPool;
  private HookEventArgs mNext;

  public int mWaitState = WAIT_NONE;

  public int what = 0;
  public int arg1 = 0;
  public int arg2 = 0;
  public Object obj = null;

  /**
   * Constructor. Use obtain() instead.
   */
  private HookEventArgs() {
  }

  /**
   * Returns a HookEventArgs instance from the global pool or creates a new one if none are available.
   *
   * @return The instance.
   */
  public static HookEventArgs obtain() {
    // The pool is shared by all threads, so it is taken under a static lock; an empty pool falls
    // through and creates a new object.
    synchronized (sPoolLock) {
      if (sPoolSize > 0) {
        HookEventArgs m = sPool;
        sPool = sPool.mNext;
        m.mNext = null;
        m.mInPool = false;
        sPoolSize -= 1;
        return m;
      }
    }
    return new HookEventArgs();
  }

  /**
   * Set finished state.
   */
  public void complete() {
    synchronized (this) {
      if (mWaitState != WAIT_WAITING) {
        throw new IllegalStateException("Not waiting");
      }
      mWaitState = WAIT_FINISHED;
      // Wakes the thread blocked in sendMessageAndWait, which waits on this same object.
      notifyAll();
    }
  }

  /**
   * Return this object to the global pool for reuse.
   */
  public void recycle() {
    if (mInPool) {
      throw new IllegalStateException("Already recycled.");
    }

    // An object still being waited on is left alone; the sender recycles it after resetting the
    // state to WAIT_NONE.
    if (mWaitState != WAIT_NONE) {
      return;
    }

    synchronized (sPoolLock) {
      clear();

      // Beyond ten pooled objects extra ones are cleared but dropped and left to the garbage
      // collector.
      if (sPoolSize < MAX_POOL_SIZE) {
        mNext = sPool;
        mInPool = true;
        sPool = this;
        sPoolSize++;
      }
    }
  }

  private void clear() {
    what = 0;
    arg1 = 0;
    arg2 = 0;
    obj = null;
  }
}
