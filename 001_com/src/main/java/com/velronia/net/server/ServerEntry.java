/*
 * Holds the settings of one server and converts them to and from one delimited text line. The
 * String constructor parses the line and stores in the modified flag whether parsing succeeded,
 * which ServerRegistry uses to keep or drop the entry; toString writes the line back with the
 * password encrypted, and toSettings copies the fields into a MessageSummary.
 */
package com.velronia.net.server;

import com.velronia.mail.attach.MessageSummary;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;

public class ServerEntry {
    private boolean enabled;
    private int port;
    private boolean modified;
    private boolean visible;
    private String user;
    private String password;
    private boolean autoStart;
    private String name;
    private String directory;

    public boolean isVisible() {
        return visible;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Needs at least eight tokens in fixed order: name, user, port, directory, password, then
     * three flags; with seven or fewer it returns false and leaves every field unchanged. A
     * non-numeric port throws NumberFormatException out of the constructor.
     */
    private boolean parseLine(String line) {
        Tokenizer t = new Tokenizer(line, unnamed.L.m(""), true);
        if (t.countTokens() < 8) {
            return false;
        }

        name = t.token(0);
        user = t.token(1);
        port = Integer.parseInt(t.token(2));
        directory = t.token(3);
        password = t.token(4);
        // A 20-character password is cut down through FileUtils2.truncate with limit 16.
        if (password.length() > 16) {
            password = FileUtils2.truncate(password, 16);
        }

        // Each flag is true only when its token equals one fixed string exactly, case included.
        enabled = t.token(5).equals(unnamed.L.m(""));
        autoStart = t.token(6).equals(unnamed.L.m(""));
        visible = t.token(7).equals(unnamed.L.m(""));

        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUser() {
        return user;
    }

    public String getDirectory() {
        return directory;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public ServerEntry(String s) {
        setModified(parseLine(s));
    }

    /**
     * Builds a {@link MessageSummary} from the settings of this entry.
     *
     * @return
     */
    public MessageSummary toSettings() {
        MessageSummary ms = new MessageSummary();

        // The name and visible flag are not carried over; the password goes into the label and the
        // port into the index.
        ms.setLabel(password);
        ms.setIndex(port);
        ms.setAddress(user);
        ms.setDisplayName(directory);

        ms.setEmpty(enabled);
        ms.setFlagged(autoStart);
        ms.setValid(true);

        return ms;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return name + unnamed.L.m("") + user + unnamed.L.m("") + port + unnamed.L.m("") + directory + unnamed.L.m("") + FileUtils2.encrypt(password, 16) + unnamed.L.m("") + enabled + unnamed.L.m("") + autoStart + unnamed.L.m("") + visible;
    }

    public ServerEntry() {
        setModified(false);
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ServerEntry) {
            // Compares names with case, while ServerRegistry.findByName ignores case.
            return name.equals(((ServerEntry) o).name);
        }
        return false;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isAutoStart() {
        return autoStart;
    }
}
