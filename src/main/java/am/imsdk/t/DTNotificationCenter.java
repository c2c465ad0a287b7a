/*
 * Routes named notifications to java.util.Observer objects through a process-wide singleton. Each
 * name maps to its own DTObservable, created on the first addObserver for that name and removed
 * from the map once its last observer is removed. Posting from the UI thread calls observers at
 * once; from any other thread postNotification queues delivery on the handler from AppEnv and
 * returns, while postSyncNotification blocks the caller until that handler has run the observers.
 */
package am.imsdk.t;

import app.env.AppEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public final class DTNotificationCenter {

    /*********************************************
     * 消息中心
     ********************************************/
    private HashMap mMapObservables = new HashMap(); // <sNotifyName, DTObservable>

    class DTObservable extends Observable {

        /**
         * Mirrors the observers registered with java.util.Observable, which offers no way to read
         * its own list, so synchronous posts can iterate them.
         */
        private ArrayList mAryObservers = new ArrayList();

        private DTObservable() {}

        @Override
        public void addObserver(Observer observer) {
            mAryObservers.add(observer);
            super.addObserver(observer);
        }

        @Override
        public void deleteObserver(Observer observer) {
            mAryObservers.remove(observer);
            super.deleteObserver(observer);
        }

        /**
         * A copy, so observers may add or remove observers while a sync post iterates it.
         */
        public ArrayList getObservers() {
            return new ArrayList(mAryObservers);
        }

        public void post(Object arg) {
            // notifyObservers does nothing unless the changed flag is set, and it clears the flag
            // again after notifying.
            setChanged();
            notifyObservers(arg);
        }
    }

    /**
     * sNotifyName 消息名称
     * observer 消息接收者对象
     */
    public final void addObserver(String sNotifyName, Observer observer) {
        // A null observer is logged and ignored rather than registered.
        if (observer == null) {
            DTLog.e("addObserver , observer == null");
            return;
        }

        // The observable for a name is created lazily and reused by every later addObserver with
        // that name.
        DTObservable observable = (DTObservable) mMapObservables.get(sNotifyName);
        if (observable == null) {
            observable = new DTObservable();
            mMapObservables.put(sNotifyName, observable);
        }
        observable.addObserver(observer);
    }

    public final void postNotification(String sNotifyName) {
        postNotification(sNotifyName, null);
    }

    public final void postNotification(final String sNotifyName, final Object object) {
        DTLog.d("post Notification:" + sNotifyName);
        // Looked up on the calling thread; a name with no observers returns without touching the
        // handler.
        final DTObservable observable = (DTObservable) mMapObservables.get(sNotifyName);
        if (observable == null) {
            // 没有人接收,那么不用管
        } else {
            if (AppEnv.isUIThread()) {
                observable.post(object);
            } else {
                // Off the UI thread the call returns at once and observers run later on the
                // handler's thread, through the observable captured here.
                AppEnv.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        observable.post(object);
                    }
                });
            }
        }
    }

    //
    // 同步的消息通知到接受消息通知，
    // 应该没必要轻易用这个方法
    public final void postSyncNotification(String sNotifyName) {
        postSyncNotification(sNotifyName, null);
    }

    public final void postSyncNotification(final String sNotifyName, final Object object) {
        DTLog.d("post Sync Notification:" + sNotifyName);
        final DTObservable observable = (DTObservable) mMapObservables.get(sNotifyName);
        if (observable == null) {
            // 没有人接收,那么不用管
        } else {
            // Synchronous delivery calls update directly on a snapshot from getObservers, skipping
            // setChanged, and passes the observable as the first argument just as an async post
            // does.
            if (AppEnv.isUIThread()) {
                for (Observer observer : (ArrayList<Observer>) observable.getObservers()) {
                    observer.update(observable, object);
                }
            } else {
                // A new lock on each call, so concurrent sync posts from different threads each
                // wait only for their own runnable.
                final Object lock = new Object();
                try {
                    // 先持有锁再投递，保证 notify 不会早于 wait
                    synchronized (lock) {
                        AppEnv.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                for (Observer observer : (ArrayList<Observer>) observable.getObservers()) {
                                    observer.update(observable, object);
                                }

                                // Notifying under the same lock wakes the poster only after every
                                // observer's update has returned.
                                synchronized (lock) {
                                    lock.notify();
                                }
                            }
                        });
                        // wait releases the lock so the runnable's synchronized block can enter;
                        // an interrupt lands in the empty catch and the method returns, possibly
                        // before the observers have run.
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }


    public final void removeAllCallbacksAndMessages() {
        // Passing null removes every pending callback and message on that handler, including async
        // notifications queued by postNotification and not yet delivered.
        AppEnv.getHandler().removeCallbacksAndMessages(null);
    }


    public final void removeObserver(String sNotifyName, Observer observer) {
        Observable observable = (Observable) mMapObservables.get(sNotifyName);
        if (observable != null) {
            observable.deleteObserver(observer);
            // Dropping the empty entry means a later post to this name does nothing and a later
            // addObserver starts a new observable.
            if (observable.countObservers() == 0) {
                mMapObservables.remove(sNotifyName);
            }
        }
    }

    //
    // 移除该接收者的所有消息绑定
    public final void removeObserver(Observer observer) {
        // Removing through the iterator is what lets map entries be deleted during this walk
        // without ConcurrentModificationException.
        Iterator itr = mMapObservables.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry en = (Map.Entry) itr.next();
            DTObservable dtObservable = (DTObservable) en.getValue();
            // Deleting an observer that never joined this name changes nothing.
            dtObservable.deleteObserver(observer);
            if (dtObservable.countObservers() == 0) {
                itr.remove();
            }
        }
    }

    //
    // 移除此消息名称的所有绑定
    public final void removeObservers(String sNotifyName) {
        // Only the map entry is dropped; observers stay attached to the detached observable, so a
        // notification already queued from a worker thread still reaches them.
        Observable observable = (Observable) mMapObservables.get(sNotifyName);
        if (observable != null) {
            mMapObservables.remove(sNotifyName);
        }
    }


    /******************************************
     *    单例接口  getInstance
     *****************************************/
    private static volatile DTNotificationCenter sSingleton = null;

    private DTNotificationCenter() {
    }

    /**
     * Double-checked locking: because sSingleton is volatile, the instance built inside the class
     * lock is fully visible to threads that read it without locking.
     */
    public static DTNotificationCenter getInstance() {
        if (sSingleton == null) {
            synchronized (DTNotificationCenter.class) {
                if (sSingleton == null) {
                    sSingleton = new DTNotificationCenter();
                }
            }
        }
        return sSingleton;
    }
}
