package com.velronia.pool;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectPoolTest {

	/** A full pool whose only free item lies before the search index lends that item. */
	@Test
	public void borrowWrapsAroundToAFreeItemBeforeTheIndex() {
		ObjectPool pool = new ObjectPool(3, 3, 1) {
			@Override
			public Object createObject() {
				return new Object();
			}
		};
		Object first = pool.borrow();
		pool.borrow();
		pool.borrow();
		pool.release(first);
		assertSame(first, pool.borrow());
		pool.release(first);
		assertSame(first, pool.borrow());
	}
}
