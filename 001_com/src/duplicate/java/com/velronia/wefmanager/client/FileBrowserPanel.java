/*
 * Presents a remote file browser: a site combo, path and filter fields, a folder tree and a file
 * table, all driven by numbered requests that HttpFetcher posts to the server context's base URL
 * and whose XML answers XmlResponse parses. A listing flows from listFolder through applyListing
 * on the event thread into fillTable and the tree, where each folder node carries a placeholder
 * child until it is first expanded or selected. Downloads and uploads first collect their work
 * (pendingEntries, selectedFiles, localRoot) and show a ProgressDialog, then run on new threads
 * through TransferClient when checkServer has set a transfer mode, or through HttpFetcher and
 * FileUploader otherwise. The cancelled flag, transferStats and lastClickTime are shared between
 * worker threads and the UI, and serverContext must be set by initialize or login before connect
 * or any request runs.
 */
package com.velronia.wefmanager.client;

import com.velronia.common.gui.DropTree;
import com.velronia.common.gui.FileDropListener;
import com.velronia.http.HttpFetcher;
import com.velronia.transfer2.ProgressListener;
import com.velronia.common.net.FetchException;
import com.velronia.common.util.FileUtils;
import com.velronia.util.PlatformInfo;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexUtils;
import com.velronia.lookup.XmlSettings;
import com.velronia.transfer2.TransferClient;
import com.velronia.transfer2.TransferException;
import com.velronia.wefmanager.upload.Cancelable;
import com.velronia.wefmanager.upload.FileUploader;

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

import unnamed.StringCipher;

/**
 * The control is initialized by calling {@link #initialize(LicenseChecker, boolean)}.
 */
public class FileBrowserPanel extends JPanel implements FileDropListener, TreeWillExpandListener,
        TreeSelectionListener, StatusListener, ProgressListener, Cancelable, FileCallback, TransferControl {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Replaced by a fresh tracker at the start of each download or upload batch; matches and
	 * reportBytes add progress to whichever tracker is current, and TransferItem receives it for
	 * TransferClient transfers.
	 */
	private ProgressTracker transferStats = new ProgressTracker();
	private FileTable fileTable;
	
	/**
	 * Built on the sites Vector in the constructor, so loadSites fills the combo by changing that
	 * vector; the selected item's user name is what currentSite returns and what every request
	 * sends as the site.
	 */
	private JComboBox<UserPermission> siteCombo;
	/**
	 * Holds the folder currently shown: applyListing writes it after each listing, and most
	 * requests, downloads and uploads read it as the remote folder, so it doubles as navigation
	 * state.
	 */
	private JTextField pathField;
	
	private static final String EMPTY_PATH = "";
	private static final String DEFAULT_PREFIX = "";
	private static final String DEFAULT_SUFFIX = "";
	private static final String SEPARATOR_PREFIX = "";
	
	private JPopupMenu popupMenu;
	private FlowLayout flowLayout;	
	/**
	 * Cleared by startDownload and startUpload just before their thread starts, set by reset; the
	 * transfer loops test it before each item and reportBytes returns its negation so a running
	 * byte stream can stop.
	 */
	private boolean cancelled;
	/**
	 * Last MessageDialog created by showRemoteDetails or showFileDetails; showFileDetails reuses
	 * it to blank its text when the server's answer does not match.
	 */
	private MessageDialog promptDialog;
	
	private JTextField filterField;
	private JMenuItem remoteDetailsItem;
	private JMenuItem toggleItem;
	private JMenu actionsMenu;
	private JMenuItem downloadItem;
	
	/**
	 * Supplies the base URL, credentials, settings and path helpers used by every request; null
	 * until initialize or login assigns it.
	 */
	private LicenseChecker serverContext;
	/**
	 * Created by showUploadDialog or startDownloadNow; the worker threads of startDownload and
	 * startUpload call startUpdates, abort and setVisible(false) on it, so it must exist before
	 * those threads start.
	 */
	private ProgressDialog progressDialog;
	private StatusDialog statusDialog;
	private Container parentComponent;
	
	/**
	 * 0 means plain HTTP; checkServer sets 1 or 2 when a transfer server answers, and transferFile
	 * and uploadFile switch to TransferClient whenever it is above zero and the transfer is not a
	 * resume.
	 */
	private int transferMode;
	/**
	 * Port, timeout, retry count and resume flag below are all filled by checkServer and passed to
	 * each new TransferClient.
	 */
	private int port;	
	private int timeoutSeconds;
	private int retryCount;
	private boolean resumeEnabled;
	
	/**
	 * Parent folder of the first chosen or dropped file; uploadFile and uploadDirectory cut its
	 * absolute path plus one separator off each local path to get the path sent to the server.
	 */
	private File localRoot;
	/**
	 * Local files queued for upload; flattenUploads replaces it with the files and sub-folders
	 * found inside any chosen folders.
	 */
	private List<File> selectedFiles;
	
	/**
	 * Files found inside selected remote folders by collectFolder; cleared by startDownloadNow and
	 * read by selectedSize and downloadSelected, so it belongs to one download at a time.
	 */
	private List<FileEntry> pendingEntries = new ArrayList<>();
	/**
	 * When true, login and loadSites pass it as skipPassword, loadSites captures the session
	 * header, and checkServer is allowed to probe the transfer server.
	 */
	private boolean embedded;
	/**
	 * Handed to each HttpFetcher; initialize seeds it with the user name when embedded and
	 * loadSites replaces it with the fetcher's default header value.
	 */
	private String sessionCookie;
    private Vector<UserPermission> sites;
    
    /**
     * Null until the first root listing; setRootNode replaces it and findNode starts every search
     * from it.
     */
    private DefaultMutableTreeNode rootNode;
    private DropTree m_tree;
	private DefaultTreeModel treeModel;
	
	/**
	 * Time of the latest table click; a double click and the popup set it to zero, and
	 * showFileDetails compares the value captured at its click with the current one so only the
	 * latest click's details appear.
	 */
	private long lastClickTime;
	
	/*****************************************************************************
	 * Constructor, creates the UI components. 
	 ****************************************************************************/
	public FileBrowserPanel(Container theParent, boolean theEmbedded) {
		// The vector must exist before the combo because the combo keeps it as its model's list.
		sites = new Vector<>();
		siteCombo = new JComboBox<>(sites);
		fileTable = new FileTable(this);
		embedded = false;
		flowLayout = new FlowLayout();
		localRoot = null;
		rootNode = null;
		// The model starts with a null root; setRootNode installs the real root on the first root
		// listing.
		treeModel = new DefaultTreeModel(rootNode);
		filterField = new JTextField("");
		pathField = new JTextField("");
		selectedFiles = new ArrayList<>();
		
		parentComponent = theParent;
		embedded = theEmbedded;
		// Passing this as the drop listener routes files dropped on the tree to addDroppedFile.
		m_tree = new DropTree(treeModel, this);
		statusDialog = new StatusDialog(SwingUtilities.getWindowAncestor(this));
	}
	
	/*****************************************************************************
	 * Sets the renderer that draws the icons of the tree
	 ****************************************************************************/
	private void setUpTreeRenderer() {
		// Reads the base URL from serverContext, so it can only run after initialize or login;
		// connect calls it first on its worker thread.
		m_tree.setCellRenderer(new TreeIconRenderer(serverContext.getBaseUrl().toString() + StringCipher.decode("")));
	}
	
	/*****************************************************************************
	 * Builds the UI and sizes the panel to the screen.
	 * 
	 * @param theContext, The license checker that you got from the initial login screen.
	 * @param isEmbedded, true to take the session cookie from the context
	 ****************************************************************************/
	public void initialize(LicenseChecker theContext, boolean isEmbedded) {
		// Assigned before buildUi because buildPopupMenu calls setMenuIcon, which builds icon URLs
		// from the server context.
		serverContext = theContext;
		if (isEmbedded) {
			// The user name serves as the first session cookie; loadSites overwrites it with the
			// server's header value once sites load.
			sessionCookie = theContext.getUsername();
		}
		
		buildUi();
		
		fileTable.setShowVerticalLines(true);
		fileTable.setShowHorizontalLines(false);
		fileTable.setGridColor(new Color(240, 240, 240));
		
		// Single selection keeps one lead path, which valueChanged turns into one folder listing.
		m_tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_tree.setShowsRootHandles(true);
		// The expand listener loads placeholder nodes, the selection listener lists the chosen
		// folder in the table.
		m_tree.addTreeWillExpandListener(this);
		m_tree.addTreeSelectionListener(this);
		
    	GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    	int width = gd.getDisplayMode().getWidth();
    	int height = gd.getDisplayMode().getHeight();
    	
    	// A 1920-wide screen gets a 900 by 500 panel; an 800 by 600 screen gets 700 by 500,
    	// leaving a 100-pixel margin each way.
    	if (width > 900) {
        	setPreferredSize(new Dimension(900, 500));
    	} else {
    		setPreferredSize(new Dimension(width - 100, height - 100));
    	}
	}

	/*****************************************************************************
	 * Checks the login with the server.
	 * 
	 * @return 3 on success, 1 if not authorized, 0 on any other failure
	 ****************************************************************************/
	@Override
	public int login(LicenseChecker theContext) {
		serverContext = theContext;
		// Sends request 3 with the embedded flag as skipPassword, the same request loadSites uses,
		// but only reads the result code.
		HttpFetcher fetcher = new HttpFetcher();
		Map<String, String> m = buildRequestParams(3, embedded);
		try {
			String response = fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
			XmlResponse xmlResponse = new XmlResponse(response);
			if (xmlResponse.getResultCode() == 3) {
				return 3;
			}
			// Result code 2 is reported to the caller as 1, the not-authorized value; any other
			// code is logged and yields 0.
			if (xmlResponse.getResultCode() == 2) {
				return 1;
			}
			Logger2.log(40000, this, StringCipher.decode(""));
			return 0;
		} catch (IOException ioe) {
			Logger2.log(40000, this, StringCipher.decode("") + ioe.getMessage());
			return 0;
		}
	}
	
	/*****************************************************************************
	 * Creates the tree and the file table.
	 ****************************************************************************/
	private JPanel buildContentPanel() {
		JPanel toRet = new JPanel();
		toRet.setBorder(new EtchedBorder());

		// Tree on the left, table on the right, with the divider 150 pixels from the left edge.
		JScrollPane treeView = new JScrollPane(m_tree);
		JScrollPane tableView = new JScrollPane(fileTable);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, tableView);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(150);
		
		toRet.setLayout(new BorderLayout());
		toRet.add(splitPane, StringCipher.decode(""));
		
		// Only works after the table is wrapped in its scroll pane above, since the parent is the
		// scroll pane's viewport; earlier it would be null.
		fileTable.getParent().setBackground(Color.WHITE);
		
		fileTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Stamped before the enabled and button checks so that any click, even one ignored
				// below, supersedes a details popup still waiting for an earlier click.
				lastClickTime = System.currentTimeMillis();
				
				if (!e.getComponent().isEnabled())
					return;
				
				if (e.getButton() != MouseEvent.BUTTON1)
					return;
				
				Point pt = e.getPoint();
				int row = fileTable.rowAtPoint(pt);
				int col = fileTable.columnAtPoint(pt);

				if (e.getClickCount() == 2) {
					// The first click of a double click already started a details thread with its
					// own stamp; zeroing here makes that thread's comparison fail so no popup
					// appears.
					lastClickTime = 0;
					handleDoubleClick(row, col);
				} else {
					onRowClick(row, col);
				}
			}
		});

		//Listens for popup menu events on the file table
		tableView.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Middle or right clicks on the scroll pane, including the empty area below the
				// rows, open the same popup menu.
				if (e.getButton() == MouseEvent.BUTTON2 || e.getButton() == MouseEvent.BUTTON3) {
					popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		return toRet;
	}

	/*****************************************************************************
	 * Cleans up the menu before it is displayed
	 ****************************************************************************/
	protected void onPopupVisible(PopupMenuEvent e) {
		// Download starts enabled and is turned off below unless exactly one non-folder row is
		// selected.
		downloadItem.setEnabled(true);
		actionsMenu.setEnabled(serverContext.getSettings().allowsFolderOps());
		
		// With zero or several rows selected, the details and toggle items keep whatever state the
		// previous popup left them in.
		if (fileTable.getSelectedRowCount() != 1) {
			downloadItem.setEnabled(false);
			return;
		}
		
		int selectedRow = fileTable.getSelectedRow();
		
		downloadItem.setEnabled(!fileTable.isFolderAt(selectedRow));
		remoteDetailsItem.setEnabled(serverContext.getSettings().allowsRemoteDetails());
		
		if (!serverContext.getSettings().allowsFileActions()) {
			toggleItem.setVisible(false);
		} else {
			// Flag 0 or any value with bit 1 set shows the toggle; bit 2 without bit 1 hides it;
			// e.g. 3 takes the bit-1 branch, while 4 matches no branch and leaves the item
			// unchanged.
			int s = fileTable.getFlagsAt(selectedRow);
			if (s == 0) {
				toggleItem.setText("");
				toggleItem.setVisible(true);
			} else if ((s & 1) == 1) {
				toggleItem.setText("");
				toggleItem.setVisible(true);
			} else if ((s & 2) == 2) {
				toggleItem.setText("");
				toggleItem.setVisible(false);
			}
		}
		
		// Opening the menu cancels any details popup still pending from the click that preceded
		// it.
		lastClickTime = 0;
	}
	
	/*****************************************************************************
	 * Caches the icons used by the tree and the table
	 ****************************************************************************/
	protected void loadIcons() {
		// A malformed URL stops the remaining icons from being cached; the error is only logged.
		try {
			ImageCache.getInstance().cacheIcon(new URL(serverContext.getBaseUrl().toString() + StringCipher.decode("")));
			ImageCache.getInstance().cacheIcon(new URL(serverContext.getBaseUrl().toString() + StringCipher.decode("")));
			ImageCache.getInstance().cacheIcon(new URL(serverContext.getBaseUrl().toString() + StringCipher.decode("")));
			ImageCache.getInstance().cacheIcon(new URL(serverContext.getBaseUrl().toString() + StringCipher.decode("")));
		} catch (MalformedURLException mfe) {
			Logger2.log(40000, this, StringCipher.decode("") + mfe.getMessage());
		}
	}
	
	/*****************************************************************************
	 * Cancels running transfers
	 ****************************************************************************/
	@Override
	public void reset() {
		// Only raises the flag; running loops stop at their next check and reportBytes stops the
		// current stream.
		cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	/*****************************************************************************
	 * Downloads the selected entries into a local folder on a background thread.
	 * 
	 * @param theLocalFolder
	 * @param shouldResume
	 ****************************************************************************/
	@Override
	public void startDownload(final String theLocalFolder, final boolean shouldResume) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The dialog is hidden once downloadSelected returns, whether or not files failed.
				downloadSelected(theLocalFolder, shouldResume);
				progressDialog.setVisible(false);
			}
		};
		
		// Cleared before the thread starts so a reset from an earlier batch does not stop this
		// one.
		cancelled = false;
		Thread t = new Thread(runnable);
		t.start();
	}

	/*****************************************************************************
	 * Uploads the chosen files on a background thread.
	 ****************************************************************************/
	@Override
	public void startUpload(final boolean isResume) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				uploadSelected(isResume);
				progressDialog.setVisible(false);
			}
		};
		
		// uploadSelected clears the busy cursor when it finishes.
		FileUtils.setBusyCursor(parentComponent, true);
		cancelled = false;
		Thread t = new Thread(runnable);
		t.start();
	}

	/*****************************************************************************
	 * Tells the user the status
	 * 
	 * @param theMessage
	 ****************************************************************************/
	private void showStatus(final String theMessage) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				statusDialog.showText(theMessage);
			}
		};

		// Runs at once on the event thread, otherwise queues the update there so Swing is only
		// touched from that thread.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/*****************************************************************************
	 * Prompts the user to pick files to upload
	 ****************************************************************************/
	protected void chooseUploadFiles() {
		File[] files = FileUtils.chooseFiles(parentComponent, null, null, 3);
		// Null means the user closed the chooser, leaving the previous queue and root untouched.
		if (files == null) {
			return;
		}
		
		selectedFiles = new ArrayList<>();
		for (int ii = 0; ii < files.length; ii++) {
			if (ii == 0) {
				// Every chosen file is later cut relative to this folder, so all of them must lie
				// beneath it.
				localRoot = files[ii].getParentFile();
			}

			selectedFiles.add(files[ii]);
		}
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				startUploadAsync();
			}
		};

		// The thread only hands the work back to the event thread through startUploadAsync.
		Thread t = new Thread(runnable);
		t.start();
	}

	/*****************************************************************************
	 * Collects files dropped on the component; the upload starts after the last one.
	 ****************************************************************************/
	@Override
	public void addDroppedFile(Object theSource, File theFile, int theTotal, int theIndex) {
		// Indexes are 1-based: index 1 starts a new queue and root, and the upload begins when the
		// index reaches the total, e.g. with a total of 3 the third call starts it.
		if (theIndex == 1) {
			selectedFiles = new ArrayList<>();
			localRoot = theFile.getParentFile();
			FileUtils.setBusyCursor(parentComponent, true);
		}
		
		selectedFiles.add(theFile);
		
		if (theTotal == theIndex) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					startUploadAsync();
				}
			};
			new Thread(runnable).start();
		}
	}

	/*****************************************************************************
	 * Expands the chosen folders and shows the upload dialog.
	 ****************************************************************************/
	public void startUploadAsync() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Folders are expanded before the dialog so its count covers every file found.
				flattenUploads();
				showUploadDialog();
        		FileUtils.setBusyCursor(parentComponent, false);
			}
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/*****************************************************************************
	 * Flatten the list of files to upload by iterating through the folders.
	 ****************************************************************************/
	private void flattenUploads() {
		List<File> files = new ArrayList<>();

		for (int ii = 0; ii < selectedFiles.size(); ii++) {
			if (selectedFiles.get(ii).isFile()) {
				files.add(selectedFiles.get(ii));
			} else if (selectedFiles.get(ii).isDirectory()) {
				// FileUtils.listFiles yields path strings, which are turned back into File objects
				// here.
				Collection c = FileUtils.listFiles(selectedFiles.get(ii), (Collection) null);
				for (Iterator it = c.iterator(); it.hasNext();) {
					File f = new File((String) it.next());
					if (f.isFile()) {
						files.add(f);
					} else if (f.isDirectory()) {
						// Sub-folders are queued too, so uploadSelected can create the empty ones
						// on the server.
						files.add(f);
					}
				}
			}
		}

		selectedFiles = files;
	}

	/*****************************************************************************
	 * Shows the upload dialog for the chosen files
	 ****************************************************************************/
	private void showUploadDialog() {
		
		//A file that is in the table's flagged state is not uploaded.
		for (Iterator it = selectedFiles.iterator(); it.hasNext(); ) {
			File f = (File) it.next();
			// The check is by name only: any queued file whose name matches a flagged table row
			// cancels the whole upload and shows one message.
			if (fileTable.hasFlaggedItem(f.getName())) {
				showMessageLater(f + StringCipher.decode(""));
				return;				
			}
		}

		boolean resume = false;
		for (int i = 0; i < selectedFiles.size(); i++) {
			// One file with a partial record is enough to offer resuming; the loop stops at the
			// first.
			if (PropertyCache.getInstance().hasPartial(selectedFiles.get(i).getName(), serverContext.getBaseUrlString(false), true)) {
				resume = true;
				break;
			}
		}
		
		// A new dialog per upload; it is given the file count and the resume choice, and the
		// upload thread later feeds it through startUpdates.
		progressDialog = new ProgressDialog(SwingUtilities.getWindowAncestor(this), parentComponent, this, false, serverContext == null ? null : serverContext.getBaseUrlString(false));
		progressDialog.setPath(pathField.getText());
		progressDialog.setTransferMode(transferMode);
		progressDialog.showDialog(selectedFiles.size(), resume);
	}

	/************************************************************************
	 * Warm up the progress dialog.
	 ***********************************************************************/
	private void warmUpCache() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Builds and disposes one dialog on a background thread while the UI is being
				// built, with no other effect shown here.
				ProgressDialog dlg = new ProgressDialog(SwingUtilities.getWindowAncestor(FileBrowserPanel.this), parentComponent, FileBrowserPanel.this, true, serverContext == null ? null : serverContext.getBaseUrlString(false));
				dlg.dispose();
			}
		};

		Thread t = new Thread(runnable);
		t.start();		
	}
	
	/*****************************************************************************
	 * Downloads the selected files and the collected folder entries.
	 * 
	 * @param theLocalFullPath, path on the local machine 
	 * @param shouldTransfer, true to resume partial downloads
	 ****************************************************************************/
	protected void downloadSelected(final String theLocalFullPath, final boolean shouldTransfer) {
		int[] sel = fileTable.getSelectedRows();
		// With no selected row nothing runs, even if pendingEntries holds files.
		if (sel == null || sel.length == 0) {
			return;
		}

		// The total includes the collected folder entries, so the progress bar covers both loops
		// below.
		long totalFileSize = selectedSize();
		
		transferStats = new ProgressTracker();
		transferStats.setTotal(totalFileSize);
		// e.g. 2 selected rows plus 5 collected entries give 7, folder rows included even though
		// they transfer nothing themselves.
		transferStats.setConcurrency(sel.length + pendingEntries.size());
		progressDialog.startUpdates(transferStats);
		
		boolean hasError = false;
		StringBuffer sbMessages = new StringBuffer();
		String remoteFolder = pathField.getText();
		StringBuffer folders = new StringBuffer();
		long startTime = System.currentTimeMillis();
		
		// Several rows, or a single folder row, are reported to the server as one start entry
		// listing every selected name.
		if (sel.length > 1 || fileTable.isFolderAt(sel[0])) {
			for (int ii = 0; ii < sel.length; ii++) {
				if (ii == 0) {
					folders.append(fileTable.getNameAt(sel[ii]));
				} else {
					folders.append(StringCipher.decode("")).append(fileTable.getNameAt(sel[ii]));
				}
			}

			logTransfer(true, true, false, currentSite(), remoteFolder, folders.toString(), 0);
		}
		
		for (int ii = 0; ii < sel.length; ii++) {
			if (cancelled) { break; }
			
			// Folder rows are skipped here; their files arrive through pendingEntries in the
			// second loop.
			if (fileTable.isFolderAt(sel[ii]))
				continue;
				
			// The row loop index is the counter, so transferStats shows 1, 2, 3 and so on; the
			// second loop restarts at 1.
			boolean success = transferFile(theLocalFullPath, ii, remoteFolder, fileTable.getNameAt(sel[ii]), fileTable.getSizeAt(sel[ii]), sbMessages, shouldTransfer);
			if (!success) hasError = true;
		}
		
		for (int ii = 0; ii < pendingEntries.size(); ii++) {
			if (cancelled) { break; }
			// Each entry's local folder is its remote path joined under the local folder; isWithin
			// rejects any result that escapes it, e.g. through parent-folder segments.
			File theFolder = new File(theLocalFullPath, pendingEntries.get(ii).joinPath(remoteFolder));
			if (!isWithin(new File(theLocalFullPath), theFolder)) {
				Logger2.log(40000, this, "Folder is outside of the local folder: " + theFolder.getPath());
				sbMessages.append("Folder is outside of the local folder: ").append(theFolder.getPath()).append("\r\n");
				hasError = true;
				continue;
			}
			if (!theFolder.exists()) {
				// mkdirs creates any missing parent folders too.
				theFolder.mkdirs();
			}
			boolean success = transferFile(theFolder.getAbsolutePath(), ii, pendingEntries.get(ii).getPath(), pendingEntries.get(ii).getName(), pendingEntries.get(ii).getSize(), sbMessages, shouldTransfer);
			if (!success) hasError = true;
		}
		
		// Stops the dialog's updates once both loops finish or are cancelled.
		progressDialog.abort();
		
		if (hasError) {
			showMessageLater(sbMessages.toString());
		}
		
		// The end report is sent only when the start report was, carrying the elapsed time and
		// whether any file failed.
		if (folders.length() > 1) {
			logTransfer(false, true, hasError, currentSite(), remoteFolder, folders.toString(), System.currentTimeMillis() - startTime);
		}
	}

	/**************************************************************************
	 * Total size of the selected rows and the collected folder entries
	 *************************************************************************/
	private long selectedSize() {
		long ts = 0;
		int sel[] = fileTable.getSelectedRows();
		for (int ii = 0; ii < sel.length; ii++) {
			// Folder rows add whatever size the table holds for them.
			ts += fileTable.getSizeAt(sel[ii]);
		}
		
		for (int ii = 0; ii < pendingEntries.size(); ii++) {
			FileEntry fe = pendingEntries.get(ii);		
			ts += fe.getSize();
		}
		return ts;
	}

	/***************************************************************************
	 * Transfers a file from the server
	 * 
	 * @param theLocalFullPath
	 * @param theCounter
	 * @param theRemoteFolder
	 * @param theRemoteFileName
	 * @param theRemoteSize
	 * @param sbMessages
	 * @param resume
	 * @return true on success
	 **************************************************************************/
	private boolean transferFile(String theLocalFullPath, int theCounter, String theRemoteFolder, String theRemoteFileName, long theRemoteSize, StringBuffer sbMessages, boolean resume) {
		File remote = new File(theLocalFullPath, theRemoteFileName);
		// Guards against remote names that would resolve outside the local folder once
		// canonicalised.
		if (!isWithin(new File(theLocalFullPath), remote)) {
			Logger2.log(40000, this, "File is outside of the local folder: " + theRemoteFileName);
			sbMessages.append("File is outside of the local folder: ").append(theRemoteFileName).append("\r\n");
			return false;
		}
		// Resumed downloads always take the HTTP path below, even when a transfer server is
		// configured.
		if (transferMode > 0 && !resume) {
			TransferClient client = new TransferClient(serverContext.getBaseUrl().getHost(), port);
			client.configure(timeoutSeconds, retryCount);
			client.setResume(resumeEnabled);
			
			String remoteUrl = currentSite() + StringCipher.decode("") + theRemoteFolder
					+ (theRemoteFolder.length() > 0 ? "" : "") + theRemoteFileName;
			
			TransferItem ti = new TransferItem(false, this, this, transferStats);
			try {
				transferStats.setStatus(theCounter + 1, theRemoteFileName, theRemoteSize);
				client.download(ti, remote, serverContext.getUsername(), serverContext.getPassword(), remoteUrl);
				// On success the partial-download record for this name is dropped.
				PropertyCache.getInstance().remove(remote.getName());
				return true;
			} catch (TransferException te) {
				showStatus("");
				Logger2.log(40000, this, StringCipher.decode("") + theLocalFullPath + StringCipher.decode("") + te.getMessage());
				sbMessages.append(StringCipher.decode("")).append(remote.getName()).append(StringCipher.decode("")).append(te.getMessage()).append("\r\n");
				return false;
			} catch (IOException ioe) {
				showStatus("");
				Logger2.log(40000, this, StringCipher.decode("") + theLocalFullPath + StringCipher.decode("") + ioe.getMessage());
				sbMessages.append(StringCipher.decode("")).append(remote.getName()).append(StringCipher.decode("")).append(ioe.getMessage()).append("\r\n");
				return false;
			}
		}
			
		try {
			HttpFetcher fetcher = new HttpFetcher(sessionCookie);
			transferStats.setStatus(theCounter + 1, theRemoteFileName, theRemoteSize); 
			
			// The result of storing the record decides, together with the resume flag and an
			// existing local file, whether the download continues from the file's current length.
			boolean success = PropertyCache.getInstance().store(remote.getName(), serverContext.getBaseUrlString(false));
			boolean resumeDownload = false;
			String url = serverContext.buildUrl(currentSite(), theRemoteFolder, theRemoteFileName);
			
			//Continue a partial download from the size of the local file
			if (resume && !success && (remote.exists())) {
				// e.g. a 4096-byte partial file puts the offset 4096 in the URL, credits 4096
				// bytes to progress and marks 4096 as the starting offset, so the bar starts
				// part-way.
				url += StringCipher.decode("") + remote.length(); 
				transferStats.addProgress(remote.length());
				transferStats.setStartOffset(remote.length());					
				resumeDownload = true;
			}

			Logger2.log(10000, this, StringCipher.decode("") + remote.getAbsolutePath() + StringCipher.decode("") + url);
			boolean downloaded = fetcher.downloadFile(remote, url, this, resumeDownload);
			
			// A failed download returns false without adding text to sbMessages.
			if (!downloaded) {
				Logger2.log(40000, this, StringCipher.decode("") + theRemoteFileName + StringCipher.decode("") + remote.getAbsolutePath());
				return false;
			}
			// The record is kept on failure, so a later attempt can find the partial download.
			PropertyCache.getInstance().remove(remote.getName());
			return true;
		} catch (Exception e) {
			showStatus("");
			Logger2.log(40000, this, StringCipher.decode("") + theLocalFullPath + StringCipher.decode("") + e.getMessage());
			sbMessages.append(StringCipher.decode("")).append(remote.getName()).append(StringCipher.decode("")).append(e.getMessage()).append("\r\n");
			return false;
		}
	}

	/************************************************************************
	 * Uploads a single file
	 ***********************************************************************/
	@Override
	public boolean verifyFile(File theFile, String theFullPath, String theTempFolder, String theRemoteFileName) {
		Logger2.log(20000, this, StringCipher.decode("") + theFullPath + StringCipher.decode("") + theTempFolder + StringCipher.decode("") + theRemoteFileName);
		
		// The folder loses its first character when the startsWith test matches, before it is
		// joined with the remote name.
		if (theTempFolder != null && theTempFolder.startsWith("")) {
			theTempFolder = theTempFolder.substring(1);
		}
		
		theFullPath = serverContext.resolvePath(theFullPath);
		theTempFolder = serverContext.toForwardSlashes(theTempFolder + "" + theRemoteFileName);
		
		// Sends from offset 0 with a throwaway error buffer, so the caller sees only the boolean
		// result.
		return sendFile(theFile, theFullPath, theTempFolder, 0, new StringBuffer());
	}

	/*****************************************************************************
	 * Creates the site selection panel.
	 ****************************************************************************/
	private JPanel buildToolbar() {
		siteCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Emptying the root makes updateChildren build a fresh root for the new site's
				// first listing.
				if (rootNode != null) { rootNode.removeAllChildren(); }
				listFolder(currentSite(), "", "", false);
			}
		});

		pathField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Enter in either field relists the folder, adding any new sub-folders to the
				// tree.
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					refreshView();
				}
			}
		});
		
		filterField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					refreshView();
				}
			}
		});

		JPanel toRet = new JPanel();
		toRet.add(new JLabel(StringCipher.decode("")));
		toRet.add(siteCombo);
		toRet.add(pathField);
		toRet.add(filterField);
		toRet.setBorder(new EtchedBorder());
		// Uses the left-aligned FlowLayout that buildUi configured before calling this method.
		toRet.setLayout(flowLayout);
		return toRet;
	}

	/***********************************************************************************
	 * Creates popup menu on the FileTable
	 **********************************************************************************/
	private void buildPopupMenu() {
		popupMenu = new JPopupMenu();
		
		// A null item only caches the icon, so these three calls prefetch images without building
		// items.
		setMenuIcon(null, StringCipher.decode(""));
		setMenuIcon(null, StringCipher.decode(""));
		setMenuIcon(null, StringCipher.decode(""));
		
		remoteDetailsItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(remoteDetailsItem, StringCipher.decode(""));
		remoteDetailsItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showRemoteDetails();
			}
		});

		JMenuItem downloadEntries = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(downloadEntries, StringCipher.decode(""));
		downloadEntries.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				startDownloadAsync();
			}
		});
		
		JMenuItem uploadEntries = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(uploadEntries, StringCipher.decode(""));
		uploadEntries.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseUploadFiles();
			}
		});

		downloadItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(downloadItem, StringCipher.decode(""));
		downloadItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				downloadToFileAsync();
			}
		});
		
		toggleItem = new JMenuItem("");
		setMenuIcon(toggleItem, StringCipher.decode(""));
		toggleItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// True when the item's text equals the compared value, which selects request 21;
				// otherwise 22 is sent.
				toggleSelected(toggleItem.getText().equals(""));
			}
		});

		JMenuItem renameItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(renameItem, StringCipher.decode(""));
		renameItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendRename();
			}
		});
		
		JMenuItem renameSelectedItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(renameSelectedItem, StringCipher.decode(""));
		renameSelectedItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				renameSelected();
			}
		});
		
		// File Actions Menu Items
		JMenuItem setRegTFA = new JMenuItem(StringCipher.decode(""));
		JMenuItem setRegClearLogs = new JMenuItem(StringCipher.decode(""));
		actionsMenu = new JMenu(StringCipher.decode(""));
		actionsMenu.add(setRegTFA);
		actionsMenu.add(setRegClearLogs);
		setRegTFA.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Both items open the same dialog; the flag picks the subject, whether a selection
				// is required and the value sent with request 10.
				showFileActions(false);
			}
		});
		setRegClearLogs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				showFileActions(true);
			}
		});
		
		JMenuItem infoItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(infoItem, StringCipher.decode(""));
		infoItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSelectionInfo();
			}
		});

		JMenuItem siteItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(siteItem, StringCipher.decode(""));
		siteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSiteMenu();
			}
		});
		
		JMenuItem moveItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(moveItem, StringCipher.decode(""));
		moveItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendMove();
			}
		});

		JMenuItem copyItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(copyItem, StringCipher.decode(""));
		copyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendCopy();
			}
		});

		JMenuItem renameFileItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(renameFileItem, StringCipher.decode(""));
		renameFileItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendRenameFile();
			}
		});
		
		JMenuItem deleteItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(deleteItem, StringCipher.decode(""));
		deleteItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				sendDelete();
			}
		});
		
		JMenuItem refreshItem = new JMenuItem(StringCipher.decode(""));
		setMenuIcon(refreshItem, StringCipher.decode(""));
		refreshItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshView();
			}
		});

		popupMenu.add(remoteDetailsItem);
		popupMenu.add(uploadEntries);
		popupMenu.add(downloadEntries);
		popupMenu.add(downloadItem);
		popupMenu.add(toggleItem);
		popupMenu.addSeparator();
		popupMenu.add(renameItem);
		popupMenu.add(renameSelectedItem);
		popupMenu.addSeparator();
		popupMenu.add(actionsMenu);
		// Lets the table open the menu itself on the platform's popup trigger, while the
		// scroll-pane listener covers clicks outside the rows.
		fileTable.setComponentPopupMenu(popupMenu);
		
		popupMenu.addSeparator();
		popupMenu.add(infoItem);
		popupMenu.add(siteItem);
		popupMenu.add(moveItem);
		popupMenu.addSeparator();
		popupMenu.add(copyItem);
		popupMenu.add(renameFileItem);
		popupMenu.add(deleteItem);
		popupMenu.addSeparator();
		popupMenu.add(refreshItem);
		
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Recomputes which items are enabled and visible every time before the menu shows.
				onPopupVisible(e);
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}
		});
	}

	private void showSiteMenu() {
		// Request 8 over the selected rows without refreshing; null means nothing was selected, no
		// site is chosen or the request failed.
		XmlResponse response = sendRequest(8, null, false);
		if (response == null) {
			return;
		}
		// One server message gets a fixed text, another shows the payload; any other message shows
		// nothing.
		if (response.getMessage().equalsIgnoreCase(StringCipher.decode(""))) {
			showMessageLater(StringCipher.decode(""));
		} else if (response.getMessage().equalsIgnoreCase(StringCipher.decode(""))) {
			showMessageLater(response.getPayload());
		}
	}

	private void showSelectionInfo() {
		// Same pattern as showSiteMenu, using request 7.
		XmlResponse response = sendRequest(7, null, false);
		if (response == null) {
			return;
		}
		if (response.getMessage().equalsIgnoreCase(StringCipher.decode(""))) {
			showMessageLater(StringCipher.decode(""));
		} else if (response.getMessage().equalsIgnoreCase(StringCipher.decode(""))) {
			showMessageLater(response.getPayload());
		}
	}

	/************************************************************************
	 * Shows message dialog on GUI thread.
	 ************************************************************************/
	private void showMessageLater(final String theMessage) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The parent is read when the runnable runs, not when it is queued.
				FileUtils.showMessage(getParent(), theMessage);
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	/************************************************************************
	 * Displays remote details on a file and sends back the edited answer
	 ***********************************************************************/
	protected void showRemoteDetails() {
		
		String site = currentSite();
		// Without a selected site no request is sent.
		if (site == null || site.length() == 0) { return; }
		
		HttpFetcher fetcher = new HttpFetcher(sessionCookie);
		Map<String, String> m = buildRequestParams(17, false);

		// Uses the lead selected row, even when several rows are selected.
		String name = fileTable.getNameAt(fileTable.getSelectedRow());
		String path = pathField.getText() + "" + name;
		m.put(StringCipher.decode(""), site + StringCipher.decode(""));
		m.put(StringCipher.decode(""), path == null ? "" : path);
		m.put(StringCipher.decode(""), "");
			
		try {
			String response = fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
			String answer = "";
			
			XmlResponse xmlResponse = new XmlResponse(response);
			
			// The server's answer pre-fills the prompt only when it echoes request 17 with the
			// expected message; otherwise the prompt starts empty.
			if (xmlResponse.getResultCode() == 17 && xmlResponse.getMessage().equalsIgnoreCase("")) {
				answer = xmlResponse.getPayloadValue(StringCipher.decode(""));
			}

			promptDialog = new MessageDialog(SwingUtilities.getWindowAncestor(this), false, 0);
			String edited = promptDialog.prompt(answer);
			// Null from the prompt means the user cancelled, so the edited answer is not sent.
			if (edited == null) { return; }

			// The same parameter map is reused, so the second request carries the same site and
			// path with the entries below overwritten.
			m.put(StringCipher.decode(""), extractName(edited));
			m.put(StringCipher.decode(""), StringCipher.decode(""));
			fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
		} catch (IOException ioe) {
			showStatus("");
			showMessageLater(StringCipher.decode("") + ioe.getMessage());
		}
	}

	/************************************************************************
	 * Loads the sites, settings and icons on a background thread.
	 ***********************************************************************/
	public void connect() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Order matters: the renderer and icons need the base URL, and sites must load
				// before one can be selected.
				setUpTreeRenderer();
				loadIcons();
				loadSites();
				loadSettings();
				
				if (siteCombo.getModel().getSize() > 0) {
					// Selecting index 0 fires the combo's action listener, which lists the root of
					// the first site.
					siteCombo.setSelectedIndex(0);
				}
				checkServer();
				// The announcement appears only when the named system property equals the compared
				// value.
				if (System.getProperty(StringCipher.decode(""), "").equals(StringCipher.decode(""))) {
					showAnnouncement();
				}
			}
		};

		// The status text shows before the thread starts and is cleared when the first listing
		// completes.
		showStatus(StringCipher.decode(""));
		Thread t = new Thread(runnable);
		t.start();
	}
	
	/************************************************************************
	 * Shows the text from the settings, if any, after a short delay
	 ***********************************************************************/
	private void showAnnouncement() {
		final String text = serverContext.getSettings().getAnnouncement();
		if (text == null || text.trim().length() == 0) {
			return;
		}
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Waits three seconds on its own thread so the announcement appears after the
				// first listing.
				FileUtils.sleep(3000);
				new MessageDialog(SwingUtilities.getWindowAncestor(FileBrowserPanel.this), true, 5000).showText(text);
			}
		};
		new Thread(runnable).start();
	}
	
	/************************************************************************
	 * Get settings from server
	 ***********************************************************************/
	private void loadSettings() {
		HttpFetcher fetcher = new HttpFetcher(sessionCookie);

		// Request 16; any other result code or an IO error leaves the settings as they were.
		Map<String, String> m = buildRequestParams(16, false);
		String response;
		try {
			response = fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
			Logger2.log(10000, this, response);
			XmlResponse xmlResponse = new XmlResponse(response);
			if (xmlResponse.getResultCode() != 16) {
				return;
			}

			// Each payload value is copied into the shared settings that the popup, details and
			// file-actions code later read.
			serverContext.getSettings().store(xmlResponse.getPayloadValue(StringCipher.decode("")));
			serverContext.getSettings().setSubject(xmlResponse.getPayloadValue(StringCipher.decode("")));
			serverContext.getSettings().setFlag(xmlResponse.getPayloadValue(StringCipher.decode("")).equals(StringCipher.decode("")));
			serverContext.getSettings().setEnabled(xmlResponse.getPayloadValue("").equals(StringCipher.decode("")));
			serverContext.getSettings().setIgnoreCase(xmlResponse.getPayloadValue(StringCipher.decode("")).equalsIgnoreCase(StringCipher.decode("")));
			serverContext.getSettings().setDefaultSubject(xmlResponse.getPayloadValue(StringCipher.decode("")));
		} catch (IOException ioe) {
			return;
		}
	}
	
	/************************************************************************
	 * Show error message to the user
	 * @param theMessage
	 ***********************************************************************/
	private void showErrorLater(final String theMessage) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				FileUtils.showError(getParent(), theMessage);
			}
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}		
	}

	/************************************************************************
	 * Sends a request for the selected rows.
	 * 
	 * @return the response, or null if nothing was sent or the request failed
	 ***********************************************************************/
	protected XmlResponse sendRequest(int theLFEvent, Map<String, String> m, boolean shouldRefreshTable) {
		// With no selection the user is told and null returned before anything is sent.
		if (fileTable.getSelectedRowCount() == 0) {
			showMessageLater(StringCipher.decode(""));
			return null;
		}
		
		int[] sel = fileTable.getSelectedRows();
		StringBuffer sb = new StringBuffer();
		for (int ii = 0; ii < sel.length; ii++) {
			// Selected names are joined with '|', e.g. rows a.txt and b.txt become "a.txt|b.txt".
			if (ii > 0) { sb.append('|'); }
			sb.append(fileTable.getNameAt(sel[ii]));
		}
		
		String site = currentSite();
		// Returns null without a message when no site is selected.
		if (site == null || site.length() == 0) { return null; }
		
		FileUtils.setBusyCursor(parentComponent, true);

		HttpFetcher fetcher = new HttpFetcher(sessionCookie);
		Map<String, String> params = buildRequestParams(theLFEvent, false);
		params.put(StringCipher.decode(""), site + StringCipher.decode(""));
		params.put(StringCipher.decode(""), pathField.getText());
		params.put(StringCipher.decode(""), sb.toString());

		// The caller's entries are added last, so they override base entries with the same key.
		if (m != null) { 
			params.putAll(m); 
		}
		
		try {
			String response = fetcher.fetchText(serverContext.getBaseUrlString(true), params, "");
			Logger2.log(10000, this, response);
			XmlResponse xmlResponse = new XmlResponse(response);
			// Success means the server echoes the request number; refreshing relists the folder
			// and clears the cursor through applyListing.
			if (xmlResponse.getResultCode() == theLFEvent) {
				if (shouldRefreshTable) {
					refreshView();
				} else {
					FileUtils.setBusyCursor(parentComponent, false);
				}
			} else {
				showStatus("");
				showMessageLater("");
				FileUtils.setBusyCursor(parentComponent, false);
			}
			// The response is returned on a mismatch too, so callers must check the result code or
			// message themselves.
			return xmlResponse;

		} catch (IOException ioe) {
			showStatus("");
			showMessageLater(StringCipher.decode("") + ioe.getMessage());
			FileUtils.setBusyCursor(parentComponent, false);
		}
		return null;
	}
	
	/************************************************************************
	 * Sends request 21 when the toggle item is in its second state, 22 otherwise
	 ***********************************************************************/
	protected void toggleSelected(boolean theState) {
		// The warning is shown but the request below is still sent.
		if (fileTable.getSelectedRowCount() == 0) {
			showMessageLater(StringCipher.decode(""));
		}
		
		Map<String, String> m = new HashMap<>();
		if (theState) {
			sendRequest(21, m, true);
			return;
		}
		sendRequest(22, m, true);
	}

	/*****************************************************************************
	 * Common request parameters
	 *****************************************************************************/
	private Map<String, String> buildRequestParams(int theLFEvent, boolean skipPassword) {
		FileUploader fu = new FileUploader();
		// Each call starts from a fresh map built by FileUploader from the request number and
		// credentials, so callers can add their own entries.
		Map<String, String> toRet = fu.buildParams(theLFEvent, skipPassword, serverContext);
		toRet.put(StringCipher.decode(""), "");
		return toRet;
	}

	/************************************************************************
	 * @return user name associated with the selected site, or a blank
	 ***********************************************************************/
	private String currentSite() {
		int ct = siteCombo.getSelectedIndex();
		// Index -1 means nothing is selected; callers treat the empty result as "no site" and skip
		// their request.
		if (ct < 0) {
			Logger2.log(40000, this, StringCipher.decode(""));
			return "";
		} else {
			// Returns the permission's user name, otherwise the item's string form.
			if (siteCombo.getItemAt(ct) instanceof UserPermission) {
				return siteCombo.getItemAt(ct).getUserName();
			} else {
				return siteCombo.getItemAt(ct).toString(); 
			}
		}
	}
	
	/**************************************************************************
	 * Downloads a file from the server and allows editing locally and then
	 * uploading it back to the server
	 *************************************************************************/
	private void downloadToFile() {
		String site = currentSite();
		String path = pathField.getText();
		String filename = fileTable.getNameAt(fileTable.getSelectedRow());
		
		// The file lands in the FileWatcher data folder; isWithin rejects names that would escape
		// it.
		File f = FileWatcher.getInstance(this).getDataDir();
		File a = new File(f, filename);
		if (!isWithin(f, a)) {
			Logger2.log(40000, this, "File is outside of the local folder: " + filename);
			showMessageLater("File is outside of the local folder: " + filename);
			return;
		}
		
		HttpFetcher fetcher = new HttpFetcher(sessionCookie);
		
		String url = serverContext.buildUrl(site, path, filename);
		
		try {
			statusDialog.showText(StringCipher.decode(""));
			// Even a download reported as failed is logged and then still passed to the watcher.
			boolean downloaded = fetcher.downloadFile(a, url, this);
			
			if (!downloaded) {
				Logger2.log(40000, this, StringCipher.decode("") + filename + StringCipher.decode("") + a.getAbsolutePath());
			}
	
			// Registers the local copy with the site, folder and name it came from.
			FileWatcher.getInstance(this).watchFile(a, site, path, filename);
			statusDialog.showText("");
		} catch (IOException ioe) {
			Logger2.log(40000, this, ioe.getMessage());
			showMessageLater(StringCipher.decode(""));
		}
	}

	/************************************************************************
	 * Runs {@link #downloadToFile()} on a background thread 
	 ***********************************************************************/
	protected void downloadToFileAsync() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				downloadToFile();
			}
		};
		Thread t = new Thread(runnable);
		t.start();
	}
	
	/************************************************************************
	 * Collects the selected entries and shows the download dialog
	 ***********************************************************************/
	private void startDownloadNow() {
		if (progressDialog != null) { 
			// An earlier dialog is disposed before a new one replaces it.
			progressDialog.dispose(); 
		}
	
		progressDialog = new ProgressDialog(SwingUtilities.getWindowAncestor(this), parentComponent, this, true, serverContext == null ? null : serverContext.getBaseUrlString(false));
		progressDialog.setTransferMode(transferMode);
		
		boolean resume = false;
		// Emptied before collecting so entries from an earlier download do not carry over.
		pendingEntries.clear();
		
		final int selectedCount = fileTable.getSelectedRowCount();
		
		int sel[] = fileTable.getSelectedRows();
		for (int i = 0; i < sel.length; i++) {
			// The last argument is false here and true in showUploadDialog, separating download
			// and upload records.
			if (PropertyCache.getInstance().hasPartial(fileTable.getNameAt(sel[i]), serverContext.getBaseUrlString(false), false)) {
				resume = true;
			}

			if (fileTable.isFolderAt(sel[i])) {
				// collectFolder makes network calls and recurses, which is why this method runs
				// off the event thread.
				collectFolder(currentSite(), pathField.getText(), fileTable.getNameAt(sel[i]));
			}
		}
		
		final boolean f_resume = resume;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// e.g. one selected folder holding 4 files gives a count of 5, since folder rows
				// are counted too.
				progressDialog.showDialog(selectedCount + pendingEntries.size(), f_resume);
			}
		};

		// Clears the status text that startDownloadAsync showed while entries were collected.
		statusDialog.showText("");
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}
	
	/**************************************************************************
	 * Runs {@link #startDownloadNow()} on a background thread.
	 *************************************************************************/
	private void startDownloadAsync() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				startDownloadNow();
			}
		};

		statusDialog.showText(StringCipher.decode(""));
		Thread t = new Thread(runnable);
		t.start();
	}

	/**************************************************************************
	 *************************************************************************/
	private void onRowClick(int theRow, int col) {
		if (fileTable.getSelectedRowCount() == 1) {
			String filename = fileTable.getNameAt(theRow);
			// Only a single-row click asks for details; the path is the shown folder joined with
			// the row's name.
			showFileDetailsAsync(pathField.getText() + "" + filename, true);
		}					
	}

	/**************************************************************************
	 * Opens a folder in the tree, otherwise starts the download
	 *************************************************************************/
	private void handleDoubleClick(int theRow, int theCol) {
		if (fileTable.isFolderAt(theRow) && fileTable.getSelectedRowCount() == 1) {
			String name = fileTable.getNameAt(theRow);
			String path;
			// The name matched here opens the parent of the shown folder; on Windows a replacement
			// is applied to File.getParent's result.
			if (name.equals("")) {
				path = new File(pathField.getText()).getParent();
				if (PlatformInfo.isWindows()) {
					path = FileUtils.replace(path, StringCipher.decode(""), "");
				}
			} else {
				path = pathField.getText() + "" + name;
			}
			
			// Selecting the node fires valueChanged, which lists the folder; a path with no node
			// does nothing.
			DefaultMutableTreeNode node = findNode(path);
			if (node != null) {
				m_tree.setSelectionPath(new TreePath(node.getPath()));
			}
		} else {
			// A file row, or any double click while several rows are selected, starts a download
			// of the selection.
			startDownloadAsync();
		}
	}
	
	/****************************************************************************
	 * Loads the children when a node that only has the placeholder expands
	 ***************************************************************************/
	@Override
	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        TreePath path = event.getPath();
		DefaultMutableTreeNode node = nodeForPath(path);
		// Only nodes still holding just the placeholder are loaded; the expansion itself is never
		// vetoed.
		if (node != null && hasOnlyPlaceholder(node)) { 
			refreshTreePath(path);
		}
	}

	private boolean hasOnlyPlaceholder(MutableTreeNode node) {
		// A placeholder is a single child whose text equals the compared value, as added by
		// addTreeChildren.
		if (node.getChildCount() == 1 && node.getChildAt(0).toString().equals("")) {
			return true;
		}

		return false;
	}
	
	private void refreshTreePath(final TreePath path) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				selectTreePath(path);
			}
		};

		// Runs on a new thread because selectTreePath may list a folder over the network.
		Thread t = new Thread(runnable);
		t.start();
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
	}

	private DefaultMutableTreeNode nodeForPath(TreePath path) {
        if (path == null) { return null; }
        Object node = path.getLastPathComponent();
        if (node == null) { return null; }
        
        if (node instanceof DefaultMutableTreeNode) {
        	return (DefaultMutableTreeNode) node;
        }

		return null;
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		// The lead path can be null when the selection is cleared; selectTreePath then returns
		// only if the tree has no selection either.
		refreshTreePath(e.getNewLeadSelectionPath());
	}

	private String pathFromTree(TreePath t) {
		if (t == null) {
			return "";
		}
		
        Object nodes[] = t.getPath();
        if (nodes.length == 0) {
        	return "";
        }
        
        StringBuffer sb = new StringBuffer();
        // Starts at index 1, skipping the root, which stands for the site; each later node's name
        // is appended after the separator string.
        for (int ii = 1; ii < nodes.length; ii++) {
        	sb.append("").append(nodes[ii].toString());
        }
        
        return sb.toString();
	}
	
	private void selectTreePath(TreePath t) {
		
		//Note that tree.getSelectionPath() might not be defined 
		//yet.
		if (m_tree.getSelectionPath() == null && t == null) {
			return;
		}

		String path = pathFromTree(t);
		// Lists only when the tree path differs from the shown folder, so reselecting the current
		// folder sends nothing; refreshView bypasses this check.
		if (!path.equals(pathField.getText())) {
			listFolder(currentSite(), path, filterField.getText(), false);
		}
	}

	/****************************************************************************
	 * Adds a folder node below the selected tree node unless it is already there
	 ***************************************************************************/
	private void addChildNode(String theName) {
		List<FileEntry> newFiles = new ArrayList<>();
		FileEntry fe = new FileEntry();
		fe.setFolder(true);
		fe.setName(theName);
		newFiles.add(fe);
		
		// New folders go under the currently selected tree node, not necessarily the node of the
		// listed folder.
		DefaultMutableTreeNode parentNode = nodeForPath(m_tree.getSelectionPath());
		if (parentNode != null) {
			//Don't add if it is already there.
			for (Enumeration e  = parentNode.children(); e.hasMoreElements(); ) {
				// Existing children are compared by name, so a folder is never added twice.
				DefaultMutableTreeNode x = (DefaultMutableTreeNode) e.nextElement();
				if (x.toString().equals(theName)) {
					return;
				}
			}
			addTreeChildren(parentNode, newFiles);
		}
	}

	/****************************************************************************
	 * Refresh the view (rename, delete, create new folder, etc.)
	 ***************************************************************************/
	private void refreshView() {
		String pathToRefresh = pathField.getText();
		String site = currentSite();
		
		// Passes shouldAddChildren so folders created or renamed on the server appear in the tree.
		listFolder(site, pathToRefresh, filterField.getText(), true);
	}

	/****************************************************************************
	 * Replaces the children of the current node with the placeholder and
	 * selects it again
	 ***************************************************************************/
	private void reloadCurrentNode() {
		DefaultMutableTreeNode node = findNode(pathField.getText());
		if (node != null) {
			node.removeAllChildren();
			node.add(new DefaultMutableTreeNode(""));
			// Clearing the selection first makes the next line fire a selection event even for the
			// same node.
			m_tree.setSelectionPath(null);
			m_tree.setSelectionPath(new TreePath(node.getPath()));
		}
	}
	
	/****************************************************************************
	 * Sends request 6 for the single selected entry
	 ***************************************************************************/
	protected void renameSelected() {
		// Exactly one row must be selected.
		if (fileTable.getSelectedRowCount() != 1) {
			showMessageLater(StringCipher.decode(""));
			return;
		}
		
		int row = fileTable.getSelectedRow();
		String name = fileTable.getNameAt(row);

		String site = currentSite();
		if (site == null || site.length() == 0) { return; }
		
		FileUtils.setBusyCursor(parentComponent, true);

		HttpFetcher fetcher = new HttpFetcher(sessionCookie);
		Map<String, String> m = buildRequestParams(6, false);
		m.put(StringCipher.decode(""), site + StringCipher.decode(""));
		m.put(StringCipher.decode(""), pathField.getText());
		m.put(StringCipher.decode(""), name);
		
		try {
			String response = fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
			Logger2.log(10000, this, response);
			
			XmlResponse xmlResponse = new XmlResponse(response);
			// Success relists the folder; any other code shows a generic message.
			if (xmlResponse.getResultCode() == 6) {
				refreshView();
			} else {
				showStatus("");
				showMessageLater("");
			}
		} catch (IOException ioe) {
			showStatus("");
			showMessageLater(StringCipher.decode("") + ioe.getMessage());
		}
	}

	private void sendRename() {
		String name = fileTable.getNameAt(fileTable.getSelectedRow());
		// The prompt is pre-filled with the current name plus a suffix; null means cancel.
		String newName = FileUtils.promptInput(parentComponent, StringCipher.decode(""), name + StringCipher.decode(""));
		if (newName == null) { return; }

		Map<String, String> m = new HashMap<>();
		m.put(StringCipher.decode(""), newName);
		// Request 5 with the new name, refreshing on success.
		sendRequest(5, m, true);
    }

	private void sendRenameFile() {
		if (fileTable.getSelectedRowCount() == 0) {
			showMessageLater(StringCipher.decode(""));
			return;
		}
		if (fileTable.getSelectedRowCount() > 1) {
			showMessageLater(StringCipher.decode(""));
			return;
		}
		
		// Sends the old and the new name with request 13.
		int row = fileTable.getSelectedRow();
		String name = fileTable.getNameAt(row);
		String newName = FileUtils.promptInput(parentComponent, StringCipher.decode(""), name);
		Map<String, String> m = new HashMap<>();
		m.put(StringCipher.decode(""), name);
		m.put(StringCipher.decode(""), newName);
		sendRequest(13, m, true);
	}
	
	/****************************************************************************
	 * Lists a folder of a site and shows it in the table and the tree
	 ***************************************************************************/
	private void listFolder(String theSite, String theFolder, String theFilter, boolean shouldAddChildren) {
		
		// The busy cursor is set before the site check, so the early return below leaves it set.
		FileUtils.setBusyCursor(parentComponent, true);
		if (theSite == null || theSite.length() == 0) { return; }

		HttpFetcher fetcher = new HttpFetcher(sessionCookie);
		Map<String, String> m = buildRequestParams(4, false);
		m.put(StringCipher.decode(""), theSite + StringCipher.decode(""));
		// Null folder and filter are sent as empty strings.
		m.put(StringCipher.decode(""), theFolder == null ? "" : theFolder);
		m.put(StringCipher.decode(""), theFilter == null ? "" : theFilter);
		
		try {
			String response = fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
			Logger2.log(10000, this, response);
			XmlResponse xmlResponse = new XmlResponse(response);
			if (xmlResponse.getResultCode() == 4) {
				List<FileEntry> fe = xmlResponse.getFileEntries();
				// Hands the table and tree updates to the event thread.
				applyListing(theFolder, theSite, fe);
				
				if (shouldAddChildren) {
					// Each folder in the listing is added under the selected tree node unless a
					// node of that name exists.
					for (int ii = 0; ii < fe.size(); ii++) {
						if (fe.get(ii).isFolder()) {
							addChildNode(fe.get(ii).getName());
						}
					}
				}
			} else {
				showStatus("");
				showMessageLater("");
			}
		} catch (IOException ioe) {
			showStatus("");
			showMessageLater(StringCipher.decode("") + ioe.getMessage());
		}
	}

	/****************************************************************************
	 * Lists a remote folder and adds its files to the pending entries,
	 * descending into sub-folders.
	 ***************************************************************************/
	private void collectFolder(String theSite, String theFolder, String theName) {
		HttpFetcher fetcher = new HttpFetcher(sessionCookie);
		Map<String, String> m = buildRequestParams(4, false);
		// A non-empty folder not starting with '/' gets a prefix before the folder name is
		// appended.
		if (theFolder.length() > 0 && theFolder.charAt(0) != '/') {
			theFolder = "" + theFolder;
		}
		
		String path = joinPath(theFolder, theName);
		m.put(StringCipher.decode(""), theSite + StringCipher.decode(""));
		m.put(StringCipher.decode(""), path == null ? "" : path);
		m.put(StringCipher.decode(""), "");
		Logger2.log(10000, this, StringCipher.decode("") + theFolder + StringCipher.decode("") + theName + StringCipher.decode(""));
		
		try {
			String response = fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
			Logger2.log(10000, this, response);
			XmlResponse xmlResponse = new XmlResponse(response);
			if (xmlResponse.getResultCode() == 4) {
				List<FileEntry> fe = xmlResponse.getFileEntries();
				for (int ii = 0; ii < fe.size(); ii++) {
					String entryPath = joinPath(fe.get(ii).getPath(), fe.get(ii).getName());
					// Sub-folders are listed recursively, one request per folder; only files are
					// queued, so recursion depth follows the folder nesting.
					if (fe.get(ii).isFolder()) {
						Logger2.log(10000, this, StringCipher.decode("") + entryPath);
						// Passing the full entry path with an empty name makes the next call list
						// exactly that folder.
						collectFolder(theSite, entryPath, "");
					} else {
						Logger2.log(10000, this, StringCipher.decode("") + entryPath);
						pendingEntries.add(fe.get(ii));
					}
				}
			}
		} catch (IOException ioe) {
			// A failed listing is only logged; entries collected so far stay and sibling folders
			// are still listed.
			Logger2.log(40000, this, StringCipher.decode("") + ioe.getMessage());
		}
	}

	private String joinPath(String theParent, String theChild) {
		// Nulls become empty strings so the checks below cannot fail on them.
		if (theParent == null) {
			theParent = "";
		}
		if (theChild == null) {
			theChild = "";
		}
		
		String parent = theParent;
		// A parent not starting with '/' gets the prefix; the child loses its first character when
		// the startsWith test matches, and a separator is inserted only when neither side already
		// has one there.
		if (theParent.length() > 0 && theParent.charAt(0) != '/') {
			parent = "" + theParent;
		}
		if (theChild.startsWith("")) {
			theChild = theChild.substring(1);
		}
		if (!parent.endsWith("") && !theChild.startsWith("")) {
			return parent + "" + theChild;
		}
		return parent + theChild;
	}
	
	private void sendCopy() {
		String fileName = FileUtils.promptInput(parentComponent, StringCipher.decode(""), "");
		Map<String, String> m = new HashMap<>();
		// Request 12 sends the prompted name along with the selected rows.
		m.put(StringCipher.decode(""), fileName);
		sendRequest(12, m, true);
	}

	/************************************************************************
	 * Asks the server about a file and shows the answer if no other click
	 * happened meanwhile.
	 ***********************************************************************/
	private void showFileDetails(String thePath, boolean theFlag, long theClickTime) {
		String site = currentSite();
		if (site == null || site.length() == 0) { return; }
	
		HttpFetcher fetcher = new HttpFetcher(sessionCookie);
		Map<String, String> m = buildRequestParams(17, false);
		m.put(StringCipher.decode(""), site + StringCipher.decode(""));
		m.put(StringCipher.decode(""), thePath == null ? "" : thePath);
		// The flag is sent as "true" or "false".
		m.put(StringCipher.decode(""), String.valueOf(theFlag));
			
		try {
			String response = fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
			Logger2.log(10000, this, response);
			XmlResponse xmlResponse = new XmlResponse(response);
			if (xmlResponse.getResultCode() == 17) {
				if (xmlResponse.getMessage().equalsIgnoreCase("")) {
					// e.g. a click stamped 1000 starts this thread; if another click at 1400
					// changes lastClickTime during the one-second wait, the stale popup is
					// skipped.
					FileUtils.sleep(1000);
					if (theClickTime != lastClickTime) {
						return;
					}
					promptDialog = new MessageDialog(SwingUtilities.getWindowAncestor(this), true, 0);
					promptDialog.showText(xmlResponse.getPayloadValue(StringCipher.decode("")));
				} else {
					// Otherwise only blanks an existing dialog's text.
					if (promptDialog != null) { promptDialog.showText(""); }
				}
			} else {
				showStatus("");
				showMessageLater("");
			}
		} catch (IOException ioe) {
			showStatus("");
			showMessageLater(StringCipher.decode("") + ioe.getMessage());
		}
	}

	/************************************************************************
	 * Runs {@link #showFileDetails(String, boolean, long)} on a background thread
	 ***********************************************************************/
	private void showFileDetailsAsync(final String thePath, final boolean theFlag) {
		// Does nothing unless the settings allow remote details.
		if (!serverContext.getSettings().allowsRemoteDetails()) {
			return; 
		}
		// Captured right after mouseClicked stamped the click, so it matches until another click
		// or the popup changes it.
		final long onTime = lastClickTime;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				showFileDetails(thePath, theFlag, onTime);
			}
		};

		Thread t = new Thread(runnable);
		t.start();
	}
	
	private void sendMove() {
		// Request 9 without refreshing; the message decides what follows.
		XmlResponse response = sendRequest(9, null, false);
		if (response == null) {
			return;
		}
		if (response.getMessage().equalsIgnoreCase(StringCipher.decode(""))) {
			refreshView();
		} else if (response.getMessage().equalsIgnoreCase(StringCipher.decode(""))) {
			showMessageLater(response.getPayload());
			refreshView();
		} else if (response.getMessage().equalsIgnoreCase(StringCipher.decode(""))) {
			// One message asks for confirmation and then resends request 9 with an extra entry,
			// refreshing on success.
			if (FileUtils.confirm(parentComponent, StringCipher.decode(""))) {
				Map<String, String> m = new HashMap<>();
				m.put(StringCipher.decode(""), StringCipher.decode(""));
				sendRequest(9, m, true);
			} 
		}
	}

	private void sendDelete() {
		// Request 14 is sent only after the user confirms, and the folder is relisted on success.
		if (FileUtils.confirm(parentComponent, StringCipher.decode(""))) {
			sendRequest(14, null, true);
		}
	}
	
	/************************************************************************
	 * Asks for the server settings and sends request 10; offers to open the
	 * folder named in the answer.
	 ***********************************************************************/
	private void showFileActions(boolean regClearLogs) {
		
		// The clear-logs variant may be opened without a selected row.
		if (fileTable.getSelectedRowCount() == 0 && !regClearLogs) {
			showMessageLater(StringCipher.decode(""));
			return;
		}
		
		PasswordSettingsDialog psd = new PasswordSettingsDialog(SwingUtilities.getWindowAncestor(this), parentComponent, regClearLogs);

		if (regClearLogs)
			psd.setSubject(serverContext.getSettings().getSubject());
		else
			psd.setSubject(serverContext.getSettings().getDefaultSubject());

		ServerSettings ts = psd.showDialog();
		// Null means the dialog was cancelled.
		if (ts == null) { return; }

		String site = currentSite();
		if (site == null || site.length() == 0) { return; }

		FileUtils.setBusyCursor(parentComponent, true);

		// This map is passed to sendRequest, which builds its own base parameters and overlays
		// these on top.
		Map<String, String> m = buildRequestParams(10, false);
		m.put(StringCipher.decode(""), site + StringCipher.decode(""));
		m.put(StringCipher.decode(""), pathField.getText());
		m.put(StringCipher.decode(""), ts.getHost());
		m.put(StringCipher.decode(""), ts.getDomain());
		m.put(StringCipher.decode(""), ts.getPassword());
		m.put(StringCipher.decode(""), ts.getUsername());
		m.put(StringCipher.decode(""), ts.getProxyHost());
		m.put(StringCipher.decode(""), String.valueOf(ts.isSecure()));
		m.put(StringCipher.decode(""), String.valueOf(ts.getPort()));
		m.put(StringCipher.decode(""), String.valueOf(regClearLogs));
		m.put(StringCipher.decode(""), String.valueOf(ts.isRememberMe()));
        m.put("", ts.getProxyPassword());
		
		XmlResponse xml = sendRequest(10, m, false);
		if (xml == null) {
			return;
		}
		if (xml.getResultCode() == 10) {
			String completeMessage = xml.getMessage(); 
			// A folder is pulled from the server's message; when none is found, the whole message
			// is shown as an error.
			String d = RegexUtils.extractFirst(completeMessage, StringCipher.decode(""));
			if (d == null || d.length() <= 0) { 
				showErrorLater(StringCipher.decode("") + completeMessage + StringCipher.decode(""));
				return; 
			}
			
			Logger2.log(20000, this, d);
			String[] options = new String[]{ StringCipher.decode(""), StringCipher.decode("") };
			String msg = StringCipher.decode("") + completeMessage + StringCipher.decode("");
			// When the user picks the first option the extracted folder is opened locally.
			if (FileUtils.askChoice(this, StringCipher.decode(""), msg, options)) {
				FileUtils.openPath(d);
			}
		} else {
			showStatus("");
			showMessageLater("");
		}
	}

	@Override
	public void onFileEvent(File theFile, int theStatusCode, String theMessage) {
		// Status 3 shows one message with the file's name; any other status also shows the
		// server's message.
		if (theStatusCode == 3) {
			showMessageLater(StringCipher.decode("") + theFile.getName() + StringCipher.decode(""));
		} else {
			showMessageLater(StringCipher.decode("") + theFile.getName() + StringCipher.decode("") + theMessage);
		}
	}
	
	/************************************************************************
	 * Populates the table and the tree with a listing
	 ***********************************************************************/
	private void applyListing(final String filePath, final String str, final List<FileEntry> fe) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Everything below touches Swing, so it runs on the event thread.
				fillTable(fe);
				
				// Selects the first row when any row exists; fillTable pads the table to at least
				// 30 rows for a non-null list.
				if (fileTable.getRowCount() >= 1) {
					fileTable.setRowSelectionInterval(0, 0);
				}
				
				// The path field is updated only after the listing succeeded, so it always names
				// the folder the table shows.
				pathField.setText(filePath);
				fileTable.updateUI();
				updateChildren(str, fe, filePath);

				showStatus("");
				// Clears the busy cursor set by listFolder or sendRequest.
				FileUtils.setBusyCursor(parentComponent, false);
			}
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}		
	}

	/************************************************************************
	 * Creates the root for the first listing, otherwise fills a node that
	 * was not loaded yet
	 ***********************************************************************/
	private void updateChildren(String str, List<FileEntry> fe, String filePath1) {
		
		// The root is rebuilt only for a root listing while no root exists or it is empty, e.g.
		// after a site change emptied it.
		if (filePath1.length() == 0 && (rootNode == null || rootNode.getChildCount() == 0)) {
			setRootNode(str, fe);
			treeModel.reload();
			return;
		}
		
		DefaultMutableTreeNode branchNode = findNode(filePath1);
		// Only branches still holding the placeholder are filled; already loaded branches are left
		// as they are.
		if (hasOnlyPlaceholder(branchNode)) {
			branchNode.removeAllChildren();
			addTreeChildren(branchNode, fe);
			m_tree.updateUI();
		}
	}

	/**************************************************************************
	 * Finds the tree node of a relative path
	 * 
	 * @param str
	 * @return the matching node, or the deepest one found
	 *************************************************************************/
	private DefaultMutableTreeNode findNode(String str) {
		if (str == null || str.length() == 0) {
			// An empty path means the root.
			return rootNode;
		}
		
		Tokenizer tk = new Tokenizer(str, "");
		
		//Find the child by first name, second name, etc.,
		DefaultMutableTreeNode lastNode = rootNode;
		// Sections are matched one level at a time; a section with no matching child keeps the
		// current node and the next section is tried from there.
		for (int ii = 0; ii < tk.countTokens(); ii++) {
			String section = tk.tokenAt(ii);
			if (section.length() == 0) {
				continue;
			}
			
			for (Enumeration e  = lastNode.children(); e.hasMoreElements(); ) {
				DefaultMutableTreeNode x = (DefaultMutableTreeNode) e.nextElement();
				if (x.toString().equals(section)) {
					lastNode = x;
					break;
				}
			}
		}
		
		// Ending at the root for a non-empty path is logged, since no section matched.
		if (lastNode == rootNode) {
			Logger2.log(40000, this, StringCipher.decode("") + str);
		}
		
		// e.g. a three-section path whose last folder has no node returns the second folder's
		// node.
		return lastNode;
	}
	
	private void setRootNode(String str, List<FileEntry> theFiles) {
		// The root's label is the display name of the site.
		rootNode = new DefaultMutableTreeNode(UserPermission.displayName(str));
		treeModel.setRoot(rootNode);
		addTreeChildren(rootNode, theFiles);
	}

	/************************************************************************
	 * Adds the folders as nodes with a placeholder child
	 ***********************************************************************/
	private void addTreeChildren(DefaultMutableTreeNode toBeAddedTo, List<FileEntry> theFiles) {
		for (int ii = 0; ii < theFiles.size(); ii++) {
			// Only folders become nodes, and a folder named with the excluded value is skipped.
			if (theFiles.get(ii).isFolder() && !theFiles.get(ii).getName().equals("")) {
				DefaultMutableTreeNode t = new DefaultMutableTreeNode(theFiles.get(ii).getName());
				// The placeholder gives the node an expand handle and marks it for treeWillExpand
				// to load.
				t.add(new DefaultMutableTreeNode(""));
				toBeAddedTo.add(t);
			}
		}
	}

	private void applySizes() {
		// All three keep the same 22-pixel height so the toolbar row lines up.
		siteCombo.setPreferredSize(new Dimension(150, 22));
		pathField.setPreferredSize(new Dimension(200, 22));
		filterField.setPreferredSize(new Dimension(50, 22));
	}

	private void buildUi() {
		setLayout(new BorderLayout());

		flowLayout.setAlignment(FlowLayout.LEFT);
		
		JPanel toolbar = buildToolbar();
		JPanel contentPane = buildContentPanel();
		
		applySizes();

		// Toolbar and content go into BorderLayout regions named by the decoded constraints.
		add(toolbar, StringCipher.decode(""));
		add(contentPane, StringCipher.decode(""));

		// The popup is built after the table exists because it is attached to the table.
		buildPopupMenu();
		
		// Runs last, once the panel's components exist.
		warmUpCache();
	}

	private void setMenuImage(JMenuItem mi, String str) {
		try {
			// Looks the image up on the classpath; a missing resource leaves the item without an
			// icon.
			URL imgURL = getClass().getClassLoader().getResource(str);
			
			if (imgURL == null) { return; }
			
			mi.setIcon(new ImageIcon(imgURL));

		} catch (Exception e) {
			Logger2.log(30000, this, StringCipher.decode("") + str + StringCipher.decode(""));
		} 
	}	
	
	private void setMenuIcon(JMenuItem mi, String str) {
		try {
			// The icon is fetched from the server's base URL, then read back from the cache by
			// key; a null item only caches it.
			URL url = new URL(serverContext.getBaseUrl().toString() + str);
			ImageCache.getInstance().cacheIcon(url);
			
			if (mi == null) {
				return;
			}

			mi.setIcon(ImageCache.getInstance().getIcon("" + str));
		} catch (Exception e) {
			Logger2.log(30000, this, StringCipher.decode("") + str + StringCipher.decode(""));
		} 
	}

	private static boolean isWithin(File theBase, File theFile) {
		try {
			// Canonical paths resolve "." and ".." segments and symbolic links before comparing.
			String base = theBase.getCanonicalPath();
			String path = theFile.getCanonicalPath();
			// Adding the separator stops a sibling with a longer name from passing, e.g. base
			// /data/dl accepts /data/dl/a but not /data/dl2/a; /data/dl/../x becomes /data/x and
			// fails.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException ioe) {
			// Any error resolving a path counts as outside.
			return false;
		}
	}

	private String extractName(String theStr) {
		// Markers are searched case-insensitively, but the text is cut from the original string.
		String lower = theStr.toLowerCase();
		int start = lower.indexOf(StringCipher.decode(""));
		int end = lower.indexOf(StringCipher.decode(""));
		
		// Both markers must be found past index 0; otherwise the whole string is returned.
		if (start > 0 && end > 0) {
			return theStr.substring(start + StringCipher.decode("").length(), end);
		} else {
			return theStr;
		}
	}

	/**************************************************************
	 * Initializes comboBox with site names.
	 **************************************************************/
	private void loadSites() {
		// A JComboBox built from a Vector keeps that vector as its model's list, so changes here
		// are what connect sees through getModel().getSize().
		sites.clear();
		
		HttpFetcher fetcher = new HttpFetcher(sessionCookie);
		
		Map<String, String> m = buildRequestParams(3, embedded);
		try {
			String response = fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
			// When embedded, the fetcher's default header value becomes the session cookie for
			// every later request.
			if (embedded) { sessionCookie = fetcher.getDefaultHeaderValue(); }
			
			Logger2.log(10000, this, response);
			XmlResponse xmlResponse = new XmlResponse(response);
			if (xmlResponse.getResultCode() == 3) {
				// Result code 3 carries the permissions that become the combo's sites; 2 means not
				// authorized.
				sites.addAll(xmlResponse.getPermissions());
			} else if (xmlResponse.getResultCode() == 2) {
				showMessageLater(StringCipher.decode(""));
				showStatus("");
			} else {
				showMessageLater("");
				showStatus("");
			}
		} catch (IOException ioe) {
			showStatus("");
			showMessageLater(StringCipher.decode("") + ioe.getMessage());
		}		
	}

	/**************************************************************
	 * Fills the table and pads it with empty rows
	 **************************************************************/
	private void fillTable(List<FileEntry> fileList) {
		fileTable.clearRows();
		
		// A null list leaves the table empty with no padding.
		if (fileList == null ) { return; }
		
		int margin = 30;
		// Pads to 30 rows, e.g. 12 entries get 18 empty rows, 40 entries get none.
		int lines = Math.max(margin - fileList.size(), 0);
		
		for (int ii = 0; ii < fileList.size(); ii++) {
			FileEntry fe = fileList.get(ii);
			// Folders show a fixed text; files show a formatted size followed by its unit.
			String str = fe.isFolder() ? StringCipher.decode("") : FileUtils.formatSize(fe.getSize()) + StringCipher.decode("") + FileUtils.sizeUnit(fe.getSize()) + StringCipher.decode("");
			fileTable.addEmptyRow();
			// Column 0 holds the entry with icon and access, 1 the size text, 2 the owner and 3
			// the type.
			fileTable.setValueAt(new ServerEntry(fe.getIconPath(), fe.getName(), fe.getAccess()), ii, 0);
			fileTable.setValueAt(fe.getOwner(), ii, 2);
			fileTable.setValueAt(str, ii, 1);
			fileTable.setValueAt(fe.getType(), ii, 3);
			
			try {
				URL url = new URL(serverContext.getBaseUrl().toString() + fe.getIconPath());
				// Each entry's icon is cached now so the renderer can find it by path.
				ImageCache.getInstance().cacheIcon(url);
			} catch (MalformedURLException mue) {
				Logger2.log(40000, this, mue.getMessage(), mue);
			}
		}
		
		for (int ii = 0; ii < lines; ii++) {
			fileTable.addEmptyRow();
		}
	}

	/****************************************************************************************
	 * Uploads the chosen files and empty folders
	 ****************************************************************************************/
	protected void uploadSelected(boolean isResume) {
		FileUtils.setBusyCursor(parentComponent, true);
		long totalSize = 0;
		StringBuffer names = new StringBuffer();
		long startTime = System.currentTimeMillis();
		
		for (int ii = 0; ii < selectedFiles.size(); ii++) {
			// Folders add File.length's value too, which the platform does not define for
			// directories.
			totalSize += selectedFiles.get(ii).length();
			if (ii == 0) {
				names.append(selectedFiles.get(ii).getName());
			} else {
				names.append(StringCipher.decode("")).append(selectedFiles.get(ii).getName());
			}
		}
		
		transferStats = new ProgressTracker();
		transferStats.setTotal(totalSize);
		// The count includes queued folders.
		transferStats.setConcurrency(selectedFiles.size());
		
		String remoteFolder = pathField.getText();
		// The remote folder loses its first character when the startsWith test matches.
		if (remoteFolder != null && remoteFolder.startsWith("")) {
			remoteFolder = remoteFolder.substring(1);
		}
		
		if (names.length() > 0) {
			logTransfer(true, false, false, currentSite(), remoteFolder, names.toString(), 0);
		}
		progressDialog.startUpdates(transferStats);
		
		StringBuffer sbErrors = new StringBuffer();
		for (int ii = 0; ii < selectedFiles.size(); ii++) {
			if (cancelled) { break; }
			try {
				File f = selectedFiles.get(ii);
				if (f.isFile()) {
					// File numbers shown in progress start at 1.
					uploadFile(remoteFolder, f, ii + 1, isResume, sbErrors);
				} else if (f.isDirectory() && f.listFiles() != null && f.listFiles().length == 0) {
					uploadDirectory(remoteFolder, f);
				}
			} catch (Exception e) {
				showStatus("");
				showMessageLater(StringCipher.decode("") + e.getMessage());
			}
		}
		
		progressDialog.abort();
		// Relists the folder so the uploaded files appear, then restores the cursor.
		refreshView();
		FileUtils.setBusyCursor(parentComponent, false);
		
		if (sbErrors.length() > 0) {
			showMessageLater(StringCipher.decode("") + sbErrors.toString());
		}
		
		if (names.length() > 0) {
			logTransfer(false, false, sbErrors.length() > 0, currentSite(), remoteFolder, names.toString(), System.currentTimeMillis() - startTime);
		}
	}

	/****************************************************************************************
	 * Uploads a single file
	 * 
	 * @param theTempFolder, Folder in the Site to which the file is added
	 * @param theFile, file to be uploaded
	 ****************************************************************************************/
	private void uploadFile(String theTempFolder, File theFile, int theCount, boolean isResume, StringBuffer sbErrors) throws UnsupportedEncodingException {
		String theSite = currentSite();
		
		//Only the part of the path below the chosen local folder is sent.
		int truncatedSuffix = localRoot.getAbsolutePath().length();
		// e.g. localRoot /home/u/docs (12 characters) and file /home/u/docs/sub/a.txt give
		// substring(13) = "sub/a.txt".
		String fullPath = theFile.getAbsolutePath().substring(truncatedSuffix + 1);
		
		transferStats.setStatus(theCount, theFile.getName(), theFile.length());
		
		// A file not recorded as current for this server is a resume candidate.
		boolean resume = !PropertyCache.getInstance().isCurrent(theFile.getName(), serverContext.getBaseUrlString(false));
		long startOffset = 0;
		// The server is asked for the uploaded size only when the user chose to resume.
		if (resume && isResume) {
			startOffset = fetchSize(theSite, theTempFolder, fullPath);
		}
		
		if (theTempFolder != null && theTempFolder.startsWith("")) {
			theTempFolder = theTempFolder.substring(1);
		}
		
		String url = serverContext.resolvePath(theSite);
		String remotePath = serverContext.toForwardSlashes(theTempFolder + "" + fullPath);
		
		if (startOffset > 0) { 
			// A positive offset is added to the URL and credited to progress, so the bar starts
			// part-way, e.g. at 2048 of 8192 bytes.
			url += StringCipher.decode("") + startOffset; 
			transferStats.addProgress(startOffset);
			transferStats.setStartOffset(startOffset);
		}
		
		// As with downloads, a resumed upload always takes the HTTP path below.
		if (transferMode > 0 && !isResume) {
			TransferClient client = new TransferClient(serverContext.getBaseUrl().getHost(), port);
			client.configure(timeoutSeconds, retryCount);
			client.setResume(resumeEnabled);
			
			String remoteUrl = currentSite() + StringCipher.decode("") + FileUtils.encodePath(remotePath);
			// A folder path that does not already end with the suffix gets it appended.
			if (theTempFolder.length() > 0 && !theTempFolder.endsWith("")) {
				remoteUrl += "";
			}
			
			TransferItem ti = new TransferItem(true, this, this, transferStats);
			try {
				transferStats.setStatus(theCount, theFile.getName(), theFile.length());
				client.upload(ti, theFile, serverContext.getUsername(), serverContext.getPassword(), remoteUrl);
				
				// The partial-upload record is dropped only after a successful transfer.
				PropertyCache.getInstance().removeFile(theFile.getName());
			} catch (TransferException te) {
				showStatus("");
				Logger2.log(40000, this, StringCipher.decode("") + theFile + StringCipher.decode("") + te.getMessage());
				sbErrors.append(StringCipher.decode("")).append(theFile.getName()).append(StringCipher.decode("")).append(te.getMessage()).append("\r\n");
			} catch (IOException ioe) {
				showStatus("");
				Logger2.log(40000, this, StringCipher.decode("") + theFile + StringCipher.decode("") + ioe.getMessage());
				sbErrors.append(StringCipher.decode("")).append(theFile.getName()).append(StringCipher.decode("")).append(ioe.getMessage()).append("\r\n");
			}
			// Returning here keeps the HTTP upload below from running as well.
			return;
		}

		// The HTTP upload starts at startOffset; the record is cleared only when it succeeds.
		if (sendFile(theFile, url, remotePath, startOffset, sbErrors)) {
			PropertyCache.getInstance().removeFile(theFile.getName());
		}
	}

	/****************************************************************************************
	 * Creates an empty folder on the server
	 ****************************************************************************************/
	private void uploadDirectory(String theTempFolder, File theFile) {
		String theSite = currentSite();
		
		//Only the part of the path below the chosen local folder is sent.
		int truncatedSuffix = localRoot.getAbsolutePath().length(); 
		// Same relative-path rule as uploadFile, so the folder must lie under localRoot.
		String fullPath = theFile.getAbsolutePath().substring(truncatedSuffix + 1);
		
		if (theTempFolder != null && theTempFolder.startsWith("")) {
			theTempFolder = theTempFolder.substring(1);
		}
		
		String url = serverContext.getBaseUrlString(true);
		theTempFolder = serverContext.toForwardSlashes(theTempFolder + "" + fullPath);
		
		// The folder is created through FileUploader with the session cookie.
		new FileUploader().createFolder(theFile, url, theSite, theTempFolder, sessionCookie);
	}
	
	/***********************************************************************
	 * Asks the server for the size of a partially uploaded file
	 * 
	 * @return the size, or 0 if unknown
	 **********************************************************************/
	private long fetchSize(String theSite, String theTempFolder, String thePath) {
		HttpFetcher fetcher = new HttpFetcher(sessionCookie);
		
		Map<String, String> m = buildRequestParams(15, false);
		// A folder not starting with the prefix is replaced by the empty string before the path is
		// appended.
		if (theTempFolder == null || !theTempFolder.startsWith("")) {
			theTempFolder = "";
		}
		
		theTempFolder += thePath;		
		m.put(StringCipher.decode(""), theSite + StringCipher.decode(""));
		m.put(StringCipher.decode(""), theTempFolder == null ? "" : theTempFolder);
			
		try {
			String response = fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
			Logger2.log(10000, this, response);
			XmlResponse xmlResponse = new XmlResponse(response);
			if (xmlResponse.getResultCode() != 15) { return 0; }
				
			List<FileEntry> fe = xmlResponse.getFileEntries();
			long startOffset;
			// Uses the first entry's size; no entries or a size of zero or less means start from
			// 0.
			if (fe.size() < 1 || (startOffset = fe.get(0).getSize()) <= 0) {
				return 0;
			}
			return startOffset;
		} catch (IOException ioe) {
			//Even if there is an error, we will return the offset as a zero.
			return 0;
		}
	}

	/***********************************************************************
	 * Reports the start or the end of a transfer to the server
	 **********************************************************************/
	private void logTransfer(boolean isStart, boolean isDownload, boolean hasError, String theSite, String theFolder, String theFiles, long theElapsed) {
		// Request 19 carries site, folder, file names, direction, start or end, error flag and
		// elapsed time.
		Map<String, String> m = buildRequestParams(19, embedded);
		m.put(StringCipher.decode(""), theSite + StringCipher.decode(""));
		m.put(StringCipher.decode(""), theFolder == null ? "" : theFolder);
		m.put(StringCipher.decode(""), theFiles == null ? "" : theFiles);
		m.put(StringCipher.decode(""), isDownload ? StringCipher.decode("") : StringCipher.decode(""));
		m.put(StringCipher.decode(""), isStart ? StringCipher.decode("") : StringCipher.decode(""));
		m.put(StringCipher.decode(""), hasError ? StringCipher.decode("") : StringCipher.decode(""));
		m.put(StringCipher.decode(""), String.valueOf(theElapsed));
		
		try {
			HttpFetcher fetcher = new HttpFetcher(sessionCookie);
			String response = fetcher.fetchText(serverContext.getBaseUrlString(true), m, "");
			Logger2.log(10000, this, response);
			XmlResponse xmlResponse = new XmlResponse(response);
			// An echoed 19 is silent; code 2 shows the not-authorized message and anything else a
			// generic one.
			if (xmlResponse.getResultCode() == 19) {
				return;
			}
			if (xmlResponse.getResultCode() == 2) {
				showMessageLater(StringCipher.decode(""));
				showStatus("");
				return;
			}
			showMessageLater("");
			showStatus("");
		} catch (IOException ioe) {
			showStatus("");
			showMessageLater(StringCipher.decode("") + ioe.getMessage());
		}
	}

	/***********************************************************************
	 * Reads the transfer server settings and checks that it can be reached
	 **********************************************************************/
	protected void checkServer() {
		// Only embedded panels probe for a transfer server.
		if (!embedded) {
			return;
		}
		
		// Reset first so any failure below leaves plain HTTP in place.
		port = 0;
		transferMode = 0;
		String url = serverContext.getBaseUrlString(true) + StringCipher.decode("");
		try {
			// Fetches the server's settings document with a limit of 10000 passed to
			// FileUtils.fetchUrl.
			String response = FileUtils.fetchUrl(url, 10000);
			XmlSettings settings = new XmlSettings(response);
			if (settings.isValid()) {
				// A missing or unparsable port gives 0, which keeps HTTP.
				int serverPort = FileUtils.parseInt(settings.getValue(""), 0);
				if (serverPort > 0) {
					port = serverPort;
					// Mode 1 when the named value matches, 2 otherwise; the test below receives
					// whether mode 1 was chosen.
					transferMode = settings.getValue("").equalsIgnoreCase(StringCipher.decode("")) ? 1 : 2;
					timeoutSeconds = FileUtils.parseInt(settings.getValue(""), 0);
					retryCount = FileUtils.parseInt(settings.getValue(""), 0);
					resumeEnabled = settings.getValue("").equalsIgnoreCase(StringCipher.decode(""));
					
					int result = new TransferClient(serverContext.getBaseUrl().getHost(), serverPort).testConnection(serverContext.getBaseUrl().getHost(), serverPort, transferMode == 1);
					// Test result 0 falls back to HTTP, 1 forces mode 2, and any other result
					// keeps the mode chosen above.
					if (result == 0) {
						transferMode = 0;
						return;
					}
					if (result == 1) {
						transferMode = 2;
						return;
					}
				}
				return;
			}
			Logger2.log(20000, this, StringCipher.decode(""));
		} catch (FetchException fe) {
			Logger2.log(20000, this, StringCipher.decode(""));
		}
	}
	
	@Override
	public boolean matches(File theFile, long theServerFileSize, long theLocalFileSize, int theType, boolean isFolder) {
		// Credits the local file's size to progress and always accepts the match.
		transferStats.addProgress(theLocalFileSize);
		return true;
	}

	@Override
	public boolean reportBytes(long theBytesSoFar, long theTotal, int theReadThisTime) {
		transferStats.addProgress((long) theReadThisTime);
		// Returning false once cancelled lets the caller stop the current transfer.
		return !cancelled;
	}

	/*****************************************************************************************
	 * Sends a file to the server
	 * 
	 * @return true on success
	 ****************************************************************************************/
	private boolean sendFile(File theFile, String theRemoteRoot, String theRemoteFile, long theOption, StringBuffer sbErrors) {
		// Delegates to FileUploader, with this panel receiving progress and cancellation
		// callbacks.
		return new FileUploader().uploadFile(this, theFile, theRemoteRoot, theRemoteFile, theOption, sbErrors, sessionCookie, false);
	}
}
