package com.velronia.sradef.cache;

import static org.junit.Assert.fail;

import org.junit.Test;

public class TemplateRendererTest {

	/**
	 * The renderer reads its number of kept cache files from a system property whose hidden name is
	 * empty when the class is set up (a test run before may have set it up already, so a later use
	 * is refused as NoClassDefFoundError).
	 */
	@Test
	public void rendererStopsAtTheEmptyCacheCountPropertyName() {
		try {
			TemplateRenderer.main(new String[0]);
			fail();
		} catch (ExceptionInInitializerError | NoClassDefFoundError expected) {
		}
	}
}
