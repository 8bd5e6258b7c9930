/*
 * Base class for resettable singletons. Each constructor adds the new instance to a static list,
 * and releaseAll calls release on every listed instance.
 */
package com.didi.ddrive.managers;

import java.util.ArrayList;
import java.util.List;

/**
 * 代驾的单例管理器。每个实例创建时登记，退出应用时由 releaseAll 逐个释放。
 */
public abstract class AbsManager {

    private static final List<AbsManager> sManagers = new ArrayList<AbsManager>();

    protected AbsManager() {
        synchronized (sManagers) {
            sManagers.add(this);
        }
    }

    /**
     * 释放单例，下次 getInstance 会重新创建
     */
    public abstract void release();

    public static void releaseAll() {
        List<AbsManager> managers;
        synchronized (sManagers) {
            // Copies and clears the list under the lock, then calls release outside the loop's
            // source list. A manager created during release lands in the fresh list and does not
            // disturb this loop.
            managers = new ArrayList<AbsManager>(sManagers);
            sManagers.clear();
        }
        for (AbsManager manager : managers) {
            manager.release();
        }
    }
}
