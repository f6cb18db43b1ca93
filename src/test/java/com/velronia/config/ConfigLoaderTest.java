package com.velronia.config;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigLoaderTest {

	@Test
	public void readsProductVersionAndEdition() {
		ServerInfo2 si = new ConfigLoader("Product/4.2.1 (Enterprise) extra").load();
		assertEquals("Product", si.getProduct());
		assertEquals("4.2.1", si.getVersion());
		assertEquals("Enterprise", si.getEdition());
	}

	@Test
	public void wordAfterProductThatIsNoVersionIsNotTaken() {
		ServerInfo2 si = new ConfigLoader("Product Server").load();
		assertEquals("Product", si.getProduct());
		assertEquals("", si.getVersion());
		assertEquals("", si.getEdition());
	}

	@Test
	public void parseReadsTheFirstLineOfTheFile() throws Exception {
		File f = File.createTempFile("serverinfo", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), "Product/1.0 (Lite)\nOther/2.0".getBytes(StandardCharsets.UTF_8));
		ServerInfo2 si = new ConfigLoader(f.getPath()).parse();
		assertEquals("Product", si.getProduct());
		assertEquals("1.0", si.getVersion());
		assertEquals("Lite", si.getEdition());
	}
}
