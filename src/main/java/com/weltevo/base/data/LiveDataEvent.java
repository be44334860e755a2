package com.weltevo.base.data;

/**
 * LiveData 一次性事件：内容只被处理一次
 */
public class LiveDataEvent<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public LiveDataEvent(T content) {
        this.content = content;
    }

    /**
     * Returns the content and marks it handled; null once it has been handled.
     */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }

    /**
     * Returns the content without marking it handled.
     */
    public T peekContent() {
        return content;
    }
}
