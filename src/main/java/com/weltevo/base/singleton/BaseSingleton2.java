/*
 * Two-argument form of the lazy double-checked singleton. The arguments reach the creator only
 * while no instance is held, so later calls ignore theirs until destroyInstance clears the field.
 */
package com.weltevo.base.singleton;

import kotlin.jvm.functions.Function2;

/**
 * 单例创建工厂类，支持两个参数
 */
public abstract class BaseSingleton2<P1, P2, T> {

    private volatile T instance;

    // 创建方法实现
    public abstract Function2<P1, P2, T> getCreator();

    public final T getInstance(P1 param1, P2 param2) {
        T instanceTmp = instance;
        if (null == instanceTmp) {
            synchronized (this) {
                // Checked again inside the lock so that threads racing past the first check create
                // only one instance.
                instanceTmp = instance;
                if (null == instanceTmp) {
                    instance = getCreator().invoke(param1, param2);
                    instanceTmp = instance;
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
