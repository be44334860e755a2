/*
 * One object serves as both an activity result callback and a LiveData observer for a WebFragment,
 * casting each value from Object and forwarding it to a static fragment method.
 */
package com.drarara.base.ui.web;

import android.graphics.Bitmap;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;

import com.weltevo.base.data.LiveDataEvent;

public final class WebResultObserver implements ActivityResultCallback, Observer {

    public final WebFragment fragment;

    public WebResultObserver(WebFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        // The result must be a Bitmap or null; any other type throws ClassCastException.
        WebFragment.onPictureCaptured(this.fragment, (Bitmap) obj);
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        WebFragment.onRebutUiEvent(this.fragment, (LiveDataEvent) obj);
    }
}
