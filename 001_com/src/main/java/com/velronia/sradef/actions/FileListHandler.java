/*
 * Serves one fixed directory in two modes chosen by an action parameter. One mode lists the files
 * whose names end in a given suffix, sorts them by name ignoring case, and forwards the list to a
 * view. The other mode reads the tail of one named file and sends it as text. When the named file
 * does not exist, the list view is shown instead, after a request attribute is set.
 */
package com.velronia.sradef.actions;

import com.velronia.util.FileTailReader;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.auth.AbstractPage;
import unnamed.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the files of a directory and sends the tail of a selected one.
 */
public class FileListHandler extends AbstractPage {

    private void processFileRequest() {
        String fName = request.getParameter(StringDecoder.decode(""));
        String lName = request.getParameter(StringDecoder.decode(""));
        String s = request.getParameter(StringDecoder.decode(""));
        // 200 is passed along with the raw parameter as the fallback for parseInt, and the result
        // becomes the count handed to readTail.
        int count = FileUtils2.parseInt(s, 200);
        s = readFilePage(fName, count, lName);
        // A null result means readFilePage has already forwarded to the list view, so nothing more
        // may be written to the response.
        if (s != null) {
            sendText(s);
        }
    }

    @Override
    public boolean process() {
        String action = request.getParameter(StringDecoder.decode(""));
        if (action != null && action.equals(StringDecoder.decode(""))) {
            processFileRequest();
        } else {
            listFiles2();
        }
        return false;
    }

    /**
     * Resolves the name against the fixed directory and returns the tail from FileTailReader,
     * passing digits and lastName through unchanged; returns null once the list has been shown for
     * a missing file.
     */
    private String readFilePage(String fName, int digits, String lastName) {
        // Only the plain file name is used so the lookup stays inside the directory
        File logFile = new File(StringDecoder.decode(""), new File(fName).getName());
        // On a missing file the list is rendered here, so the caller only has to skip sending
        // text.
        if (!logFile.exists()) {
            request.setAttribute("", StringDecoder.decode(""));
            listFiles2();
            return null;
        }

        FileTailReader reader = new FileTailReader(logFile);
        return reader.readTail(digits, lastName, false);
    }

    private void listFiles2() {
        File logDir = new File(StringDecoder.decode(""));

        File[] list = logDir.listFiles();
        List<File> ulist = new ArrayList<File>(list.length);
        // Only names ending in the decoded suffix are kept; every other entry is dropped.
        for (int i = 0; i < list.length; ++i) {
            if (list[i].getName().endsWith(StringDecoder.decode(""))) {
                ulist.add(list[i]);
            }
        }
        // Comparing lower-cased names puts "b" before "C", where plain compareTo would put "C"
        // (67) before "b" (98).
        Collections.sort(ulist, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
            }
        });

        // The sorted list goes into a request attribute for the forwarded view to render.
        request.setAttribute(StringDecoder.decode(""), ulist);
        forwardTo(StringDecoder.decode(""));

    }

}
