package com.velronia.filedialog.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

import unnamed.StringDecoder;

public class OpenFileDialog implements EntryPoint {
	private final FileDialogServiceAsync service = GWT.create(FileDialogService.class);

	private Tree fileTree;
	private TextBox pathBox;
	private Button openButton;
	private Label statusLabel = new Label(StringDecoder.decode(""));
	private TreeItem selectedItem = null;
	private PopupPanel statusPopup = null;
	
	private String separator = "";
	private boolean hiddenFieldFound = false;
	private String filter = "";

	/**
	 * Loads the file names from the server. This is called after the sub folders have been loaded 
	 * @param path
	 */
	private void loadFiles (final TreeItem parentItem, String path, String filter) {
		if (this.hiddenFieldFound == false) {
			// If the page does not have the hidden field that is used to store values then don't 
			// spend time making server calls.
			return;
		} 
		service.listFiles (
			path, filter,
			new AsyncCallback<String[]>() {
				public void onSuccess(String[] result) { 
					if (result == null) {
						Window.alert(StringDecoder.decode(""));
						showStatus("");
					} else {
						for (int i = 0, n = result.length; i < n; i++) {
							addTreeItem(parentItem, result [i], true);
						}						
						showStatus("");
					}
				} 
				public void onFailure(Throwable caught) { showError(caught.getMessage()); }
			});
	}

	/**
	 * Loads the hierarchy below a path
	 */
	private void loadChildren () {
		if (selectedItem == null) {
			Window.alert(StringDecoder.decode(""));
			return;
		}
		
		showStatus(StringDecoder.decode(""));
		final TreeItem item = selectedItem;
		final String path = getItemPath (item);
		service.listDirectories (
			path,
			new AsyncCallback<String[]>() {
				public void onSuccess(String[] result) { 
					if (result == null) {
						Window.alert(StringDecoder.decode(""));
						showStatus("");
					} else {
						for (int i = 0, n = result.length; i < n; i++) {
							addTreeItem(item, result [i], false);
						}						
						loadFiles (item, path, filter);
						showStatus("");
					}
				} 
				public void onFailure(Throwable caught) { showError(caught.getMessage()); }
			});
	}
	
	public OpenFileDialog() { }

	public void onModuleLoad () {
		// Create the button we will click to open the dialog
		openButton = new Button(StringDecoder.decode(""));
		// Create the text box we will use to display the path
		pathBox = new TextBox();
		pathBox.setText("");
		// The element (if it is available) may hold the current path in an attribute. This is optional, so check if it 
		// is available and then read its attribute.
		String attribute;
		Element e = DOM.getElementById(StringDecoder.decode(""));
		if (e != null && (attribute = e.getAttribute(StringDecoder.decode(""))) != null) {
			pathBox.setText(attribute);
		}
		pathBox.setStyleName(StringDecoder.decode(""));
		pathBox.setName(StringDecoder.decode(""));
		// Set the styles for the button
		openButton.setStyleName(StringDecoder.decode(""));
		openButton.setTitle(StringDecoder.decode(""));
		// Load the path separator of the server. It is necessary to build the paths from the tree.
		loadSeparator();
		// Now add the text box and the button to the page
		RootPanel.get("").add(pathBox);
		RootPanel.get(StringDecoder.decode("")).add(openButton);
		// Pull focus to the text box
		pathBox.setFocus(true);
		// Set the 'hiddenFieldFound' flag. This is used to decide if we should request the file
		// names from the server. If the hidden field is not found we don't need to call the server,
		// saving some bandwidth and server resources.
		hiddenFieldFound = hasHiddenField ();
		// Set the tooltip of the button
		openButton.setTitle(StringDecoder.decode(""));
		// Now add the click handler to the Open button
		openButton.addClickHandler(
			new ClickHandler() {
				public void onClick(ClickEvent event) {
					// Prevent the default action of the event.
					event.preventDefault();
					// Create the file selection dialog
					final DialogBox dialog = createDialog(pathBox.getText());
					// Position the file selection dialog relative to the Open button
					dialog.showRelativeTo(openButton);
				}
			});
	}
	
	/**
	 * Creates the tree the used to hold file names 
	 * @return the created TREE object
	 */
	private Tree createTree () {
		// Create a tree while will display the folders and files
		fileTree = new Tree();
		fileTree.addStyleName(StringDecoder.decode(""));
		// Add the handler to load the files for the selected folder when a folder is selected in the tree
		fileTree.addSelectionHandler(
			new SelectionHandler<TreeItem>() {
				public void onSelection(SelectionEvent<TreeItem> event) {
					if (event.getSelectedItem() != selectedItem) {
						selectedItem = event.getSelectedItem();
						// A TreeItem may or may not have the 'loaded' attribute. So find out what we have and 
						// check if anything needs to be done.
						if (selectedItem instanceof FileTreeItem) {
							// If the item is marked as loaded (files are) then there is nothing to load
							// below it.
							if (((FileTreeItem) selectedItem).getLoaded()) {
								return;
							}
						}
						loadChildren();
					}
				}
			});
		loadRoots();
		return fileTree;
	}

	/**
	 * Creates the dialog that displays the file
	 * @param path the current path
	 * @return the created dialog
	 */
	private DialogBox createDialog (String path) {
		// Create a dialog box so the user can select a folder and file
		final DialogBox dialog = new DialogBox(false, true);
		// Create various objects
		final ScrollPanel scrollPanel = new ScrollPanel();
		final FlowPanel buttonPanel = new FlowPanel();
		final DockPanel dockPanel = new DockPanel();
		final Button okButton = new Button(StringDecoder.decode(""));
		final Button cancelButton = new Button(StringDecoder.decode(""));
		// Set the styles
		fileTree = createTree();
		dialog.setStyleName(StringDecoder.decode(""));
		scrollPanel.setStyleName(StringDecoder.decode(""));
		okButton.setStyleName(StringDecoder.decode(""));
		cancelButton.setStyleName(StringDecoder.decode(""));
		buttonPanel.setStyleName(StringDecoder.decode(""));
		// Add the tree and two buttons
		scrollPanel.add(fileTree);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		// Setup the dock panel
		dockPanel.add(scrollPanel, DockPanel.NORTH);
		dockPanel.add(buttonPanel, DockPanel.SOUTH);
		dialog.setText(StringDecoder.decode(""));
		// Set the widget on the dialog to the dock panel
		dialog.setWidget(dockPanel);
		// Commit the changes made to the selected item!
		okButton.addClickHandler(
			new ClickHandler() {
				public void onClick(ClickEvent event) {
					if (selectedItem == null) {
						Window.alert(StringDecoder.decode(""));
					} else {
						pathBox.setText(getItemPath(selectedItem));
						dialog.hide();
					}
				}
			});
		// Abort, close the dialog
		cancelButton.addClickHandler(
			new ClickHandler() {
				public void onClick(ClickEvent event) {
					dialog.hide();
				}
			});
		// Return the dialog
		return dialog;
	}
	
	/**
	 * Shows the status message as a popup in the centered position. To hide 
	 * the popup pass an empty string as the message parameter.
	 * 
	 * @param message the message to show. Set to empty string to hide popup
	 */
	private void showStatus (String message) {
		// Create the popup if necessary
		if (statusPopup == null) {
			statusPopup = new PopupPanel (false, true);
			Grid g = new Grid (1, 2);
			g.setWidget (0, 0, new Image(StringDecoder.decode("")));
			g.setWidget (0, 1, statusLabel);
			statusPopup.setWidget(g);
		}
		if (message.isEmpty()) {
			statusPopup.hide();
		} else {
			// Set the status and show the popup
			statusLabel.setText(message);
			// display in center
			statusPopup.setPopupPositionAndShow(
				new PopupPanel.PositionCallback() {
					public void setPosition(int arg0, int arg1) {
						int left = (Window.getClientWidth() - arg0) / 2;
						int top = (Window.getClientHeight() - arg1) / 2;
						statusPopup.setPopupPosition(left, top);
						
					}
				});
		}
	}

	/**
	 * Loads the separator character used by the server's OS. It is either a forward or
	 * back slash.
	 */
	private void loadSeparator () {
		service.getSeparator(
			new AsyncCallback<String>() {
				public void onSuccess(String result) { 
					if (result != null) {
						separator = result;
					}
				}
				public void onFailure(Throwable caught) { showError(caught.getMessage()); }
			}
		);
	}

	/**
	 * Adds a tree item to the tree. Items without a parent are added to the tree
	 * as roots, all others below their parent item.
	 * 
	 * @param parentItem the parent item under which this item will be inserted
	 * @param name the name of the item to insert
	 * @param isFile indicates if the item is a file or a folder
	 */
	private void addTreeItem (TreeItem parentItem, String name, boolean isFile) {
		// Build the name - ensure the name does not have any unsafe HTML code that 
		// could lead to cross-site-scripting attacks
		SafeHtmlBuilder sb = new SafeHtmlBuilder();
		FileTreeItem freeItem;
		if (isFile) {
			sb.appendHtmlConstant(StringDecoder.decode(""));
			sb.appendEscaped(name);
			sb.appendHtmlConstant(StringDecoder.decode(""));
			freeItem = new FileTreeItem (sb.toSafeHtml());
			freeItem.setLoaded(true);	
		} else {
			sb.appendHtmlConstant(StringDecoder.decode(""));
			sb.appendEscaped(name);
			sb.appendHtmlConstant(StringDecoder.decode(""));
			freeItem = new FileTreeItem (sb.toSafeHtml());
			freeItem.setLoaded(false);
		}
		// Add to tree
		if (parentItem == null) {
			fileTree.addItem(freeItem);
		} else {
			parentItem.addItem(freeItem);
		}
	}

	/**
	 * Indicates if the page that is running this GWT client has a hidden field that 
	 * be used for holding values.
	 * @return true if hidden field is found, false otherwise
	 */
	private boolean hasHiddenField () {
		HiddenFieldWrapper hiddenField;
		Element e = DOM.getElementById(StringDecoder.decode(""));
		if (e != null) {
			return (hiddenField = new HiddenFieldWrapper (e)).getValue() != null;
		}
		return false;
	}
	
	/**
	 * Returns the full path of a tree item by recursively traversing the path
	 * @param item the tree item whose value we need
	 * @return the full path of the item
	 */
	private String getItemPath (TreeItem item) {
		if (item.getParentItem() == null) {
			return item.getText();
		}
		if (getItemPath (item.getParentItem()).endsWith(separator)) {
			return getItemPath (item.getParentItem()) + item.getText();
		}
		return getItemPath (item.getParentItem()) + separator + item.getText(); 
	}

	/**
	 * Loads the root directories on the client. On windows the drives are returned
	 * on *nix systems the top level folder(s) are returned 
	 */
	private void loadRoots () {
		showStatus(StringDecoder.decode(""));
		service.listRoots (
			new AsyncCallback<String[]>() {
				@Override
				public void onSuccess(String[] result) { 
					if (result != null) {
						for (int i = 0, n = result.length; i < n; i++) {
							addTreeItem(null, result [i], false);
						}						
					}
					showStatus("");
				} 
				@Override
				public void onFailure(Throwable caught) { showError(caught.getMessage()); }
			});
	}

	/**
	 * Displays the message as an alert
	 * @param message the message to show as an alert
	 */
	private void showError (String message) {
		System.out.println(message);
		Window.alert(message);
	}
}
