package com.velronia.cache.demo;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectPoolTest {

	/** A full pool whose only free entry lies before the cursor hands that entry out. */
	@Test
	public void acquireWrapsAroundToAFreeEntryBeforeTheCursor() {
		ObjectPool pool = new ObjectPool(3, 3, 1) {
			@Override
			public Object createObject() {
				return new Object();
			}
		};
		Object first = pool.acquire();
		pool.acquire();
		pool.acquire();
		pool.release(first);
		assertSame(first, pool.acquire());
		pool.release(first);
		assertSame(first, pool.acquire());
	}
}
