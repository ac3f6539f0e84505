package com.eltator.gamesdk.base;

import java.lang.ref.WeakReference;

/**
 * Base of the view models. The view is held weakly, so a pending request never keeps a closed
 * screen alive; subclasses check isActive() before touching the view.
 */
public abstract class AbsViewModel<V> {
    protected WeakReference<V> view;

    public AbsViewModel(V view) {
        // Only a weak link: view.get() returns null once the view is collected.
        this.view = new WeakReference<>(view);
    }

    protected abstract boolean isActive();
}
