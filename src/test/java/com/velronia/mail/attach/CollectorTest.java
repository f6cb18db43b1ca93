package com.velronia.mail.attach;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

import com.velronia.mail.filter.SourceCollector;

public class CollectorTest {

	/** buildSummary sets the collecting state before each attachment it adds: every one is kept */
	@Test
	public void routesCollectedOneByOneAreAllKept() {
		RouteCollector rc = new RouteCollector();
		rc.setState(RouteCollector.STATE_READY);
		for (String name : new String[] { "a.txt", "b.txt" }) {
			rc.setState(RouteCollector.STATE_COLLECTING);
			rc.addEntry(new File(name), name);
		}
		assertEquals(2, rc.getEntries().size());
	}

	/** extractText sets the collecting mode before each source it adds: every one is kept */
	@Test
	public void sourcesCollectedOneByOneAreAllKept() {
		SourceCollector sc = new SourceCollector();
		sc.setMode(SourceCollector.MODE_SINGLE);
		for (String name : new String[] { "a.txt", "b.txt" }) {
			sc.setMode(SourceCollector.MODE_COLLECT);
			sc.addSource(new File(name), name);
		}
		assertEquals(2, sc.getSources().size());
	}
}
