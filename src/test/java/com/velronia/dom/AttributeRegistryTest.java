package com.velronia.dom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AttributeRegistryTest {

	/** An attribute the registry is made sure of counts as enabled, as the twin's setFlag/isFlagSet pair does. */
	@Test
	public void ensuredEntryIsEnabled() {
		AttributeRegistry registry = AttributeRegistry.getInstance();
		assertFalse(registry.isEnabled("data-x"));
		registry.ensureEntry("data-x");
		assertTrue(registry.isEnabled("data-x"));
	}
}
