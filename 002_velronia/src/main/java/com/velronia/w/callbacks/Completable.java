package com.velronia.w.callbacks;

/**
 * Interface must be implemented if the instances can complete their tasks.
 */
public interface Completable {

	public void complete();

}
