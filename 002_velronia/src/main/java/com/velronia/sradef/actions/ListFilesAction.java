/*
 * Lists files in a fixed directory whose names end with a set suffix, sorted by name, or shows the
 * tail of one chosen file. It can filter that tail by a pattern. The action parameter picks the
 * view, and a missing file falls back to the list.
 */
package com.velronia.sradef.actions;

import com.velronia.util.FileTailReader;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.auth.BaseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListFilesAction extends BaseHandler {
	
	private void showFileList() {
		File dir = new File(unnamed.A.j(""));
		File[] files = dir.listFiles();
		// The list is sized for every entry, although only matching names are added.
		List<Object> list = new ArrayList<Object>(files.length);

		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().endsWith(unnamed.A.j("")))
				list.add(files[i]);
		}
		
		// Compares lower-cased names, so "a.log" sorts before "B.log" whatever their case.
		Collections.sort(list, new Comparator<Object>() {
			public int compare(Object x, Object y) {
				return ((File)x).getName().toLowerCase().compareTo(((File)y).getName().toLowerCase());
			}
		});

		request.setAttribute(unnamed.A.j(""), list);
		forwardOrRedirect(unnamed.A.j(""));

	}
	
	private void displayFileContent() {
		String fileName = request.getParameter(unnamed.A.j(""));
		
		String pattern = request.getParameter(unnamed.A.j(""));
		
		// Read the number of last lines to read
		int numLines = FileUtils2.parseIntOrDefault(request.getParameter(unnamed.A.j("")), 200);
		
		String s = null;
		if ((s = readFileSection(fileName, numLines, pattern)) != null)
			forward(s);
	}
	
	private String readFileSection(String fileName, int lines, String pattern) {
		// getName() strips any directory part, so "../x/app.log" is read as "app.log" inside the
		// fixed directory.
		File file = new File(unnamed.A.j(""), new File(fileName).getName());
		// Returns null after showing the list, so displayFileContent forwards nothing more.
		if (!file.exists()) {
			request.setAttribute("", unnamed.A.j(""));
			showFileList();
			return null;
		}
	
		FileTailReader reader = new FileTailReader(file);
		return reader.readLastLines(lines, pattern, false);
	}
	
	@Override
	public boolean checkAccess() {
		String action = request.getParameter(unnamed.A.j(""));
		if (action != null && action.equals(unnamed.A.j(""))) {
			displayFileContent();
		} else {
			showFileList();
		}
		return false;
	}
}
