/*
 * Lazily builds one instance from the subclass's creator using double-checked locking on a
 * volatile field; destroyInstance clears it, so the next getInstance call creates a new one.
 */
package com.weltevo.base.singleton;

import kotlin.jvm.functions.Function0;

/**
 * 单例创建工厂类
 */
public abstract class BaseSingleton0<T> {

    private volatile T instance;

    // 创建方法实现
    public abstract Function0<T> getCreator();

    public final T getInstance() {
        T instanceTmp = instance;
        if (null == instanceTmp) {
            synchronized (this) {
                // Read again under the lock, because another thread may have created the instance
                // while this one waited.
                instanceTmp = instance;
                if (null == instanceTmp) {
                    instanceTmp = getCreator().invoke();
                    instance = instanceTmp;
                }
            }
        }
        return instanceTmp;
    }

    // 释放实例
    public final void destroyInstance() {
        instance = null;
    }

}
