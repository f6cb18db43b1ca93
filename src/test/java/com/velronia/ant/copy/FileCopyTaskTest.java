package com.velronia.ant.copy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Parameter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCopyTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileCopyTask task(File src, File dest) {
		Project project = new Project();
		project.init();
		FileCopyTask task = new FileCopyTask();
		task.setProject(project);
		task.init();
		task.setSrcFile(src);
		task.setDestFile(dest);
		Parameter host = new Parameter();
		host.setName("host");
		host.setValue("localhost");
		task.addConfiguredParameter(host);
		return task;
	}

	private File write(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void copiesTheFileWithItsPropertiesFilledIn() throws Exception {
		File dest = new File(folder.getRoot(), "out/site.conf");
		task(write("site.conf", "server=${host}\nport=80\n"), dest).execute();
		assertEquals("server=localhost\nport=80\n", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void unknownPropertyFailsTheBuildAndLeavesNoCopy() throws Exception {
		File dest = new File(folder.getRoot(), "site.out");
		FileCopyTask task = task(write("site.conf", "user=${user}\n"), dest);
		task.setFailOnError(true);
		try {
			task.execute();
			fail();
		} catch (BuildException expected) {
		}
		assertFalse(dest.exists());
	}

	@Test
	public void sourceFolderIsRefused() throws Exception {
		try {
			task(folder.getRoot(), new File(folder.getRoot(), "x")).execute();
			fail();
		} catch (BuildException expected) {
		}
	}
}
