/*
 * Callback for observers told only that a watched collection changed.
 */
package com.torsara.sdk.view.list;

public interface IObserver<T> {
    void onCollectionChanged();
}
