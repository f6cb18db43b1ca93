/*
 * Swing panel that browses a server's per-profile folders through HTTP requests and moves files to
 * and from them. A lazily loaded folder tree on the left and a file table on the right share the
 * path field as the current location. Tree selection, tree expansion, double-clicks and the path
 * and filter fields all lead into loadFileList, which fetches a listing, fills the table on the
 * event thread and grafts folder nodes into the tree. Uploads and downloads run on worker threads
 * and share transferStats, the cancelled flag and transferDialog; versionMode, set by
 * checkServerStatus, picks between a socket transfer client and plain HTTP. initialize has to run
 * before loadAll, because loadAll reads session and the components that initialize lays out.
 */
package com.velronia.wefmanager.client;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.http.HttpFetcher;
import com.velronia.net.lookup.RangeMatcher;
import com.velronia.dragdrop.FileDropTree;
import com.velronia.dragdrop.FileDropListener;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexUtils;
import com.velronia.codes.PropertiesReader;
import com.velronia.transfer.FileTransferClient;
import com.velronia.transfer.TransferException;
import com.velronia.wefmanager.upload.Cancellable;
import com.velronia.wefmanager.upload.FileUploader;

import unnamed.StringDecoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Implements several callback interfaces so the drop tree, the transfer clients, the uploader and
 * the dialogs can all call back into this one panel, which owns the selection, the progress
 * counters and the cancel flag they report against.
 */
public class FileBrowserPanel extends JPanel implements FileDropListener, TreeWillExpandListener, TreeSelectionListener,
        StatusCallback, RangeMatcher, Cancellable, FileTransferListener, ItemCallback {

    /**
     * Backing list for profileCombo's model, since the combo is constructed with this Vector;
     * loadProfiles clears it and refills it in place rather than replacing it.
     */
    private Vector<UserFolder> profiles;
    private TokenConfig session;
    private JPopupMenu popupMenu;
    /**
     * 0 sends transfers over HTTP, and values above 0 make uploadEntry and transferEntry use
     * FileTransferClient. checkServerStatus resets it to 0, sets it to 1 or 2 from a server
     * property, and may then change it from the probe result.
     */
    private int versionMode;
    private boolean remoteMode;
    /**
     * Status window whose text showStatus, refreshTreeInBackground, refreshSelectedFolders and
     * downloadFile update.
     */
    private StatusDialog progressHolder;
    private JTextField filterField;
    private JComboBox<UserFolder> profileCombo;
    private DefaultMutableTreeNode rootNode;
    private FileListTable fileTable;
    /**
     * Time of the last table click. openEditor captures it, and createFolderOnServer compares it
     * again after a delay so it can drop responses to clicks that have been superseded.
     * Double-clicks and popup opening set it to 0 for the same purpose.
     */
    private long lastClickTime;
    private JMenuItem createFolderItem;
    private Container parentContainer;
    private MessageDialog passwordDialog;
    /**
     * serverPort and uploadLimit are read from server properties and handed together to
     * FileTransferClient.setPacing; both default to 0 when the property does not parse.
     */
    private int serverPort;
    private boolean compressed;
    private JMenuItem deleteItem;
    private int uploadLimit;
    /**
     * Socket port for FileTransferClient. It stays 0 until checkServerStatus reads a positive
     * value.
     */
    private int portNumber;
    private JMenu newMenu;
    private JTextField pathField;
    private static final String EMPTY_PATH = "";
    private static final String EMPTY_LABEL = "";
    private static final long VERSION_ID = 1L;
    private DefaultTreeModel treeModel;
    private String baseUrl;
    private static final String EMPTY_HOST = "";
    /**
     * Server files found by expandTreeRecursive under the selected folders. refreshSelectedFolders
     * clears it before each walk, and downloadSelected fetches these after the plain selected
     * rows.
     */
    private List<FileItem2> pendingFiles;
    private ProgressDialog transferDialog;
    private FlowLayout flowLayout;
    /**
     * Set by cancel() and reset to false by startUpload and update. Transfer loops test it before
     * each file, and matches() reports it to the socket client.
     */
    private boolean cancelled;
    private FileDropTree folderTree;
    private static final String EMPTY_TYPE = "";
    /**
     * Replaced at the start of every upload or download batch; progress callbacks add byte counts
     * to whichever instance is current.
     */
    private TransferStats transferStats = new TransferStats();
    /**
     * Parent folder of the first chosen or dropped file. uploadEntry and uploadFolder remove its
     * absolute path plus one separator character to get the relative path, so base /home/u/docs
     * with file /home/u/docs/a/b.txt gives a/b.txt.
     */
    private File baseDir;
    private JMenuItem toggleItem;
    /**
     * Local files and folders queued for upload; expandSelectedDirectories replaces it with a
     * flattened list before the upload dialog opens.
     */
    private List<File> selectedFiles;

    /**
     * Builds the renderer from the session's base URL, so session must already be set; loadAll
     * calls this first on its worker thread.
     */
    private void refreshCellRenderer() {
        folderTree.setCellRenderer(new LinkTreeCellRenderer(session.getBaseUrl().toString() + StringDecoder.decode("")));
    }

    /**
     * Null parts become empty strings, so the concatenations below never produce the text null.
     * The rest trims the start of the second part and decides whether a joining literal goes
     * between the two parts.
     */
    private String joinPaths(String firstPart, String secondPart) {
        String right;
        String left;
        if (firstPart == null) {
            firstPart = "";
        }
        if (secondPart == null) {
            secondPart = "";
        }
        if (firstPart.length() > 0 && firstPart.charAt(0) != '/') {
            left = "" + firstPart;
            right = secondPart;
        } else {
            left = firstPart;
            right = secondPart;
        }
        if (right.startsWith("")) {
            secondPart = secondPart.substring(1);
        }

        if (!left.endsWith("") && !secondPart.startsWith("")) {
            return left + "" + secondPart;
        } else {
            return left + secondPart;
        }
    }

    /**
     * Sends request 17 for the clicked path on a worker thread started by openEditor. On status 17
     * with the expected message it waits, re-checks that the user has not clicked since, and then
     * shows a modal MessageDialog holding one payload field. With any other status message, a
     * dialog already open from an earlier click gets its text replaced.
     */
    private void createFolderOnServer(String folderName, boolean isFolderToCreate, long clickedTime) {
        String profileName = selectedProfileName();
        // An empty profile means no combo selection, so there is nothing to query and the method
        // returns without a message.
        if (profileName == null || profileName.length() == 0) {
            return;
        }

        HttpFetcher httpHelper = new HttpFetcher(FileBrowserPanel.this.baseUrl);
        Map<String, String> params = newRequestParams(17, false);
        params.put(StringDecoder.decode(""), profileName + StringDecoder.decode(""));
        params.put(StringDecoder.decode(""), folderName == null ? "" : folderName);
        params.put(StringDecoder.decode(""), String.valueOf(isFolderToCreate));

        // Retrieve it
        try {
            String response = httpHelper.fetchText(FileBrowserPanel.this.session.getBaseUrlString(true), params,
                    "");
            PerfLog.logAt(10000, this, response);
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.getStatusCode() == 17) {
                if (apiResponse.getStatusMessage().equalsIgnoreCase("")) {
                    // The one-second pause gives a following click time to change lastClickTime. A
                    // double-click or opening the popup resets it to 0, which also fails the
                    // comparison below, so no dialog appears over those actions.
                    FileUtils2.sleep(1000);

                    // Process only if still focused on the same folder
                    if (clickedTime != FileBrowserPanel.this.lastClickTime) {
                        return;
                    }

                    FileBrowserPanel.this.passwordDialog = new MessageDialog(
                            SwingUtilities.getWindowAncestor(FileBrowserPanel.this), true, 0);
                    FileBrowserPanel.this.passwordDialog.showMessage(apiResponse
                            .getPayloadField(StringDecoder.decode("")));
                } else if (FileBrowserPanel.this.passwordDialog != null) {
                    FileBrowserPanel.this.passwordDialog.showMessage("");
                }

            } else {
                showStatus("");
                showErrorMessage("");
            }
        } catch (IOException e) {
            showStatus("");
            showErrorMessage(StringDecoder.decode("") + e.getMessage()); // NO-NLS
        }
    }

    /**
     * Progress callback for socket transfers: arg2 bytes are added to transferStats on every call.
     * The result is true while running and false once cancel() has set the flag, so a transfer in
     * progress learns about a cancel at its next progress report.
     */
    @Override
    public boolean matches(long arg0, long arg1, int arg2) {
        transferStats.addTransferred((long) arg2);
        if (this.cancelled) {
            return false;
        }
        return true;
    }

    /**
     * Selects request 21 or 22 from the flag. sendRequest sends the selected names, repeats the
     * empty-selection check and returns null in that case, and reloads the listing on success.
     */
    protected void toggleLock(boolean isColdToLock) {
        if (fileTable.getSelectedRowCount() == 0) {
            showErrorMessage(StringDecoder.decode("")); // NO-NLS
        }

        Map<String, String> extraArgs = new HashMap<String, String>();
        if (isColdToLock) {
            sendRequest(21, extraArgs, true);
        } else {
            sendRequest(22, extraArgs, true);
        }
    }

    /**
     * Runs each time the popup is about to show, so item states follow the current selection and
     * the settings loaded by loadSettings. Any selection other than exactly one row disables
     * deleteItem and returns early, which leaves createFolderItem and toggleItem as they were last
     * set.
     */
    protected void updatePopupState(PopupMenuEvent arg0) {
        deleteItem.setEnabled(true);

        newMenu.setEnabled(session.getSettings().isReadOnly());
        if (fileTable.getSelectedRowCount() != 1) {
            deleteItem.setEnabled(false);
            return;
        }

        int selectedRow = fileTable.getSelectedRow();
        // deleteItem ends up enabled only for a single row that is not a folder.
        boolean isFolderStage1 = !fileTable.isFolderRow(selectedRow);
        deleteItem.setEnabled(isFolderStage1);

        createFolderItem.setEnabled(session.getSettings().isHidden());
        if (!session.getSettings().isSystem()) {
            // Remove the menu option
            toggleItem.setVisible(false);
        } else {
            // The flag branches are tested in order: 0 first, then bit 1, then bit 2. Flags 3
            // therefore take the bit-1 branch, bit 2 alone hides the item, and flags with neither
            // bit (for example 4) leave its label and visibility unchanged.
            int rowFlags = fileTable.getRowFlags(selectedRow);

            if (rowFlags == 0) {
                toggleItem.setText("");
                toggleItem.setVisible(true);
            } else if ((rowFlags & 1) == 1) {
                toggleItem.setText("");
                toggleItem.setVisible(true);
            } else if ((rowFlags & 2) == 2) {
                toggleItem.setText("");
                toggleItem.setVisible(false);
            }
        }
        // Clearing the click stamp cancels any pending createFolderOnServer dialog from the click
        // that came before the right-click.
        lastClickTime = 0;
    }

    /**
     * The icon URL is the session base URL plus the resource. It is cached in IconCache first and
     * then read back by key. A null menuItem only warms the cache, and any failure is logged and
     * leaves the item without an icon.
     */
    private void loadMenuIcon(JMenuItem menuItem, String resource) {
        try {
            String path = session.getBaseUrl().toString() + resource;
            URL imageUrl = new URL(path);

            // Cache it - do not display
            IconCache.getInstance().cacheIcon(imageUrl);
            if (menuItem == null) {
                return;
            }

            // Load from cache
            menuItem.setIcon(IconCache.getInstance().getIcon("" + resource));
        } catch (Exception e) {
            PerfLog.logAt(30000, this, StringDecoder.decode("") + resource + StringDecoder.decode("")); // NO-NLS
        }
    }

    /**
     * Index 0 is the root node, which shows the profile name, so it is skipped. Each deeper node
     * name is appended after the same literal, so a path [root, docs, 2020] yields two joined
     * segments, and a root-only path yields an empty string.
     */
    private String pathToString(TreePath selectionPath) {
        if (selectionPath == null) {
            return "";
        }

        Object[] path = selectionPath.getPath();
        if (path.length == 0) {
            return "";
        }

        // The root node is skipped, the remaining parts are joined
        StringBuffer pathBuff = new StringBuffer();
        for (int index = 1; index < path.length; index++) {
            pathBuff.append("").append(path[index].toString());
        }
        return pathBuff.toString();
    }

    private void renameSelected() {
        // No refresh is requested, so sendRequest clears the busy state itself. A null result
        // means no selection, no profile or an I/O failure, each already reported.
        ApiResponse apiResponse = sendRequest(8, null, false);
        if (apiResponse == null) {
            return;
        }
        if (apiResponse.getStatusMessage().equalsIgnoreCase(StringDecoder.decode(""))) {
            showErrorMessage(StringDecoder.decode(""));
        } else if (apiResponse.getStatusMessage().equalsIgnoreCase(StringDecoder.decode(""))) {
            showErrorMessage(apiResponse.getPayloadText());
        }
    }

    /** Queries and returns the size of the file */
    private long fetchFileSize(String basePath, String path, String fileName) {
        // Every failure path returns 0: a non-15 status, an empty file list, a size of 0 or less,
        // or an I/O error. Callers therefore read 0 as nothing to resume, and uploadEntry only
        // appends an offset when the size is above 0.
        HttpFetcher httpHelper = new HttpFetcher(baseUrl);
        Map<String, String> params = newRequestParams(15, false);

        // The path is normalised before the file name is appended, so the server receives the
        // folder path and file name as one value.
        if (path == null || !path.startsWith("")) {
            path = "";
        }
        path = path + fileName;
        params.put(StringDecoder.decode(""), basePath + StringDecoder.decode("")); // NO-NLS
        params.put(StringDecoder.decode(""), path == null ? "" : path); // NO-NLS

        // Retrieve it
        try {
            String response = httpHelper.fetchText(session.getBaseUrlString(true), params, "");
            PerfLog.logAt(10000, this, response);
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.getStatusCode() == 15) {
                List<FileItem2> fileList = apiResponse.getFiles();
                if (fileList.size() < 1) {
                    return 0;
                }

                long size = fileList.get(0).getSize();
                if (size <= 0) {
                    return 0;
                }
                return size;
            } else {
                return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Wraps the name in a one-element folder list so addNodes can create the node and its
     * placeholder. A child with the same toString already under the selected node ends the method,
     * so repeated reloads add no duplicates, and without a tree selection nothing is added.
     */
    private void addFolderNode(String folderName) {
        List<FileItem2> contents = new ArrayList<FileItem2>();
        FileItem2 fileItem = new FileItem2();
        fileItem.setFolder(true);
        fileItem.setFileName(folderName);
        contents.add(fileItem);

        DefaultMutableTreeNode selectedNode = lastPathNode(folderTree.getSelectionPath());
        if (selectedNode != null) {
            Enumeration<?> children = selectedNode.children();
            while (children.hasMoreElements()) {
                // retrieve child node
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) children.nextElement();

                // see if this is the one
                if (node.toString().equals(folderName)) {
                    // A node with that name already exists. All good.
                    return;
                }
            }
            addNodes(selectedNode, contents);
        }
    }

    /**
     * Tree selection arrives on the event thread; the listing request runs on a new thread so the
     * UI stays responsive.
     */
    @Override
    public void valueChanged(TreeSelectionEvent arg0) {
        loadChildrenAsync(arg0.getNewLeadSelectionPath());
    }

    /**
     * The markers are searched in a lower-cased copy, but the slice is taken from the original so
     * its case is kept. Both markers must sit after index 0; a marker at position 0 or a missing
     * one returns the whole message unchanged.
     */
    private String extractValue(String msg) {
        String tmpMsg = msg.toLowerCase();
        int start = tmpMsg.indexOf(StringDecoder.decode("")); // start
        int end = tmpMsg.indexOf(StringDecoder.decode("")); // end
        if (start > 0 && end > 0) {
            return msg.substring(start + StringDecoder.decode("").length(), end);
        }

        return msg;
    }

    private void setFieldSizes() {
        // One shared height of 22 keeps the combo and the two text fields aligned in the
        // FlowLayout row.
        int fixedHeight = 22;
        profileCombo.setPreferredSize(new Dimension(150, fixedHeight));
        pathField.setPreferredSize(new Dimension(200, fixedHeight));
        filterField.setPreferredSize(new Dimension(50, fixedHeight));
    }

    /**
     * Constructs a ProgressDialog and disposes it immediately, on a new thread so layoutComponents
     * does not wait for the construction.
     */
    private void closeProgressDialog() {
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                new ProgressDialog(SwingUtilities.getWindowAncestor(FileBrowserPanel.this), parentContainer,
                        FileBrowserPanel.this, true, session == null ? null : session.getBaseUrlString(false)).dispose();
            }
        };
        (new Thread(runner)).start();
    }

    /**
     * refreshSelectedFolders makes blocking HTTP calls for every selected folder, so it runs on
     * its own thread after the status text is set.
     */
    private void refreshTreeInBackground() {
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                refreshSelectedFolders();
            }
        };

        progressHolder.setStatusText(StringDecoder.decode("")); // NO-NLS
        (new Thread(runner)).start();
    }

    /**
     * Called on the event thread from refreshListing. It covers two cases: the root of an empty or
     * absent tree is rebuilt completely, while a deeper path has its children replaced only if it
     * still holds just the placeholder, so folders already loaded are not rebuilt.
     */
    private void updateChildNodes(final String profileName, final List<FileItem2> contents, final String fullPath) {

        // Rebuild the root node altogether
        if (fullPath.length() == 0 /* root folder */
                && (rootNode == null || rootNode.getChildCount() == 0)) {
            // Rebuild the entire tree
            resetTree(profileName, contents);

            // Tell the tree model that the root has changed
            treeModel.reload();
        } else {
            // findNode falls back to the deepest matching ancestor, or to the root, so the
            // placeholder check runs on whatever node matched.
            DefaultMutableTreeNode parent = findNode(fullPath);
            if (hasPlaceholderChild(parent)) {
                parent.removeAllChildren();
                addNodes(parent, contents);
                folderTree.updateUI(); // tell the tree to re-read the model
            }
        }
    }

    /**
     * Builds the shared context menu. Items whose state updatePopupState changes are kept in
     * fields (createFolderItem, deleteItem, toggleItem, newMenu), and the rest stay local. Each
     * item's listener calls one panel method.
     */
    private void buildPopupMenu() {
        // Create menu item
        popupMenu = new JPopupMenu();

        // Cache icons without a menu item
        loadMenuIcon(null, StringDecoder.decode(""));
        loadMenuIcon(null, StringDecoder.decode(""));
        loadMenuIcon(null, StringDecoder.decode(""));

        createFolderItem = new JMenuItem(StringDecoder.decode(""));
        loadMenuIcon(createFolderItem, StringDecoder.decode(""));
        createFolderItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editPermissions();
            }
        });

        JMenuItem refreshItem = new JMenuItem(StringDecoder.decode(""));
        loadMenuIcon(refreshItem, StringDecoder.decode(""));
        refreshItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                refreshTreeInBackground();
            }
        });

        JMenuItem uploadFilesItem = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        loadMenuIcon(uploadFilesItem, StringDecoder.decode("")); // NO-NLS
        uploadFilesItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                chooseFilesAndUpload();
            }
        });

        deleteItem = new JMenuItem(StringDecoder.decode(""));
        loadMenuIcon(deleteItem, StringDecoder.decode(""));
        deleteItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                downloadFileAsync();
            }

        });

        toggleItem = new JMenuItem("");
        loadMenuIcon(toggleItem, StringDecoder.decode("")); // NO-NLS
        toggleItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag passed to toggleLock is whether the item's current label equals this
                // literal, and that label was set by updatePopupState from the selected row's
                // flags.
                toggleLock(FileBrowserPanel.this.toggleItem.getText().equals(""));
            }
        });

        JMenuItem editItem = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        loadMenuIcon(editItem, StringDecoder.decode("")); // NO-NLS
        editItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Edit selection
                editItem();
            }
        });

        JMenuItem copyItem = new JMenuItem(StringDecoder.decode(""));
        loadMenuIcon(copyItem, StringDecoder.decode("")); // NO-NLS
        copyItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                copyItem();
            }
        });

        JMenuItem fileItem = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        JMenuItem folderItem = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        newMenu = new JMenu(StringDecoder.decode("")); // NO-NLS
        newMenu.add(fileItem);
        newMenu.add(folderItem);
        // Link for the selected files
        fileItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showActionDialog(false);
            }
        });

        // Link for the current folder
        folderItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showActionDialog(true);
            }
        });

        JMenuItem infoItem = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        loadMenuIcon(infoItem, StringDecoder.decode("")); // NO-NLS
        infoItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showInfo();
            }
        });

        JMenuItem renameSelectedItem = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        loadMenuIcon(renameSelectedItem, StringDecoder.decode("")); // NO-NLS
        renameSelectedItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                renameSelected();
            }
        });

        JMenuItem copyMoveItem = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        loadMenuIcon(copyMoveItem, StringDecoder.decode("")); // NO-NLS
        copyMoveItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                copyOrMoveItem();
            }

        });

        JMenuItem newFolderItem = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        loadMenuIcon(newFolderItem, StringDecoder.decode("")); // NO-NLS
        newFolderItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                createFolder();
            }
        });

        JMenuItem renameItem = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        loadMenuIcon(renameItem, StringDecoder.decode("")); // NO-NLS
        renameItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                renameItemAction();
            }
        });

        JMenuItem deleteItem2 = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        loadMenuIcon(deleteItem2, StringDecoder.decode("")); // NO-NLS
        deleteItem2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                deleteSelected();
            }
        });

        JMenuItem filterItem = new JMenuItem(StringDecoder.decode("")); // NO-NLS
        loadMenuIcon(filterItem, StringDecoder.decode("")); // NO-NLS
        filterItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                searchFromFields();
            }
        });

        // Add the items
        popupMenu.add(createFolderItem);
        popupMenu.add(uploadFilesItem);
        popupMenu.add(refreshItem);
        popupMenu.add(deleteItem);
        popupMenu.add(toggleItem);
        popupMenu.addSeparator();

        // Edit action stuff
        popupMenu.add(editItem);
        popupMenu.add(copyItem);
        popupMenu.addSeparator();
        popupMenu.add(newMenu);

        // The same JPopupMenu instance is attached here, so the items added afterwards still
        // appear when the table shows it.
        fileTable.setComponentPopupMenu(popupMenu);

        popupMenu.addSeparator();
        popupMenu.add(infoItem);
        popupMenu.add(renameSelectedItem);
        popupMenu.add(copyMoveItem);
        popupMenu.addSeparator();
        popupMenu.add(newFolderItem);
        popupMenu.add(renameItem);
        popupMenu.add(deleteItem2);
        popupMenu.addSeparator();
        popupMenu.add(filterItem);

        // Only the will-become-visible event matters: it refreshes enabled and visible states just
        // before the menu appears.
        popupMenu.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuCanceled(PopupMenuEvent arg0) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
                updatePopupState(arg0);
            }
        });
    }

    /**
     * Only raises the flag. Upload and download loops notice it before their next file, and a
     * socket transfer notices it through matches() on its next progress report.
     */
    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * Reloads the path typed in the path field with the filter text. nodesOnly is true, so folder
     * entries are also added as tree nodes under the selected node.
     */
    private void searchFromFields() {
        String currentPath = pathField.getText();
        loadFileList(selectedProfileName(), currentPath, filterField.getText(), true);
    }

    /**
     * Runs on the worker thread started by startUpload. The first pass totals sizes and joins
     * names, so files of 100 and 250 bytes give a total of 350 and a state count of 2. Each
     * regular file goes through uploadEntry with a 1-based index. Only empty directories are sent,
     * through uploadFolder; a non-empty directory gets no request of its own.
     */
    protected void uploadFiles(boolean expandFolders) {
        // Disable the screen
        FileUtils2.setBusy(parentContainer, true);

        long totalSize = 0;
        StringBuffer nameHolder = new StringBuffer();
        long startTime = System.currentTimeMillis();
        for (int index = 0; index < selectedFiles.size(); index++) {
            totalSize = totalSize + selectedFiles.get(index).length();
            if (index == 0) {
                nameHolder.append(selectedFiles.get(index).getName());
            } else {
                nameHolder.append(StringDecoder.decode("")).append(selectedFiles.get(index).getName());
            }
        }
        // Clear and update it
        transferStats = new TransferStats();
        transferStats.setTotal(totalSize);
        // The state count is the number of flattened entries, including directories, not only
        // files.
        transferStats.setState(selectedFiles.size());

        String currentPath = pathField.getText();
        if (currentPath != null && currentPath.startsWith("")) {
            currentPath = currentPath.substring(1);
        }

        // Report start
        if (nameHolder.length() > 0) {
            // The start report carries elapsed time 0; the end report below sends the real
            // duration in milliseconds.
            reportTransfer(true, false, false, selectedProfileName(), currentPath, nameHolder.toString(), 0);
        }

        transferDialog.startUpdates(transferStats);

        StringBuffer errorBuffer = new StringBuffer();
        // The cancel flag is tested before each entry, so a file already being sent finishes
        // unless its transfer stops through matches().
        for (int index = 0; index < selectedFiles.size(); index++) {
            // See if the cancel button was clicked
            if (cancelled) {
                break;
            }

            try {
                File currentFile = selectedFiles.get(index);
                if (currentFile.isFile()) {
                    uploadEntry(currentPath, currentFile, index + 1, expandFolders, errorBuffer);
                    continue;
                } else if (currentFile.isDirectory()) {
                    // check for EMPTY directory
                    if (currentFile.listFiles() != null && currentFile.listFiles().length == 0) {
                        uploadFolder(currentPath, currentFile);
                    }
                }
            } catch (Exception e) {
                showStatus("");
                showErrorMessage(StringDecoder.decode("") + e.getMessage()); // NO-NLS
            }
        }

        // Close the progress dialog at the end
        transferDialog.stop();

        // The listing is reloaded before the screen is re-enabled, so uploaded files show up in
        // the table.
        searchFromFields();

        // Enable the screen again
        FileUtils2.setBusy(parentContainer, false);

        // Errors collected by uploadEntry in errorBuffer are shown together in one message after
        // all files have been tried.
        if (errorBuffer.length() > 0) {
            showErrorMessage(StringDecoder.decode("") + errorBuffer.toString()); // NO-NLS
        }

        if (nameHolder.length() > 0) {
            reportTransfer(false, false, errorBuffer.length() > 0,
                    selectedProfileName(), currentPath,
                    nameHolder.toString(), System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Depth-first walk of one server folder using listing request 4. Subfolders recurse with their
     * joined path and an empty relative part, and files are appended to pendingFiles. A non-4
     * status or an I/O error ends only the current branch, after a log entry.
     */
    private void expandTreeRecursive(String profileName, String basePath, String relativePath) {
        HttpFetcher httpHelper = new HttpFetcher(FileBrowserPanel.this.baseUrl);
        Map<String, String> params = newRequestParams(4, false);

        if (basePath.length() > 0 && basePath.charAt(0) != '/') {
            basePath = "" + basePath;
        }
        // The resolved path combines the folder being walked with the selected entry's name; in
        // recursive calls the relative part is empty.
        final String resolvedNodePath = joinPaths(basePath, relativePath);

        params.put(StringDecoder.decode(""), // NO-NLS
                profileName + StringDecoder.decode("")); // NO-NLS
        params.put(StringDecoder.decode(""), resolvedNodePath == null ? "" : resolvedNodePath); // NO-NLS
        params.put(StringDecoder.decode(""), ""); // NO-NLS

        // Retrieve it
        try {
            PerfLog.logAt(10000, this, StringDecoder.decode("") + basePath
                    + StringDecoder.decode("") + relativePath + StringDecoder.decode(""));
            String response = httpHelper.fetchText(session.getBaseUrlString(true), params, "");
            PerfLog.logAt(10000, this, response);
            ApiResponse apiResponse = new ApiResponse(response);

            if (apiResponse.getStatusCode() != 4) {
                return;
            }

            List<FileItem2> files = apiResponse.getFiles();

            for (int count = 0; count < files.size(); count++) {
                // Each entry's own base path and file name give the child's full server path, and
                // that path becomes the next base when the entry is a folder.
                String childNodePath = joinPaths(files.get(count).getBasePath(), files.get(count).getFileName());
                if (files.get(count).isFolder()) {
                    PerfLog.logAt(10000, this, StringDecoder.decode("")
                            + childNodePath);
                    expandTreeRecursive(profileName, childNodePath, "");
                } else {
                    PerfLog.logAt(10000, this, StringDecoder.decode("")
                            + childNodePath);
                    pendingFiles.add(files.get(count));
                }
            }

        } catch (IOException e) {
            PerfLog.logAt(40000, this, StringDecoder.decode("")
                    + e.getMessage());
        }
    }

    /**
     * Starts a new thread per call; onSelectionChanged performs the blocking listing request.
     */
    private void loadChildrenAsync(final TreePath path) {
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                onSelectionChanged(path);
            }
        };
        (new Thread(runner)).start();
    }

    /**
     * Shared request path for actions on the selected rows. Returns null when nothing is selected,
     * when no profile is chosen or on an I/O error. On a status mismatch it reports an error but
     * still returns the response, so callers check the status or message themselves.
     */
    protected ApiResponse sendRequest(int apiCode, Map<String, String> extraArgs, boolean refresh) {
        if (fileTable.getSelectedRowCount() == 0) {
            showErrorMessage(StringDecoder.decode("")); // NO-NLS
            return null;
        }

        int selectedRows[] = fileTable.getSelectedRows();
        StringBuffer fileNameBuff = new StringBuffer();

        // Selected names are joined with '|', so rows a.txt and b.txt are sent as a.txt|b.txt.
        for (int index = 0; index < selectedRows.length; index++) {
            if (index > 0) {
                fileNameBuff.append('|');
            }
            fileNameBuff.append(fileTable.getFileName(selectedRows[index]));
        }

        String profileName = selectedProfileName();
        if (profileName == null || profileName.length() == 0) {
            return null;
        }

        // disable typing
        FileUtils2.setBusy(parentContainer, true);

        HttpFetcher httpHelper = new HttpFetcher(FileBrowserPanel.this.baseUrl);
        Map<String, String> params = newRequestParams(apiCode, false);

        params.put(StringDecoder.decode(""), profileName + StringDecoder.decode("")); // NO-NLS
        params.put(StringDecoder.decode(""), pathField.getText()); // NO-NLS
        params.put(StringDecoder.decode(""), fileNameBuff.toString()); // NO-NLS
        if (extraArgs != null) {
            // Extra arguments are added last, so a key they share with the standard ones replaces
            // it.
            params.putAll(extraArgs);
        }

        try {
            String response = httpHelper.fetchText(session.getBaseUrlString(true), params, "");
            PerfLog.logAt(10000, this, response);
            ApiResponse apiResponse = new ApiResponse(response);

            if (apiResponse.getStatusCode() == apiCode) {
                if (refresh) {
                    searchFromFields();
                } else {
                    FileUtils2.setBusy(parentContainer, false);
                }
                return apiResponse;
            } else {
                showStatus("");
                showErrorMessage("");
                FileUtils2.setBusy(parentContainer, false);
                return apiResponse;
            }
        } catch (IOException e) {
            showStatus("");
            showErrorMessage(StringDecoder.decode("") + e.getMessage()); // NO-NLS
            FileUtils2.setBusy(parentContainer, false);
            return null;
        }
    }

    private void createFolder() {
        // The prompted name is passed as-is to request 12, and the listing is reloaded on success.
        String newFolder = FileUtils2.prompt(parentContainer, StringDecoder.decode(""), ""); // NO-NLS
        Map<String, String> actionArgs = new HashMap<String, String>();
        actionArgs.put(StringDecoder.decode(""), newFolder); // NO-NLS
        sendRequest(12, actionArgs, true);
    }

    /**
     * HTTP download progress callback. It adds numberOfBytesRead to transferStats and returns true
     * whatever the cancelled flag holds.
     */
    @Override
    public boolean shouldProcess(File file, long totalNumberOfBytes, long numberOfBytesRead, int percentComplete,
            boolean errorOccurred) {
        transferStats.addTransferred(numberOfBytesRead);
        return true;
    }

    /**
     * Returns null for a null path or for a last component that is not a DefaultMutableTreeNode,
     * so callers test for null instead of catching a cast error.
     */
    private DefaultMutableTreeNode lastPathNode(TreePath selectionPath) {
        if (selectionPath == null) {
            return null;
        }
        Object object = selectionPath.getLastPathComponent();
        if (object == null) {
            return null;
        }
        if (object instanceof DefaultMutableTreeNode) {
            return (DefaultMutableTreeNode) object;
        }
        return null;
    }

    /**
     * Rename needs exactly one selected row. The old and new names travel as extra arguments to
     * request 13, and the listing is reloaded on success.
     */
    private void renameItemAction() {
        if (fileTable.getSelectedRowCount() == 0) {
            showErrorMessage(StringDecoder.decode("")); // NO-NLS
            return;
        }

        if (fileTable.getSelectedRowCount() > 1) {
            showErrorMessage(StringDecoder.decode("")); // NO-NLS
            return;
        }

        int row = fileTable.getSelectedRow();
        String targetName = fileTable.getFileName(row);
        String newName = FileUtils2.prompt(parentContainer, StringDecoder.decode(""), targetName); // NO-NLS

        Map<String, String> actionArgs = new HashMap<String, String>();
        actionArgs.put(StringDecoder.decode(""), targetName); // NO-NLS
        actionArgs.put(StringDecoder.decode(""), newName); // NO-NLS
        sendRequest(13, actionArgs, true);
    }

    /**
     * Replaces selectedFiles with a flat list. Plain files are kept, and a selected directory is
     * replaced by the files and directories listFilesRecursive returns for it, without an entry
     * for the directory itself. Entries that are neither a file nor a directory are dropped.
     */
    private void expandSelectedDirectories() {
        List<File> flatList = new ArrayList<File>();
        for (int index = 0; index < selectedFiles.size(); index++) {
            if (selectedFiles.get(index).isFile()) {
                flatList.add(selectedFiles.get(index));
            } else if (selectedFiles.get(index).isDirectory()) {
                Iterator<String> folderFiles = FileUtils2.listFilesRecursive(selectedFiles.get(index), (Collection) null)
                        .iterator();
                while (folderFiles.hasNext()) {
                    String name = folderFiles.next();
                    File entry = new File(name);
                    // Expand for sub-folders as well
                    if (entry.isFile()) {
                        flatList.add(entry);
                    } else if (entry.isDirectory()) {
                        flatList.add(entry);
                    }
                }
            }
        }

        selectedFiles = flatList;
    }

    /**
     * Status text is changed on the event thread, directly when already there and otherwise queued
     * with invokeLater; every later show* helper follows the same pattern.
     */
    private void showStatus(final String message) {
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                progressHolder.setStatusText(message);
            }
        };

        // Check if we are in the AWT thread
        if (SwingUtilities.isEventDispatchThread()) {
            // Run it directly
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }

    /**
     * Upload using the protocol defined by the servlet.
     * 
     * @return true if successful
     */
    private boolean uploadWithUploader(File fileToUpload, String profileName, String path, long startOffset,
            StringBuffer errorBuffer) {
        // A new FileUploader is used for each file, with this panel as its callback. startOffset
        // lets a partly sent file resume, and failures are appended to errorBuffer.
        FileUploader fileUploader = new FileUploader();
        return fileUploader.uploadChunks(this, fileToUpload, profileName, path, startOffset, errorBuffer, baseUrl,
                false);
    }

    private void deleteSelected() {
        // Request 14 is sent only after the user confirms, and the listing is reloaded on success.
        if (FileUtils2.confirm(parentContainer,
                StringDecoder.decode(""))) { // Confirm it
            sendRequest(14, null, true);
        }
    }

    /**
     * Prompts with the selected name plus a suffix as the default. A null answer ends the method,
     * and otherwise the new name goes to request 5 with a reload.
     */
    private void editItem() {
        int selectedRow = fileTable.getSelectedRow();
        String fileName = fileTable.getFileName(selectedRow);

        // Prompt for a new name
        String newName = FileUtils2.prompt(parentContainer, StringDecoder.decode(""),
                fileName + StringDecoder.decode(""));
        if (newName == null) {
            return;
        }

        HashMap<String, String> extraArgs = new HashMap<String, String>();
        extraArgs.put(StringDecoder.decode(""), newName); // NO-NLS

        sendRequest(5, extraArgs, true);
    }

    /**
     * Adds the table sizes of the selected rows to the sizes of pendingFiles, so rows of 10 and 20
     * bytes plus one pending file of 5 bytes give 35.
     */
    private long totalSelectedSize() {
        long totalSize = 0;
        int selectedRows[] = fileTable.getSelectedRows();
        for (int index = 0; index < selectedRows.length; index++) {
            totalSize += fileTable.getSizeBytes(selectedRows[index]);
        }

        for (int index = 0; index < pendingFiles.size(); index++) {
            totalSize += pendingFiles.get(index).getSize();
        }

        return totalSize;
    }

    /**
     * The first chosen file's parent becomes baseDir, which all chosen files share for
     * relative-path computation. refreshAfterUpload is started on a thread and moves its work to
     * the event thread itself.
     */
    protected void chooseFilesAndUpload() {
        File files[] = FileUtils2.chooseFiles(parentContainer, null, null, 3);
        if (files == null) {
            return;
        }

        selectedFiles = new ArrayList<File>();
        for (int count = 0; count < files.length; count++) {

            if (count == 0) {
                baseDir = files[count].getParentFile();
            }
            selectedFiles.add(files[count]);
        }

        Runnable runner = new Runnable() {

            @Override
            public void run() {
                refreshAfterUpload();
            }
        };
        (new Thread(runner)).start();
    }

    /**
     * The first selected name the table reports through containsSharedName stops the upload with
     * an error and opens no dialog. Otherwise one fresh PropertyCache entry is enough to mark the
     * batch, and the new transfer dialog opens with the current path, the mode and the file count.
     */
    private void checkUploadConflicts() {
        for (File file : selectedFiles) {
            if (fileTable.containsSharedName(file.getName())) {
                showErrorMessage(file + StringDecoder.decode("")); // NO-NLS
                return;
            }
        }

        boolean containsCachedFiles = false;
        for (int index = 0; index < selectedFiles.size(); index++) {
            if (PropertyCache.getInstance().isFresh(selectedFiles.get(index).getName(),
                    session.getBaseUrlString(false), true)) {
                containsCachedFiles = true;
                break;
            }
        }
        transferDialog = new ProgressDialog(SwingUtilities.getWindowAncestor(FileBrowserPanel.this), parentContainer,
                FileBrowserPanel.this, false, FileBrowserPanel.this.session == null ? null : FileBrowserPanel.this.session.getBaseUrlString(false));
        transferDialog.setPath(pathField.getText());
        transferDialog.setIconVisible(versionMode);
        transferDialog.display(selectedFiles.size(), containsCachedFiles);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Every request starts from the uploader's standard parameters for the given code, which are
     * built from session, plus one fixed extra entry.
     */
    private Map<String, String> newRequestParams(int apiCode, boolean overrideTokenInHeader) {
        Map<String, String> params = (new FileUploader()).buildParams(apiCode, overrideTokenInHeader, session);

        params.put(StringDecoder.decode(""), ""); // NO-NLS

        return params;
    }

    /**
     * Empty, so collapsing is never vetoed and loaded children stay in the tree.
     */
    @Override
    public void treeWillCollapse(TreeExpansionEvent arg0) throws ExpandVetoException {
    }

    /**
     * Double-clicking a single selected folder row moves the tree selection, and the tree's
     * selection listener then loads that folder. Any other double-click, on a file or with several
     * rows selected, starts a background refresh of the selected folders instead.
     */
    private void openRow(int row, int column) {

        if (fileTable.isFolderRow(row) && fileTable.getSelectedRowCount() == 1) {
            String fullPath = null;
            String targetFileName = fileTable.getFileName(row);
            if (targetFileName.equals("")) {
                File currentFile = new File(pathField.getText());
                // File.getParent returns null at the top level, and findNode maps null to the root
                // node, so going up from the top shows the profile root.
                fullPath = currentFile.getParent();
                if (PlatformInfo.isSolaris()) {
                    fullPath = FileUtils2.replace(fullPath, StringDecoder.decode(""), "");
                }
            } else {
                fullPath = pathField.getText() + "" + targetFileName;
            }

            DefaultMutableTreeNode treeNode = findNode(fullPath);
            if (treeNode != null) {
                folderTree.setSelectionPath(new TreePath(treeNode.getPath()));
            }

        } else {
            refreshTreeInBackground();
        }
    }

    /**
     * All Swing updates happen on the event thread in a fixed order. The path field is set before
     * updateChildNodes, so a tree selection event raised by the tree update compares against the
     * new path and does not reload it again. Busy is cleared last.
     */
    private void refreshListing(final String path, final String profileName, final List<FileItem2> contents) {
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                populateTable(contents);
                if (fileTable.getRowCount() >= 1) {
                    fileTable.setRowSelectionInterval(0, 0); // select the
                    // first row
                }
                pathField.setText(path); // show the selected path
                fileTable.updateUI();
                updateChildNodes(profileName, contents, path);
                showStatus(""); // clear any errors
                FileUtils2.setBusy(parentContainer, false);
            }
        };

        // Check if we are in the AWT thread
        if (SwingUtilities.isEventDispatchThread()) {
            // Run it directly
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }

    /**
     * The screen is locked and the cancel flag reset on the calling thread before the worker
     * starts, so a cancel left over from an earlier batch cannot stop this one.
     */
    @Override
    public void startUpload(final boolean isRecursive) {
        // Run on separate thread so the UI does not hang.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                uploadFiles(isRecursive);
                transferDialog.setVisible(false);
            }
        };

        FileUtils2.setBusy(parentContainer, true);
        cancelled = false;
        new Thread(runnable).start();
    }

    /**
     * Fetches listing request 4 for a profile, path and filter. On status 4 the table and tree are
     * refreshed through refreshListing, and with nodesOnly the folder entries are also added under
     * the selected node, where addFolderNode skips names already present.
     */
    private void loadFileList(String profileName, String fullPath, String fileName, boolean nodesOnly) {

        FileUtils2.setBusy(FileBrowserPanel.this.parentContainer, true); // to
        // lock
        // down the
        // screen

        if (profileName == null || profileName.length() == 0) {
            return;
        }

        HttpFetcher httpHelper = new HttpFetcher(FileBrowserPanel.this.baseUrl);
        Map<String, String> params = newRequestParams(4, false);

        params.put(StringDecoder.decode(""), profileName + StringDecoder.decode(""));
        params.put(StringDecoder.decode(""), fullPath == null ? "" : fullPath);
        params.put(StringDecoder.decode(""), fileName == null ? "" : fileName);

        // Retrieve it
        try {
            String response = httpHelper.fetchText(session.getBaseUrlString(true), params, "");
            PerfLog.logAt(10000, this, response);
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.getStatusCode() == 4) {
                List<FileItem2> contents = apiResponse.getFiles();
                refreshListing(fullPath, profileName, contents);

                if (nodesOnly) {
                    for (int count = 0; count < contents.size(); count++) {
                        if (contents.get(count).isFolder()) {
                            addFolderNode(contents.get(count).getFileName());
                        }
                    }
                }
            } else {
                showStatus("");
                showErrorMessage("");

            }
        } catch (IOException e) {
            showStatus("");
            showErrorMessage(StringDecoder.decode("") + e.getMessage()); // NO-NLS
        }

    }

    /**
     * Checks the session against the server.
     * 
     * @return 3 if the server accepted it, 1 if the server answered with
     *         status 2, 0 otherwise
     */
    @Override
    public int apply(TokenConfig session) {
        // session is assigned before newRequestParams, which builds its values from it. This check
        // uses an HttpFetcher created without the panel's base URL.
        this.session = session;
        HttpFetcher httpHelper = new HttpFetcher();
        Map<String, String> params = newRequestParams(3, remoteMode);
        try {
            String response = httpHelper.fetchText(session.getBaseUrlString(true), params, "");
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.getStatusCode() == 3) {
                return 3;
            }
            if (apiResponse.getStatusCode() == 2) {
                return 1;
            }

            PerfLog.logAt(40000, this, StringDecoder.decode("")); // NO-NLS
            return 0;

        } catch (IOException e) {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage()); // NO-NLS
            return 0;
        }

    }

    /**
     * Loads an icon from the class path rather than the server. A missing resource returns
     * silently, and other failures are logged.
     */
    private void loadIcon(JMenuItem menuItem, String resource) {
        try {
            URL imageUrl = getClass().getClassLoader().getResource(resource);
            if (imageUrl == null) {
                return;
            }

            menuItem.setIcon(new ImageIcon(imageUrl));
        } catch (Exception e) {
            PerfLog.logAt(30000, this, StringDecoder.decode("") + resource + StringDecoder.decode("")); // NO-NLS
            return;
        }
    }

    /**
     * Sends request 19 with profile, path, names, three flags and elapsed milliseconds. A status
     * of 19 needs no action; status 2 and any other status show an error.
     */
    private void reportTransfer(final boolean beginJob, final boolean download, final boolean hasErrors,
            final String profileName, final String currentPath, final String fileNames, long timeTaken) {
        Map<String, String> params = newRequestParams(19, remoteMode);

        params.put(StringDecoder.decode(""), profileName + StringDecoder.decode(""));
        params.put(StringDecoder.decode(""), currentPath == null ? "" : currentPath); // NO-NLS
        params.put(StringDecoder.decode(""), fileNames == null ? "" : fileNames); // NO-NLS
        params.put(StringDecoder.decode(""), download ? StringDecoder.decode("")
                : StringDecoder.decode(""));
        params.put(StringDecoder.decode(""), beginJob ? StringDecoder.decode("")
                : StringDecoder.decode("")); // NO-NLS
        params.put(StringDecoder.decode(""), hasErrors ? StringDecoder.decode("")
                : StringDecoder.decode("")); // NO-NLS
        params.put(StringDecoder.decode(""), String.valueOf(timeTaken));
        try {
            HttpFetcher httpHelper = new HttpFetcher(baseUrl);

            String response = httpHelper.fetchText(session.getBaseUrlString(true), params, "");
            PerfLog.logAt(10000, this, response);
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.getStatusCode() == 19) {
            } else if (apiResponse.getStatusCode() == 2) {
                showErrorMessage(StringDecoder.decode("")); // NO-NLS
                showStatus("");
            } else {
                showErrorMessage("");
                showStatus("");
            }
        } catch (IOException e) {
            showStatus("");
            showErrorMessage(StringDecoder.decode("") + e.getMessage()); // NO-NLS
        }
    }

    /**
     * Looks up the tree node for the given path, descending as far as the
     * path parts match
     */
    private DefaultMutableTreeNode findNode(String targetPath) {
        // A null or empty path resolves to the root node itself.
        if (targetPath == null || targetPath.length() == 0) {
            return rootNode;
        }

        // Parts are matched one level at a time. Empty parts are skipped, and a part with no
        // matching child leaves the current node in place and the next part is looked up under it.
        // For a/x/b with no x under a, b is searched under a, and the deepest match is returned.
        Tokenizer token = new Tokenizer(targetPath, "");
        DefaultMutableTreeNode parentNode = rootNode;

        // Divide target in parts and locate them by traversing
        for (int i = 0; i < token.countTokens(); i++) {
            String nodeName = token.tokenAt(i);
            if (nodeName.length() == 0) {
                continue;
            }

            // Look in that context
            Enumeration<?> children = parentNode.children();
            while (children.hasMoreElements()) {
                // retrieve child node
                DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode) children.nextElement();
                // see if this is the one
                if (tmpNode.toString().equals(nodeName)) {
                    parentNode = tmpNode;
                    break;
                }
            }
        }

        // Ending at the root for a non-empty path means no part matched, which is logged.
        if (parentNode == rootNode) {
            PerfLog.logAt(40000, this, StringDecoder.decode("") // NO-NLS
                    + targetPath);
        }
        return parentNode;
    }

    /**
     * Runs on the event thread. Flattening must come before checkUploadConflicts so the conflict
     * check and the dialog's file count see the flattened list.
     */
    public void refreshAfterUpload() {
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                expandSelectedDirectories();
                checkUploadConflicts();
                FileUtils2.setBusy(FileBrowserPanel.this.parentContainer, false);
            }
        };

        // Check if we are in the AWT thread
        if (SwingUtilities.isEventDispatchThread()) {
            // Run it directly
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }

    /**
     * Replaces the current node's children with one placeholder, then clears and sets the
     * selection so that setting it again is a real change and the selection listeners fire.
     */
    private void reloadCurrentNode() {
        DefaultMutableTreeNode targetNode = findNode(pathField.getText());
        if (targetNode != null) {
            targetNode.removeAllChildren();
            targetNode.add(new DefaultMutableTreeNode("")); // add
            // placeholder
            folderTree.setSelectionPath(null);
            folderTree.setSelectionPath(new TreePath(targetNode.getPath()));
        }
    }

    /**
     * Information dialog parented to this panel's container, shown on the event thread.
     */
    private void showMessage(final String message) {

        Runnable runner = new Runnable() {

            @Override
            public void run() {
                FileUtils2.showInfo(getParent(), message);
            }
        };

        // Check if we are in the AWT thread
        if (SwingUtilities.isEventDispatchThread()) {
            // Run it directly
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }

    /**
     * Remote mode only. portNumber and versionMode are reset to 0 first, so any early return
     * leaves transfers on HTTP. The property fetch uses a timeout of 10 * 1000 ms.
     */
    protected void checkServerStatus() {
        if (remoteMode == false) {
            return;
        }

        portNumber = 0;
        versionMode = 0;
        final String url = session.getBaseUrlString(true) + StringDecoder.decode("");
        try {

            final String response = FileUtils2.fetchUrl(url, 10 * 1000);
            PropertiesReader pReader = new PropertiesReader(response);
            if (!pReader.isLoaded()) {
                PerfLog.logAt(20000, this, StringDecoder.decode(""));
                return;
            }

            int iPort = FileUtils2.parseInt(
                    pReader.getValue(""),
                    0);
            // A missing or unparsable port parses to 0, which keeps the socket client off.
            if (iPort <= 0) {
                return;
            }
            portNumber = iPort;
            // Mode starts at 1 or 2 from the property, then the probe result overrides it: 0 gives
            // 0, 1 gives 2, 3 gives 1, and other results keep the property value. A property
            // giving 1 with a probe result of 1 ends as mode 2.
            versionMode = pReader.getValue("").equalsIgnoreCase(StringDecoder.decode("")) ? 1
                    : 2;
            uploadLimit = FileUtils2.parseInt(
                    pReader.getValue(""), 0);
            serverPort = FileUtils2.parseInt(pReader
                    .getValue(""), 0);
            compressed = pReader.getValue("").equalsIgnoreCase(StringDecoder.decode(""));
            // Run a "port status" check
            FileTransferClient client = new FileTransferClient(session.getBaseUrl().getHost(), portNumber);

            int status = client.probeServer(session.getBaseUrl().getHost(), portNumber, versionMode == 1);
            if (status == 0) {
                versionMode = 0;
            } else if (status == 1) {
                versionMode = 2;
            } else if (status == 3) {
                versionMode = 1;
            }

        } catch (ErrorCodeException e) {
            PerfLog.logAt(20000, this,
                    StringDecoder.decode(""));
            return;
        }
    }

    /**
     * A new root named from the profile replaces the model's root, and addNodes adds its folders
     * with placeholders; the caller reloads the model afterwards.
     */
    private void resetTree(String profileName, List<FileItem2> contents) {
        rootNode = new DefaultMutableTreeNode(UserFolder.toDisplayName(profileName));
        treeModel.setRoot(rootNode);
        addNodes(rootNode, contents);
    }

    protected void loadIcons() {
        // The four URLs share one try block, so a malformed URL skips the ones after it.
        try {
            IconCache.getInstance().cacheIcon(new URL(session.getBaseUrl().toString() + StringDecoder.decode("")));
            IconCache.getInstance().cacheIcon(new URL(session.getBaseUrl().toString() + StringDecoder.decode("")));
            IconCache.getInstance().cacheIcon(new URL(session.getBaseUrl().toString() + StringDecoder.decode("")));
            IconCache.getInstance().cacheIcon(new URL(session.getBaseUrl().toString() + StringDecoder.decode("")));
        } catch (MalformedURLException e) {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
        }
    }

    /**
     * Downloads the selected files and the pending folder contents into the
     * target location
     */
    protected void downloadSelected(String targetLocation, boolean preserveFolders) {
        // An empty selection returns before transferStats and the dialog are touched.
        int selectedRows[] = fileTable.getSelectedRows();
        if (selectedRows == null || selectedRows.length == 0) {
            return;
        }

        long totalSize = totalSelectedSize();
        transferStats = new TransferStats();
        transferStats.setTotal(totalSize);

        // Update state to include pending files as well
        transferStats.setState(selectedRows.length + pendingFiles.size());
        transferDialog.startUpdates(transferStats);
        boolean hasErrors = false;
        StringBuffer errorBuffer = new StringBuffer();
        String initialPath = pathField.getText();

        StringBuffer nameHolder = new StringBuffer();
        long startTime = System.currentTimeMillis();

        // Start and end reports are sent for several rows or a folder row. For a single plain file
        // nameHolder stays empty, so neither report is sent.
        if (selectedRows.length > 1 || fileTable.isFolderRow(selectedRows[0])) {
            for (int index = 0; index < selectedRows.length; index++) {
                if (index == 0) {
                    nameHolder.append(fileTable.getFileName(selectedRows[index]));
                } else {
                    nameHolder.append(StringDecoder.decode("")).append(fileTable.getFileName(selectedRows[index]));
                }
            }
            reportTransfer(true, true, false, selectedProfileName(), initialPath, nameHolder.toString(), 0);
        }

        // Download the selected files
        for (int index = 0; index < selectedRows.length; index++) {
            if (cancelled) {
                break;
            }

            // Folder rows are skipped here because their contents are already in pendingFiles,
            // collected by refreshSelectedFolders. The 0-based index is passed on, and
            // transferEntry adds one.
            if (fileTable.isFolderRow(selectedRows[index])) {
                continue;
            }
            if (!transferEntry(targetLocation, index, initialPath, fileTable.getFileName(selectedRows[index]),
                    fileTable.getSizeBytes(selectedRows[index]), errorBuffer, preserveFolders)) {
                hasErrors = true;
            }
        }

        // Download pending ones
        for (int folderCount = 0; folderCount < pendingFiles.size(); folderCount++) {
            if (cancelled) {
                break;
            }

            // Each pending file's folder is rebuilt under targetLocation from its path relative to
            // the starting folder. isWithin rejects targets that resolve outside targetLocation,
            // such as relative paths whose .. segments climb above it.
            File target = new File(targetLocation, pendingFiles.get(folderCount).relativePath(initialPath));
            if (!isWithin(new File(targetLocation, "."), target)) {
                errorBuffer.append("Invalid path: " + target.getPath() + "\r\n"); // NO-NLS
                hasErrors = true;
                continue;
            }
            if (!target.exists()) {
                target.mkdirs();
            }
            if (!transferEntry(target.getAbsolutePath(), folderCount, pendingFiles.get(folderCount).getBasePath(),
                    pendingFiles.get(folderCount).getFileName(), pendingFiles.get(folderCount).getSize(),
                    errorBuffer, preserveFolders)) {
                hasErrors = true;
            }
        }

        // Close the progress dialog at the end
        transferDialog.stop();

        // show errors
        if (hasErrors) {
            showErrorMessage(errorBuffer.toString());
        }

        if (nameHolder.length() > 1) {
            reportTransfer(false, true, hasErrors, selectedProfileName(), initialPath, nameHolder.toString(),
                    System.currentTimeMillis() - startTime);
        }
    }

    /**
     * A drop of exactly one file starts a new list, sets baseDir and locks the screen. Every
     * dropped file is appended, and the call whose fileNumber equals totalFiles starts
     * refreshAfterUpload on a new thread.
     */
    @Override
    public void fileDropped(Object src, File addedFile, int fileNumber, int totalFiles) {
        if (totalFiles == 1) {
            selectedFiles = new ArrayList<File>();
            baseDir = addedFile.getParentFile();
            FileUtils2.setBusy(parentContainer, true);
        }

        selectedFiles.add(addedFile);
        if (fileNumber == totalFiles) {
            // Refresh
            Runnable runner = new Runnable() {

                @Override
                public void run() {
                    refreshAfterUpload();
                }
            };
            new Thread(runner).start();
        }
    }

    /**
     * Callback that uploads one file from offset 0. The destination path is trimmed, joined with
     * the canonical part and normalised, and the link built from sourceFullName goes in the
     * uploader's profile argument. Errors go to a local buffer that is not read afterwards; the
     * result is the uploader's.
     */
    @Override
    public boolean transfer(File fileToTransfer, String sourceFullName, String destinationFullPath,
            String destinationCanonicalPath) {
        PerfLog.logAt(20000, this,
                StringDecoder.decode("")
                        + sourceFullName
                        + StringDecoder.decode("") + destinationFullPath + StringDecoder.decode("")
                        + destinationCanonicalPath);

        String xDestinationFullPath = destinationFullPath;
        if (destinationFullPath != null && destinationFullPath.startsWith("")) {
            xDestinationFullPath = xDestinationFullPath.substring(1);
        }

        String xDestinationPathSimple = session.buildLink(sourceFullName);
        String xDestinationPathCanonical = session.normalizePath(xDestinationFullPath + "" + destinationCanonicalPath);

        StringBuffer errorBuff = new StringBuffer();
        return uploadWithUploader(fileToTransfer, xDestinationPathSimple, xDestinationPathCanonical, 0, errorBuff);
    }

    /**
     * downloadFile makes blocking HTTP calls, so it runs on its own thread.
     */
    protected void downloadFileAsync() {
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                downloadFile();
            }
        };
        (new Thread(runner)).start();
    }

    /**
     * Request 9 has three handled outcomes: the listing reloads, an error shows and the listing
     * reloads, or a confirmation leads to request 9 being sent again with one extra argument and a
     * reload. Other messages change nothing.
     */
    private void copyOrMoveItem() {
        ApiResponse apiResponse = sendRequest(9, null, false);
        if (apiResponse == null) {
            return;
        }
        if (apiResponse.getStatusMessage()
                .equalsIgnoreCase(StringDecoder.decode(""))) {
            searchFromFields();
        } else if (apiResponse.getStatusMessage().equalsIgnoreCase(
                StringDecoder.decode(""))) {
            showErrorMessage(apiResponse.getPayloadText());
            searchFromFields();
        } else if (apiResponse.getStatusMessage().equalsIgnoreCase(
                StringDecoder.decode(""))) {
            if (FileUtils2.confirm(parentContainer,
                    StringDecoder.decode(""))) {
                Map<String, String> extraArgs = new HashMap<String, String>();
                extraArgs.put(StringDecoder.decode(""), StringDecoder.decode(""));
                sendRequest(9, extraArgs, true);
            }
        }
    }

    /**
     * Returns when there is neither a current nor a new selection path. The folder is reloaded
     * only when its path differs from the path field, so selecting the folder already shown sends
     * no request. nodesOnly is false because updateChildNodes handles the tree.
     */
    private void onSelectionChanged(TreePath arg0) {
        if (folderTree.getSelectionPath() == null && arg0 == null) {
            return;
        }

        String pathStr = pathToString(arg0);

        // Reload only if the path has actually changed
        if (!pathStr.equals(this.pathField.getText())) {
            String profileName = selectedProfileName();
            loadFileList(profileName, pathStr, filterField.getText(), false);
        }
    }

    /**
     * buildPopupMenu reads session for icon URLs and attaches the menu to fileTable, so initialize
     * assigns session before calling here.
     */
    private void layoutComponents() {
        // Start layouts
        setLayout(new BorderLayout());
        flowLayout.setAlignment(FlowLayout.LEFT);

        JPanel topPanel = buildTopPanel();
        JPanel tablePanel = buildTablePanel();

        setFieldSizes();
        add(topPanel, StringDecoder.decode(""));
        add(tablePanel, StringDecoder.decode(""));
        buildPopupMenu();

        closeProgressDialog();

    }

    /**
     * Downloads the single selected file into ConfigFileMonitor's cache folder and opens it for
     * editing there. isWithin rejects a name that would resolve outside that folder. openForEdit
     * runs whether or not the download reported success; a failure is only logged.
     */
    private void downloadFile() {

        String username = selectedProfileName();
        String fullPath = pathField.getText();
        String targetFileName = fileTable.getFileName(fileTable.getSelectedRow());

        File cacheDir = ConfigFileMonitor.getInstance(this).getCacheDir();
        File fileToRetrieve = new File(cacheDir, targetFileName);
        if (!isWithin(new File(cacheDir, "."), fileToRetrieve)) {
            PerfLog.logAt(40000, this, "Invalid file name: " + targetFileName); // NO-NLS
            showErrorMessage("Invalid file name: " + targetFileName); // NO-NLS
            return;
        }
        HttpFetcher helper = new HttpFetcher(this.baseUrl);
        String url = session.buildUrl(username, fullPath, targetFileName);
        try {
            progressHolder.setStatusText(StringDecoder.decode(""));
            boolean success = helper.downloadFile(fileToRetrieve, url, this);
            if (!success) {
                PerfLog.logAt(40000, this, StringDecoder.decode("") + targetFileName
                        + StringDecoder.decode("") + fileToRetrieve.getAbsolutePath());
            }

            ConfigFileMonitor.getInstance(this).openForEdit(fileToRetrieve, username, fullPath, targetFileName);
            progressHolder.setStatusText("");
        } catch (IOException e) {
            PerfLog.logAt(40000, this, e.getMessage());
            showErrorMessage(StringDecoder.decode(""));
        }

    }

    /**
     * The relative path is cut from the folder's absolute path after baseDir and a separator, then
     * joined to the server path and normalised. The base URL string is passed as the token
     * argument of notifyUploadComplete.
     */
    private void uploadFolder(String fullPath, File folderName) {
        String profileName = selectedProfileName();

        // Extract relative path from selected folder
        final int basePathLength = baseDir.getAbsolutePath().length();
        String relativePath = folderName.getAbsolutePath().substring(basePathLength + 1);
        if (fullPath != null && fullPath.startsWith("")) {
            fullPath = fullPath.substring(1);
        }
        String token = session.getBaseUrlString(true);
        String fileUrl = session.normalizePath(fullPath + "" + relativePath);

        FileUploader fileUploader = new FileUploader();
        fileUploader.notifyUploadComplete(folderName, token, profileName, fileUrl, baseUrl);
    }

    /**
     * Does nothing unless the hidden setting from loadSettings is on. The click stamp is copied
     * now, so the worker can later tell whether another click happened in the meantime.
     */
    private void openEditor(final String fullPath, final boolean isFolderToCreate) {
        if (!session.getSettings().isHidden()) {
            return;
        }

        // Mark click time
        final long lastClickTime = this.lastClickTime;
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                createFolderOnServer(fullPath, isFolderToCreate, lastClickTime);
            }
        };
        (new Thread(runner)).start();
    }

    /**
     * The tree and table sit in a horizontal split with the divider at 150 pixels, inside a
     * bordered panel.
     */
    private JPanel buildTablePanel() {
        JPanel filler = new JPanel();
        filler.setBorder(new EtchedBorder());
        JScrollPane folderScrollPane = new JScrollPane(folderTree);
        JScrollPane listPane = new JScrollPane(fileTable);

        JSplitPane rightPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, folderScrollPane, listPane);
        rightPane.setOneTouchExpandable(true);
        rightPane.setDividerLocation(150);

        filler.setLayout(new BorderLayout());
        filler.add(rightPane, StringDecoder.decode(""));

        // After the JScrollPane wraps the table, the table's parent is the viewport, so this
        // colours the area below the last row.
        fileTable.getParent().setBackground(Color.WHITE); // set default
        // color

        fileTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // The stamp is taken before the enabled and button checks, so any click, including
                // one ignored below, invalidates a pending createFolderOnServer dialog.
                lastClickTime = System.currentTimeMillis();

                // If disabled, return immediately
                if (!e.getComponent().isEnabled()) {
                    return;
                }

                if (e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }

                Point point = e.getPoint();
                int selectedRow = fileTable.rowAtPoint(point);
                int selectedColumn = fileTable.columnAtPoint(point);

                // Check for double-click on cell
                if (e.getClickCount() == 2) {
                    // Clear it so we do not pop a password dialog
                    lastClickTime = 0;

                    openRow(selectedRow, selectedColumn);
                } else {
                    handleSingleClick(selectedRow, selectedColumn);
                }
            }

        });

        // Middle or right clicks on the empty viewport area also open the menu; clicks on the
        // table itself use setComponentPopupMenu.
        listPane.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3) {
                    // show the popup menu
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        return filler;
    }

    /**
     * The socket branch requires isRecursive to be false, and the server size lookup requires it
     * to be true. A resume offset therefore reaches only the uploader path. Errors from either
     * branch are appended to errorBuffer with CRLF instead of being thrown.
     */
    private void uploadEntry(String currentPath, File file, int index, boolean isRecursive, StringBuffer errorBuffer)
            throws UnsupportedEncodingException {
        String profileName = selectedProfileName();

        // Extract relative path from selected folder
        final int basePathLength = baseDir.getAbsolutePath().length();
        String relativePath = file.getAbsolutePath().substring(basePathLength + 1);

        // Set file and number
        transferStats.reset(index, file.getName(), file.length());

        long existingSize = 0;

        // perishAfterTransfer is true when PropertyCache.store returns false, and only then is the
        // server asked for an existing partial size.
        boolean perishAfterTransfer = PropertyCache.getInstance().store(file.getName(),
                session.getBaseUrlString(false)) ? false : true;

        if (perishAfterTransfer && isRecursive) {
            existingSize = fetchFileSize(profileName, currentPath, relativePath);
        }

        if (currentPath != null && currentPath.startsWith("")) {
            currentPath = currentPath.substring(1);
        }
        String escapedProfileName = session.buildLink(profileName);
        String canonicalPath = session.normalizePath(currentPath + "" + relativePath);

        // A positive existing size is appended to the link and counted as already transferred and
        // marked. With 4096 of 10000 bytes on the server, the progress starts at 4096.
        if (existingSize > 0) {
            escapedProfileName = escapedProfileName + StringDecoder.decode("") + existingSize;

            // Update the offset in our calculations
            transferStats.addTransferred(existingSize);
            transferStats.setMarkedBytes(existingSize);
        }

        // ****************************
        // = Use the protocol
        // ****************************
        if (versionMode > 0 && !isRecursive) {
            FileTransferClient client = new FileTransferClient(session.getBaseUrl().getHost(), portNumber);
            client.setPacing(uploadLimit, serverPort);
            client.setCompressed(compressed);
            // The socket key joins the profile name and the escaped canonical path; a current path
            // not ending with the literal gets it appended.
            String key = selectedProfileName() + StringDecoder.decode("") + FileUtils2.escapePath(canonicalPath);
            if (currentPath.length() > 0 && !currentPath.endsWith("")) {
                key = key + "";
            }

            TransferProgress progress = new TransferProgress(true, this, this, transferStats);

            try {
                transferStats.reset(index, file.getName(), file.length());
                client.upload(progress, file, session.getAppPath(), session.getToken(), key);
                PropertyCache.getInstance().remove(file.getName());

            } catch (TransferException e) {
                showStatus("");
                PerfLog.logAt(40000, this,
                        StringDecoder.decode("") + file + StringDecoder.decode("") + e.getMessage()); // NO-NLS
                errorBuffer.append(StringDecoder.decode("") + file.getName() // NO-NLS
                        + StringDecoder.decode("") + e.getMessage() + "\r\n");
            } catch (IOException e) {
                showStatus("");
                PerfLog.logAt(40000, this,
                        StringDecoder.decode("") + file + StringDecoder.decode("") + e.getMessage()); // NO-NLS
                errorBuffer.append(StringDecoder.decode("") + file.getName() // NO-NLS
                        + StringDecoder.decode("") + e.getMessage() + "\r\n");
            }

            // The socket branch returns whatever the outcome, so the uploader is not tried as a
            // fallback.
            return;
        }

        // ****************************
        // = Use the uploader
        // ****************************

        if (uploadWithUploader(file, escapedProfileName, canonicalPath, existingSize, errorBuffer)) {
            // The cache entry is removed only after a successful upload, so a failed file keeps
            // it.
            PropertyCache.getInstance().remove(file.getName());
        }
    }

    /**
     * Only folders still holding the placeholder are loaded. Expansion is never vetoed and goes
     * ahead with the placeholder until updateChildNodes replaces it. The load goes through the
     * selection path, so the table also switches to the expanded folder.
     */
    @Override
    public void treeWillExpand(TreeExpansionEvent arg0) throws ExpandVetoException {
        TreePath path = arg0.getPath();
        DefaultMutableTreeNode parent = lastPathNode(path);
        // This is already loaded. Nothing to do!
        if (parent == null || !hasPlaceholderChild(parent)) {
            return;
        }
        loadChildrenAsync(path);
    }

    /**
     * Request 16 fills the session settings that later drive updatePopupState, openEditor,
     * showActionDialog and checkAnnouncement. A non-16 status or an I/O error leaves the settings
     * unchanged without any message.
     */
    private void loadSettings() {

        HttpFetcher httpHelper = new HttpFetcher(this.baseUrl);
        Map<String, String> params = this.newRequestParams(16, false);

        // Retrieve it
        try {
            String response = httpHelper.fetchText(this.session.getBaseUrlString(true), params,
                    "");
            PerfLog.logAt(10000, this, response);
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.getStatusCode() != 16) {
                return;
            }

            this.session.getSettings().setSourceName(apiResponse.getPayloadField(StringDecoder.decode("")));
            this.session.getSettings().setTargetName(apiResponse.getPayloadField(StringDecoder.decode("")));
            this.session.getSettings().setReadOnly(
                    apiResponse.getPayloadField(StringDecoder.decode("")).equals(StringDecoder.decode("")));

            this.session.getSettings().setSystem(
                    apiResponse.getPayloadField("").equals(StringDecoder.decode("")));

            this.session.getSettings().setHidden(
                    apiResponse.getPayloadField(StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode("")));

            this.session.getSettings().setLabel(apiResponse.getPayloadField(StringDecoder.decode("")));
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Downloads one file into currentPath. It returns false when the name resolves outside that
     * folder, when the socket transfer throws, or when the HTTP download fails or throws, and
     * every failure except an unsuccessful HTTP result adds a line to errorBuffer.
     */
    private boolean transferEntry(String currentPath, int index, String relativePath, String fileName, long size,
            StringBuffer errorBuffer, boolean isRecursive) {
        File file = new File(currentPath, fileName);
        if (!isWithin(new File(currentPath, "."), file)) {
            PerfLog.logAt(40000, this, "Invalid file name: " + fileName); // NO-NLS
            errorBuffer.append("Invalid file name: " + fileName + "\r\n"); // NO-NLS
            return false;
        }

        // ****************************
        // = Use the protocol
        // ****************************

        if (versionMode > 0 && !isRecursive) {
            FileTransferClient client = new FileTransferClient(session.getBaseUrl().getHost(), portNumber);

            client.setPacing(uploadLimit, serverPort);
            client.setCompressed(compressed);
            // The socket key joins the profile, the relative path and the file name, with a
            // different joining literal when the relative path is empty.
            final String key = selectedProfileName() + StringDecoder.decode("") + relativePath
                    + (relativePath.length() > 0 ? "" : "") + fileName; // NO-NLS

            TransferProgress progress = new TransferProgress(false, this, this, transferStats);

            try {
                // Progress numbering shown to the user is 1-based, hence index + 1.
                transferStats.reset(index + 1, fileName, size);
                client.download(progress, file, session.getAppPath(), session.getToken(), key);
                PropertyCache.getInstance().evict(file.getName(), false);
                return true;
            } catch (TransferException e) {
                showStatus("");
                PerfLog.logAt(40000, this,
                        StringDecoder.decode("") + currentPath + StringDecoder.decode("") + e.getMessage()); // NO-NLS
                errorBuffer.append(StringDecoder.decode("") + file.getName() // NO-NLS
                        + StringDecoder.decode("") + e.getMessage() + "\r\n");
            } catch (IOException e) {
                showStatus("");
                PerfLog.logAt(40000, this,
                        StringDecoder.decode("") + currentPath + StringDecoder.decode("") + e.getMessage()); // NO-NLS
                errorBuffer.append(StringDecoder.decode("") + file.getName() // NO-NLS
                        + StringDecoder.decode("") + e.getMessage() + "\r\n");
            }

            return false;
        }

        // ****************************
        // = Use the downloader
        // ****************************
        try {
            HttpFetcher httpHelper = new HttpFetcher(baseUrl);
            transferStats.reset(index + 1, fileName, size);

            // storeIfChangedPlain decides whether the local copy is replaced. When it returns
            // false in recursive mode and the file exists, the download resumes from the local
            // length: a 2048-byte partial file adds 2048 to the URL and to the counters and sets
            // isReset.
            boolean overwrite = PropertyCache.getInstance().storeIfChangedPlain(
                    file.getName(), session.getBaseUrlString(false));

            // Set when continuing a partial download
            boolean isReset = false;

            String relativeUrl = session.buildUrl(selectedProfileName(), relativePath, fileName);
            if (isRecursive) {
                if (!overwrite && file.exists()) {
                    relativeUrl = relativeUrl + StringDecoder.decode("") + file.length();
                    transferStats.addTransferred(file.length());
                    transferStats.setMarkedBytes(file.length());
                    isReset = true;
                }
            }
            PerfLog.logAt(10000, this,
                    StringDecoder.decode("") + file.getAbsolutePath() // NO-NLS
                            + StringDecoder.decode("") + relativeUrl);
            boolean success = httpHelper.downloadFile(file, relativeUrl, this, isReset);
            if (!success) {
                PerfLog.logAt(40000, this, StringDecoder.decode("") + fileName
                        + StringDecoder.decode("") + file.getAbsolutePath());
                return false;
            }

            PropertyCache.getInstance().evict(file.getName(), true);
        } catch (Exception e) {
            showStatus("");
            PerfLog.logAt(40000, this,
                    StringDecoder.decode("") + currentPath + StringDecoder.decode("") + e.getMessage()); // NO-NLS
            errorBuffer.append(StringDecoder.decode("") + file.getName() // NO-NLS
                    + StringDecoder.decode("") + e.getMessage() + "\r\n");
            return false;
        }

        return true;
    }

    /**
     * With no combo selection it logs and returns an empty string, which callers treat as no
     * profile. A UserFolder item gives its username, and other items fall back to toString.
     */
    private String selectedProfileName() {
        int selectedIndex = profileCombo.getSelectedIndex();
        if (selectedIndex < 0) {
            PerfLog.logAt(40000, this, StringDecoder.decode(""));
            return "";
        }

        if (profileCombo.getItemAt(selectedIndex) instanceof UserFolder) {
            return profileCombo.getItemAt(selectedIndex).getUsername();
        } else {
            return profileCombo.getItemAt(selectedIndex).toString();
        }
    }

    /**
     * Runs on a worker thread. Any earlier dialog is disposed, pendingFiles is cleared and
     * refilled by walking every selected folder on the server, and the new dialog is shown on the
     * event thread. Two selected rows, one of them a folder holding 7 files, give a count of 9.
     */
    private void refreshSelectedFolders() {
        if (transferDialog != null) {
            transferDialog.dispose(); // Close it if open
        }
        transferDialog = new ProgressDialog(SwingUtilities.getWindowAncestor(FileBrowserPanel.this), parentContainer, FileBrowserPanel.this, true, FileBrowserPanel.this.session == null ? null : FileBrowserPanel.this.session.getBaseUrlString(false));
        transferDialog.setIconVisible(versionMode);

        boolean hasFolderMap = false;
        pendingFiles.clear();

        final int selectedCount = fileTable.getSelectedRowCount();
        int rows[] = fileTable.getSelectedRows();
        for (int index = 0; index < rows.length; index++) {
            // One selected name with a fresh PropertyCache entry is enough to flag the whole batch
            // as containing cached files.
            if (PropertyCache.getInstance().isFresh(fileTable.getFileName(rows[index]),
                    this.session.getBaseUrlString(false), false)) {
                hasFolderMap = true;
            }

            if (fileTable.isFolderRow(rows[index])) {
                expandTreeRecursive(selectedProfileName(), pathField.getText(),
                        fileTable.getFileName(rows[index]));
            }
        }

        final boolean containsCachedFiles = hasFolderMap;

        Runnable runner = new Runnable() {

            @Override
            public void run() {
                transferDialog.display(selectedCount + pendingFiles.size(), containsCachedFiles);
                return;

            }
        };
        progressHolder.setStatusText("");

        if (SwingUtilities.isEventDispatchThread()) {
            // Run it directly
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }

    }

    /**
     * Error code 3 gets a fixed message naming the file, and any other code appends the reported
     * message.
     */
    @Override
    public void notifyStatus(File file, int errorCode, String message) {
        if (errorCode == 3) {
            showErrorMessage(StringDecoder.decode("") + file.getName() // NO-NLS
                    + StringDecoder.decode(""));
            return;
        }

        showErrorMessage(StringDecoder.decode("") + file.getName() // NO-NLS
                + StringDecoder.decode("") + message); // NO-NLS
    }

    /**
     * Error dialogs are shown on the event thread and parented to this panel's container.
     */
    private void showErrorMessage(String msg) {
        final String message = msg;
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                FileUtils2.showError(FileBrowserPanel.this.getParent(), message);
            }
        };

        // Check if we are in the AWT thread
        if (SwingUtilities.isEventDispatchThread()) {
            // Run it directly
            runner.run();
        } else {
            SwingUtilities.invokeLater(runner);
        }
    }

    /**
     * Canonical paths resolve .. segments and links before comparing. The separator is added to
     * the prefix so /tmp/cachefoo is not taken as inside /tmp/cache, while the base itself counts
     * as inside. An I/O error returns false, which rejects the path.
     */
    private boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A node counts as not yet loaded when it has exactly one child whose text equals the
     * placeholder literal that addNodes and reloadCurrentNode insert.
     */
    private boolean hasPlaceholderChild(final MutableTreeNode parent) {
        if (parent.getChildCount() == 1 && parent.getChildAt(0).toString().equals("")) {
            return true;
        }
        return false;
    }

    /**
     * A blank label shows nothing. Otherwise a thread waits 3000 ms and then opens a MessageDialog
     * with the label, passing 5000 to its constructor.
     */
    private void checkAnnouncement() {
        final String announcement = session.getSettings().getLabel();

        if (announcement == null || announcement.trim().length() == 0) {
            return;
        }
        Runnable runner = new Runnable() {

            @Override
            public void run() {
                FileUtils2.sleep(3000);
                MessageDialog dialog = new MessageDialog(SwingUtilities.getWindowAncestor(FileBrowserPanel.this), true, 5000);
                dialog.showMessage(announcement);
            }
        };
        (new Thread(runner)).start();
    }

    private void showInfo() {
        // Request 7 without a reload; the two status messages choose between a fixed error and the
        // payload text.
        ApiResponse apiResponse = sendRequest(7, null, false);
        if (apiResponse == null) {
            return;
        }
        if (apiResponse.getStatusMessage().equalsIgnoreCase(StringDecoder.decode(""))) {
            showErrorMessage(StringDecoder.decode(""));
        } else if (apiResponse.getStatusMessage().equalsIgnoreCase(StringDecoder.decode(""))) {
            showErrorMessage(apiResponse.getPayloadText());
        }
    }

    /**
     * Empties the combo's backing list before the request, so a failure leaves no profiles. In
     * remote mode the fetcher's default header value then replaces baseUrl for every later
     * request. Status 3 adds the returned permissions, while status 2 and any other status show an
     * error.
     */
    private void loadProfiles() {
        profiles.clear();
        HttpFetcher httpHelper = new HttpFetcher(this.baseUrl);
        Map<String, String> params = this.newRequestParams(3, remoteMode);

        // Retrieve it
        try {
            String response = httpHelper.fetchText(this.session.getBaseUrlString(true), params,
                    "");
            if (remoteMode) {
                this.baseUrl = httpHelper.getDefaultHeaderValue(); // replace base URL
            }
            PerfLog.logAt(10000, this, response);
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.getStatusCode() == 3) {
                this.profiles.addAll(apiResponse.getPermissions());
            } else if (apiResponse.getStatusCode() == 2) {
                showErrorMessage(StringDecoder.decode("")); // NO-NLS
                showStatus("");

            } else {
                showErrorMessage("");
                showStatus("");
            }
        } catch (IOException e) {
            showStatus("");
            showErrorMessage(StringDecoder.decode("") + e.getMessage()); // NO-NLS
        }
    }

    /**
     * The combo and the profiles field share one Vector. The tree model starts with a null root
     * that resetTree later replaces, and the drop tree reports drops to this panel. The panel is
     * not in a window yet, so the status dialog gets a null owner.
     */
    public FileBrowserPanel(Container parentContainer, boolean remoteMode) {
        pendingFiles = new ArrayList<FileItem2>();
        profiles = new Vector<UserFolder>();
        this.profileCombo = new JComboBox<UserFolder>(profiles);
        this.fileTable = new FileListTable(this);

        this.remoteMode = false;
        flowLayout = new FlowLayout();
        baseDir = null;
        rootNode = null;
        treeModel = new DefaultTreeModel(rootNode);
        this.filterField = new JTextField("");
        this.pathField = new JTextField("");

        selectedFiles = new ArrayList<File>(); // Start with an empty list, may
        // hold Files and Folders for upload

        this.parentContainer = parentContainer;
        this.remoteMode = remoteMode;
        folderTree = new FileDropTree(treeModel, this);

        this.progressHolder = new StatusDialog(SwingUtilities.getWindowAncestor(this));
    }

    /**
     * Columns are filled as 0 name item, 1 size text, 2 path, 3 type, and folders get a fixed size
     * text. The table is padded to at least 30 rows: 12 entries add 18 blank rows, and 30 or more
     * add none.
     */
    private void populateTable(List<FileItem2> entries) {
        fileTable.clearRows();
        if (entries == null) {
            return;
        }

        int remainingRows = 30;
        for (int count = 0; count < entries.size(); count++) {
            final FileItem2 currentEntry = entries.get(count);
            String size = currentEntry.isFolder() ? StringDecoder.decode("") // NO-NLS
                    : (FileUtils2.formatSizeValue(currentEntry.getSize()) + StringDecoder.decode("") + FileUtils2
                            .sizeUnit(currentEntry.getSize()) + StringDecoder.decode(""));

            // Insert empty row
            fileTable.addEmptyRow();

            // update file name
            fileTable.setValueAt(new FileItem(currentEntry.getFullPath(), currentEntry.getFileName(),
                    currentEntry.getDepth()), count, 0);

            fileTable.setValueAt(currentEntry.getPath(), count, 2);

            // update size
            fileTable.setValueAt(size, count, 1);

            // update file type
            fileTable.setValueAt(currentEntry.getType(), count, 3);

            // Cache the icon for the file
            try {
                // Each entry's icon is cached from the base URL plus its full path; a malformed
                // URL is logged and the row is still added.
                URL url = new URL(session.getBaseUrl().toString() + currentEntry.getFullPath());
                IconCache.getInstance().cacheIcon(url);
            } catch (MalformedURLException e1) {
                PerfLog.logAt(40000, this, e1.getMessage(), e1);
            }

            remainingRows--;
        }

        // Add remaining rows as empty
        for (int count = 0; count < remainingRows; count++) {
            // Insert empty row
            fileTable.addEmptyRow();
        }
    }

    /**
     * In remote mode the session's app path becomes the base URL used by every HttpFetcher. The
     * tree allows one selection at a time. A screen wider than 900 gives a 900 by 500 panel,
     * otherwise the screen size minus 100 each way, so 800 by 600 gives 700 by 500.
     */
    public void initialize(TokenConfig session, boolean remoteMode) {

        this.session = session;

        if (remoteMode) {
            this.baseUrl = session.getAppPath();
        }

        layoutComponents();

        fileTable.setShowVerticalLines(true);
        fileTable.setShowHorizontalLines(false);
        fileTable.setGridColor(new Color(240, 240, 240));

        folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        folderTree.setShowsRootHandles(true);
        folderTree.addTreeWillExpandListener(this);
        folderTree.addTreeSelectionListener(this);

        GraphicsDevice myDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        int width = myDevice.getDisplayMode().getWidth();
        int height = myDevice.getDisplayMode().getHeight();

        final int WIDTH = 900;
        final int INSET = 100;
        if (width > WIDTH) {
            setPreferredSize(new Dimension(WIDTH, 500));
        } else {
            setPreferredSize(new Dimension(width - INSET, height - INSET));
        }
    }

    /**
     * Introduce children folder nodes below parent
     */
    private void addNodes(DefaultMutableTreeNode parent, List<FileItem2> contents) {

        // Add new nodes
        for (int index = 0; index < contents.size(); index++) {
            // Files and entries with the excluded literal name are skipped. Every folder node gets
            // one placeholder child, so it shows as expandable and treeWillExpand knows to load
            // it.
            if (!contents.get(index).isFolder()) {
                continue;
            }

            if (contents.get(index).getFileName().equals("")) {
                continue;
            }

            DefaultMutableTreeNode node = new DefaultMutableTreeNode(contents.get(index).getFileName());
            node.add(new DefaultMutableTreeNode("")); // add
            // placeholder
            parent.add(node);
        }
    }

    private JPanel buildTopPanel() {
        // Define listeners
        profileCombo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Removing the old children empties the root, which lets updateChildNodes take its
                // rebuild branch for the new profile's empty path.
                if (rootNode != null) {
                    rootNode.removeAllChildren();
                }

                loadFileList(selectedProfileName(), "", "", false);
            }
        });


        pathField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent keyEvent) {
                // Enter in either field reloads the typed path with the current filter.
                if (keyEvent.getKeyChar() == '\n') {
                    searchFromFields();
                }
            }
        });


        filterField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                if (keyEvent.getKeyChar() == '\n') {
                    searchFromFields();
                }
            }
        });

        JPanel panel = new JPanel();
        panel.add(new JLabel(StringDecoder.decode("")));

        panel.add(profileCombo);
        panel.add(pathField);
        panel.add(filterField);

        panel.setBorder(new EtchedBorder());
        panel.setLayout(flowLayout);
        return panel;
    }

    /**
     * Download counterpart of startUpload: the cancel flag is reset before the worker starts, and
     * the dialog is hidden once downloadSelected returns.
     */
    @Override
    public void update(final String targetLocation, final boolean preserveFolders) {
        // Run on separate thread so the UI does not hang.
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                downloadSelected(targetLocation, preserveFolders);
                transferDialog.setVisible(false);
            }
        };
        cancelled = false;
        new Thread(runnable).start();
    }

    /**
     * Request 6 needs exactly one selected row. Success reloads the listing, and a failure or I/O
     * error shows an error.
     */
    protected void copyItem() {
        if (fileTable.getSelectedRowCount() != 1) {
            showErrorMessage(StringDecoder.decode("")); // NO-NLS
            return;
        }
        int selectedRow = fileTable.getSelectedRow();
        String fileName = fileTable.getFileName(selectedRow);

        String profileName = selectedProfileName();
        if (profileName == null || profileName.length() == 0) {
            return;
        }

        // disable typing
        FileUtils2.setBusy(this.parentContainer, true);

        HttpFetcher httpHelper = new HttpFetcher(FileBrowserPanel.this.baseUrl);
        Map<String, String> params = this.newRequestParams(6, false);

        params.put(StringDecoder.decode(""), profileName + StringDecoder.decode("")); // NO-NLS
        params.put(StringDecoder.decode(""), pathField.getText()); // NO-NLS
        params.put(StringDecoder.decode(""), fileName); // NO-NLS

        try {
            String response = httpHelper.fetchText(this.session.getBaseUrlString(true), params,
                    "");
            PerfLog.logAt(10000, this, response);
            ApiResponse apiResponse = new ApiResponse(response);

            if (apiResponse.getStatusCode() == 6) {
                searchFromFields();
                return;
            } else {
                showStatus("");
                showErrorMessage("");
                return;
            }
        } catch (IOException e) {
            showStatus("");
            showErrorMessage(StringDecoder.decode("") + e.getMessage()); // NO-NLS
            return;
        }
    }

    /**
     * Worker thread for startup. The renderer, icons, profiles and settings load in that order,
     * and selecting the first profile fires the combo listener, which loads the root listing. Then
     * the server status is checked, and the announcement is shown when the system property
     * matches.
     */
    public void loadAll() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                refreshCellRenderer();
                loadIcons();
                loadProfiles();
                loadSettings();

                // Select the combo
                if (profileCombo.getModel().getSize() > 0) {
                    profileCombo.setSelectedIndex(0);
                }
                checkServerStatus();

                if (System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
                    checkAnnouncement();
                }
            }

        };

        showStatus(StringDecoder.decode(""));
        (new Thread(runnable)).start();
    }

    private void showActionDialog(boolean choiceFolder) {
        // The folder variant is allowed with no row selected; the file variant needs at least one.
        if (fileTable.getSelectedRowCount() == 0 && !choiceFolder) {
            showErrorMessage(StringDecoder.decode("")); // no item selected
            return;
        }

        OptionsDialog optionsDialog = new OptionsDialog(SwingUtilities.getWindowAncestor(FileBrowserPanel.this),
                parentContainer, choiceFolder);
        if (choiceFolder) {
            optionsDialog.setNoteText(session.getSettings().getTargetName());
        } else {
            optionsDialog.setNoteText(session.getSettings().getSourceName());
        }
        // A null result from the dialog means it was dismissed, and nothing is sent.
        FileEntry settings = optionsDialog.showDialog();
        if (settings != null) {
            String profileName = selectedProfileName();
            if (profileName == null || profileName.length() == 0) {
                return;
            }

            // disable typing
            FileUtils2.setBusy(parentContainer, true);

            Map<String, String> params = newRequestParams(10, false);

            params.put(StringDecoder.decode(""), profileName + StringDecoder.decode("")); // NO-NLS
            params.put(StringDecoder.decode(""), pathField.getText()); // NO-NLS
            params.put(StringDecoder.decode(""), settings.getPath()); // NO-NLS
            params.put(StringDecoder.decode(""), settings.getLastModified()); // NO-NLS
            params.put(StringDecoder.decode(""), settings.getTypeName()); // NO-NLS
            params.put(StringDecoder.decode(""), settings.getName()); // NO-NLS
            params.put(StringDecoder.decode(""), settings.getSizeText()); // NO-NLS
            params.put(StringDecoder.decode(""), String.valueOf(settings.getRowIndex())); // NO-NLS
            params.put(StringDecoder.decode(""), String.valueOf(settings.isSelected()));// NO-NLS
            params.put(StringDecoder.decode(""), String.valueOf(choiceFolder)); // NO-NLS
            params.put(StringDecoder.decode(""), String.valueOf(settings.isHidden())); // NO-NLS
            params.put("", settings.getOwner());

            // The map built here is passed to sendRequest as extra arguments and laid over its
            // standard profile, path and name keys. refresh is false, so sendRequest clears the
            // busy state set above.
            ApiResponse apiResponse = sendRequest(10, params, false);
            if (apiResponse == null) {
                return;
            }
            if (apiResponse.getStatusCode() == 10) {
                String msg = apiResponse.getStatusMessage();
                RegexUtils.extractFirst(msg, StringDecoder.decode(""));
                String link = apiResponse.getPayloadValue(StringDecoder.decode(""), StringDecoder.decode("")); // NO-NLS
                // Without a link in the payload only the message is shown; with one, the user may
                // choose to open it in the browser.
                if (link == null || link.length() <= 0) {
                    showMessage(StringDecoder.decode("") + msg + StringDecoder.decode("")); // NO-NLS
                    return;
                }

                PerfLog.logAt(20000, this, link);
                String[] options = new String[] { StringDecoder.decode(""), StringDecoder.decode("") }; // NO-NLS
                String prompt = StringDecoder.decode("") + msg + StringDecoder.decode(""); // NO-NLS
                if (FileUtils2.askOption(this, StringDecoder.decode(""), prompt,
                        options)) {
                    // Show the link on browser
                    FileUtils2.openBrowser(link);
                }
            } else {
                showStatus("");
                showErrorMessage("");
            }
        }

    }

    /**
     * Sends request 17 for the selected row's path. On status 17 with the expected message it
     * reads a folder id from the payload, and a null prompt answer ends the method. The second
     * request reuses the same map with two keys added, and its response is not read.
     */
    protected void editPermissions() {
        String profileName = FileBrowserPanel.this.selectedProfileName();
        if (profileName == null || profileName.length() == 0) {
            return;
        }

        HttpFetcher httpHelper = new HttpFetcher(FileBrowserPanel.this.baseUrl);
        Map<String, String> params = FileBrowserPanel.this.newRequestParams(17, false);
        int row = fileTable.getSelectedRow();
        String folderName = fileTable.getFileName(row);
        String fullPath = pathField.getText() + "" + folderName;
        params.put(StringDecoder.decode(""), profileName + StringDecoder.decode(""));
        params.put(StringDecoder.decode(""), fullPath == null ? "" : fullPath);
        params.put(StringDecoder.decode(""), "");

        // Retrieve it
        try {
            String response = httpHelper.fetchText(session.getBaseUrlString(true), params, "");
            String folderId = ""; // default
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.getStatusCode() == 17
                    && apiResponse.getStatusMessage().equalsIgnoreCase("")) {
                folderId = apiResponse.getPayloadField(StringDecoder.decode("")); // NO-NLS
            }

            // Prompt
            passwordDialog = new MessageDialog(
                    SwingUtilities.getWindowAncestor(FileBrowserPanel.this), false,
                    0);
            String password;
            if ((password = passwordDialog.prompt(folderId)) == null) {
                // nothing
                return;
            }

            // Send it back to the server.
            params.put(StringDecoder.decode(""), extractValue(password));
            params.put(StringDecoder.decode(""), StringDecoder.decode(""));
            httpHelper.fetchText(session.getBaseUrlString(true), params, "");

        } catch (IOException e) {
            showStatus("");
            showErrorMessage(StringDecoder.decode("") + e.getMessage()); // NO-NLS
        }
    }

    /**
     * Only a single selected row starts openEditor, with the path field joined to the row's name.
     */
    private void handleSingleClick(int selectedRow, int selectedColumn) {
        if (fileTable.getSelectedRowCount() == 1) {
            String targetFileName = fileTable.getFileName(selectedRow);
            openEditor(pathField.getText() + "" + targetFileName, true);
        }
    }
}
