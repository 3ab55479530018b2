/*
 * Keeps an ordered list of non-null items plus a list of observers, and calls onCollectionChanged
 * on each observer after every successful add, remove, move or update. Mutations and observer
 * registration all run under one lock, and observers are notified while that lock is still held.
 */
package com.torsara.sdk.model;

import com.torsara.sdk.view.list.IObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ObservableCollection<T> {
	
	/**
	 * Static, so this one lock is shared by every instance of the class, not just this collection.
	 */
	private static final Object _collectionLock = new Object();
	
	private final List<T> _collection = new ArrayList<T>();
	private final List<IObserver<T>> _observers = new ArrayList<IObserver<T>>();
	
	public void addObserver(IObserver<T> observer) {
		synchronized (_collectionLock) {
			if(observer != null) {
				_observers.add(observer);
			}
		}
	}
	
	public void removeObserver(IObserver observer) {
		synchronized (_collectionLock) {
			if(observer != null && _observers.contains(observer)) {
				_observers.remove(observer);
			}
		}
	}
	
	public void add(T item) {
		synchronized (_collectionLock) {
			if(item != null) {
				_collection.add(item);
				notifyObservers();
			}
		}
	}
	
	public void remove(T item) {
		synchronized (_collectionLock) {
			if(item != null && _collection.contains(item)) {
				_collection.remove(item);
				notifyObservers();
			}
		}
	}
	
	public void move(int fromIndex, int destIndex) {
		synchronized (_collectionLock) {
			// An empty list gives -1, so every index is rejected.
			int lastIndex = _collection.size() - 1;
			if(checkBounds(lastIndex, fromIndex, destIndex)) {
				T t = _collection.get(fromIndex);
				_collection.remove(fromIndex);
				// The removal leaves one item fewer, so the destIndex already checked against the
				// old last index is at most the new size and the insert stays in range.
				_collection.add(destIndex, t);
				notifyObservers();
			}
		}
	}
	
	public void updateItem(T item, int index) {
		synchronized (_collectionLock) {
			int lastIndex = _collection.size() - 1;
			if(item != null && checkBounds(lastIndex, index)) {
				_collection.set(index, item);
				notifyObservers();
			}
		}
	}
	
	public Collection<T> getItems() {
		return Collections.unmodifiableCollection(_collection);
	}
	
	/**
	 * Runs inside the caller's synchronized block, so each change and its notifications happen
	 * together under the lock.
	 */
	private void notifyObservers() {
		for(IObserver<T> observer : _observers) {
			observer.onCollectionChanged();
		}
	}
	
	/**
	 * True only if every index lies in 0..upperBound; e.g. three items give upperBound 2, so
	 * move(0, 2) passes and move(0, 3) fails.
	 */
	private static boolean checkBounds(int upperBound, int... indices) {
		boolean result = true;
		for(int index : indices) {
			if(index < 0 || index > upperBound) {
				result = false;
				break;
			}
		}
		return result;
	}
}
