/*
 * Keeps the shared list of ServerEntry objects and persists it to a text file, one entry per line.
 * The single instance loads the file when first created, so setFile must be called before the
 * first getInstance to read another file; later calls to load and save use whatever file is
 * current.
 */
package com.velronia.net.server;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

public class ServerRegistry {
    private static ServerRegistry instance = null;
    private List<ServerEntry> entries;
    private static File file = new File(unnamed.L.m(""));

    public void clear() {
        entries.clear();
    }

    public static File getFile() {
        return file;
    }

    public ServerEntry getFirst() {
        if (entries.size() > 0) {
            return entries.get(0);
        }
        return null;
    }

    public static ServerRegistry getInstance() {
        if (instance == null) {
            instance = new ServerRegistry();
        }
        return instance;
    }

    private ServerRegistry() {
        entries = new ArrayList<ServerEntry>();
        load();
    }

    public static void setFile(File file) {
        ServerRegistry.file = file;
    }

    public ServerEntry findByName(String name) {
        ServerEntry se;
        for (int i = 0; i < entries.size(); i++) {
            se = (ServerEntry) entries.get(i);
            if (se.getName().equalsIgnoreCase(name)) {
                return se;
            }
        }
        return null;
    }

    public void load() {
        File file = getFile();
        // A missing file leaves the current list untouched instead of clearing it.
        if (!file.exists()) {
            return;
        }

        try {
            FileReader fr = new FileReader(file);
            LineNumberReader lnr = new LineNumberReader(fr);
            String line;
            ServerEntry se;

            // The list is cleared before reading, so a read error partway leaves only the entries
            // read so far.
            entries.clear();
            while ((line = lnr.readLine()) != null) {
                if (line.trim().startsWith(unnamed.L.m(""))) {
                    continue;
                }
                se = new ServerEntry(line);
                // Lines with fewer than eight tokens fail to parse and are dropped; a non-numeric
                // port throws past the IOException handler.
                if (se.isModified()) {
                    Logger2.log(10000, this, unnamed.L.m("") + se.toString());
                    entries.add(se);
                }
            }
            lnr.close();
            fr.close();
        } catch (IOException e) {
            Logger2.log(40000, this, unnamed.L.m("") + e.getMessage());
        }
    }

    /**
     * Adds the account to list of existing accounts. If {@code clear} is set to true, then the existing accounts are removed and
     * only the new account is added.
     *
     * @param se
     * @param clear
     */
    public void add(ServerEntry se, boolean clear) {
        if (clear) {
            entries.clear();
        } else {
            // Replacing removes the old entry matched by name ignoring case and appends the new
            // one, so with A, B, C adding a new B gives A, C, B.
            ServerEntry se2 = findByName(se.getName());
            if (se2 != null) {
                entries.remove(se2);
            }
        }
        entries.add(se);
    }

    public void save() {
        // save rewrites the whole file with a fixed header line then each entry's toString, every
        // line ended by CRLF.
        StringBuffer contents = new StringBuffer();
        ServerEntry se;

        contents.append(unnamed.L.m("")).append("\r\n");
        for (int i = 0; i < entries.size(); i++) {
            se = (ServerEntry) entries.get(i);
            contents.append(se.toString()).append("\r\n");
        }

        FileUtils2.writeFile(getFile(), contents.toString());
    }
}
