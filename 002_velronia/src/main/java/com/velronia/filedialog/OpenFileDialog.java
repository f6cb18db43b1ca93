/*
 * GWT entry point that puts a path text box and an open button into the host page, and opens a
 * modal dialog with a tree when the button is clicked. The tree starts with root entries;
 * selecting a folder item fetches its subfolders and then, if the page enables files, its files,
 * adding each as a child item. The OK button rebuilds the selected item's full path by joining
 * item texts from the top down with the separator fetched at load, and writes it into the text
 * box. The fields selectedItem, fileTree and pathSeparator are shared between the UI handlers and
 * the RPC callbacks, and a centred status popup covers each request until it completes.
 */
package com.velronia.filedialog;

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
import com.velronia.filedialog.client.FileDialogService;
import com.velronia.filedialog.client.FileDialogServiceAsync;

import unnamed.StringDecoder;

public class OpenFileDialog implements EntryPoint 
{
	/**
	 * Receives the path built by the OK button; it also gets a form name in onModuleLoad, so its
	 * value can be submitted with a form.
	 */
	private TextBox pathBox;
	private Tree fileTree;
	private Label statusLabel;
	/**
	 * Built lazily on the first showStatus call and reused afterwards.
	 */
	private PopupPanel statusPopup;
	/**
	 * Read once in onModuleLoad; while false, loadFiles returns at once and the tree shows folders
	 * only.
	 */
	private boolean filesEnabled;

	private final FileDialogServiceAsync service = GWT.create( FileDialogService.class );
	/**
	 * Starts as an empty string and is replaced only when the loadSeparator callback succeeds with
	 * a non-null value.
	 */
	private String pathSeparator;
	private Button openButton;
	/**
	 * Last item chosen in the tree; the OK handler and loadChildren both read it.
	 */
	private TreeItem selectedItem = null;
	/**
	 * Suffix passed to listFiles; the constructor sets it to an empty string.
	 */
	private String filter;

	/**
	 * Builds a fresh dialog on each click; DialogBox(false, true) makes it modal and stops it
	 * closing on outside clicks.
	 */
	private DialogBox createPathDialog( String startingPath ) 
	{
		final DialogBox dialog = new DialogBox(false, true);
		DockPanel panel = new DockPanel();
		ScrollPanel scrollPanel = new ScrollPanel();
		FlowPanel buttonPanel = new FlowPanel(); 
		Button okBtn = new Button( StringDecoder.decode("") );
		Button cnlBtn = new Button( StringDecoder.decode(""));
		
		// createTree also starts the root request, so the tree fills in asynchronously after the
		// dialog is shown.
		fileTree = createTree();

		// Set the stylename on all the components
		dialog.setStyleName( StringDecoder.decode("") );
		scrollPanel.setStyleName( StringDecoder.decode("") );
		okBtn.setStyleName( StringDecoder.decode("") );
		cnlBtn.setStyleName( StringDecoder.decode("") );
		buttonPanel.setStyleName( StringDecoder.decode("") );

		scrollPanel.add( fileTree ) ;
		buttonPanel.add( okBtn ) ;
		buttonPanel.add( cnlBtn ) ;

		panel.add( scrollPanel, DockPanel.NORTH );
		panel.add( buttonPanel, DockPanel.SOUTH );
		
		dialog.setText( StringDecoder.decode("") );
		dialog.setWidget( panel ) ;

		okBtn.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {

				// With no selection the dialog stays open, so the user can still pick an item.
				if( selectedItem == null )
				{
					Window.alert( StringDecoder.decode("") ) ;
				}
				else
				{
					String path = buildPath( selectedItem ) ;
					pathBox.setText( path ) ;
					dialog.hide() ;
				}
			}});
		
		cnlBtn.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dialog.hide() ;
			}});
		
		return dialog ;
	}

	/**
	 * The item text goes through appendEscaped between two fixed HTML fragments, so markup in a
	 * name shows as text; a null parent puts the item at the top level of the tree.
	 */
	private void addTreeItem( TreeItem parent, String item, boolean isFile )
	{
		SafeHtmlBuilder shBuilder = new SafeHtmlBuilder() ;
		FileTreeItem treeItem = null ;

		if( isFile )
		{
			shBuilder.appendHtmlConstant( StringDecoder.decode("") ) ;
			shBuilder.appendEscaped( item ) ;
			shBuilder.appendHtmlConstant( StringDecoder.decode("") ) ;
			treeItem = new FileTreeItem( shBuilder.toSafeHtml() ) ;
			treeItem.setFile( true ) ;
		}
		else
		{
			shBuilder.appendHtmlConstant( StringDecoder.decode("") ) ;
			shBuilder.appendEscaped( item ) ;
			shBuilder.appendHtmlConstant( StringDecoder.decode("") ) ;
			treeItem = new FileTreeItem( shBuilder.toSafeHtml() ) ;
			treeItem.setFile( false ) ;			
		}

		if( parent == null )
			fileTree.addItem( treeItem ) ;
		else
			parent.addItem( treeItem ) ;
	} 

	private void loadRoots() 
	{
		showStatus( StringDecoder.decode("") ) ;
	    service.listRoots( new AsyncCallback<String[]>() {
	    	@Override
			public void onFailure(Throwable caught) {
				showError( caught.getMessage() ) ;
			}
	    	@Override
			public void onSuccess(String[] result) {
				if( result != null )
					for(int i = 0; i < result.length; addTreeItem( null, result[ i++ ], false ) ) ;
				showStatus( "" ) ;
			}
	    });
	}  
	
	private void showError( String msg )
	{
		System.out.println( msg ) ;
		
		Window.alert( msg ) ;
	}
	
	/**
	 * The reply is asynchronous. Until it arrives the separator is empty, so buildPath joins "a"
	 * and "b" into "ab", because every string ends with "".
	 */
	private void loadSeparator() 
	{
		service.getSeparator( new AsyncCallback<String>() {
			@Override
			public void onFailure(Throwable caught) {
				showError( caught.getMessage() ) ;
			}
			@Override
			public void onSuccess(String result) {
				if( result != null ) 
					pathSeparator = result;
			}
			} ) ;
	}
	
	/**
	 * The separator request starts before the widgets are attached, and the files flag is read
	 * once here.
	 */
	public void onModuleLoad() 
	{
		Element el ;
		String defaultPath ;

	    openButton = new Button( StringDecoder.decode("") ) ;
		pathBox = new TextBox();
		pathBox.setText( "" ) ;

		// Check if a default path has been specified. If so, use it.
		if( ( el=DOM.getElementById( StringDecoder.decode("") ) ) != null ) {
			if( ( defaultPath=el.getAttribute( StringDecoder.decode("") )) != null )
			pathBox.setText( defaultPath ) ;
		}
		
		pathBox.setStyleName( StringDecoder.decode("") ) ;
		pathBox.setName( StringDecoder.decode("") ) ;
		openButton.setStyleName( StringDecoder.decode("") ) ;
		openButton.setTitle( StringDecoder.decode("") );
		
		// Load file separator character
		loadSeparator() ;

		// Tie the above components to the HTML document
		RootPanel.get( "").add( pathBox ) ;
		RootPanel.get( StringDecoder.decode("") ).add( openButton ) ;
		pathBox.setFocus( true ) ;
			
		filesEnabled = checkFilesEnabled() ;
		
		openButton.setTitle( StringDecoder.decode("") ) ;

		openButton.addClickHandler( new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event) {
				// Prevents the button's default browser action, so opening the dialog does not
				// also trigger it.
				event.preventDefault() ;
				DialogBox dlgBox = createPathDialog( pathBox.getText() ) ; 
				dlgBox.showRelativeTo( openButton ) ;
			}
			} ) ;
	}

	/**
	 * Selecting the item that is already selected does nothing. Selecting a file item only records
	 * it, while any other item records it and loads its children.
	 */
	private Tree createTree() 
	{
		fileTree = new Tree() ;
		fileTree.addStyleName( StringDecoder.decode("") );
		fileTree.addSelectionHandler( new SelectionHandler<TreeItem>() {
			
			@Override
			public void onSelection( SelectionEvent<TreeItem> event ) {
				
				TreeItem item = event.getSelectedItem() ;
				
				if( item == selectedItem )
					;
				else
				{
					selectedItem = event.getSelectedItem() ;
				
					if( selectedItem instanceof FileTreeItem )
					{
						if( ((FileTreeItem)selectedItem).getFile() )
						{
							;
						}
						else
							loadChildren() ;
					}
					else
						loadChildren() ;
				}
			}
			} ) ;
		
		loadRoots() ;
		return fileTree ;
	}

	/**
	 * Returns true only when an element with this id exists and, once wrapped as a Hidden field,
	 * gives a non-null value.
	 */
	private boolean checkFilesEnabled() 
	{
		com.google.gwt.user.client.Element el = null ;

		el = DOM.getElementById( StringDecoder.decode("") ) ;
		if( el != null )
		{
			ElementHiddenField field = new ElementHiddenField( el ) ;
			if( field.getValue() != null ) 
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The parent item is final so the callback adds file items to the folder the request was made
	 * for.
	 */
	private void loadFiles( final TreeItem parentItem, String path, String suffix )
	{
		// If loading files is not enabled, then drop out.
		if( !filesEnabled )
			return ;
		
	    service.listFiles ( path, suffix, new AsyncCallback<String[]>() {
	    	@Override
			public void onFailure(Throwable caught) {
				showError( caught.getMessage() ) ;
			}
	    	@Override
			public void onSuccess(String[] result) {
	    		
	    		// A null reply shows an alert and hides the status popup without adding items.
	    		if( result == null )
				{
					Window.alert( StringDecoder.decode("") ) ;
					showStatus( "" ) ;
					return;
	    		}

	    		for(int i = 0; i < result.length; addTreeItem( parentItem, result[ i++ ], true ) ) ;

	    		showStatus( "" ) ;
	    	}
	    });	
	}
	
	/**
	 * Works recursively from the top-level item. For example, with separator "/", the items "/",
	 * "home", "user" give "/" and then "/home", because "/" already ends in the separator, and
	 * then "/home/user".
	 */
	private String buildPath( TreeItem item ) 
	{
		if( item.getParentItem() == null )
			return item.getText() ;
		
		String parentPath = buildPath( item.getParentItem() ) ;
		
		if( parentPath.endsWith( pathSeparator ) )
			return parentPath + item.getText() ;
		else
			return parentPath + pathSeparator + item.getText() ;
	}
	
	/**
	 * An empty message hides the popup. Any other message updates the shared label and shows the
	 * popup, which is modal and does not close on outside clicks.
	 */
	private void showStatus( String msg )
	{
		if( statusPopup == null )
		{
			statusPopup = new PopupPanel( false, true ) ;
			Grid grid = new Grid( 1, 2 ) ;
			grid.setWidget( 0, 0, new Image( StringDecoder.decode("") ) ) ;
			grid.setWidget( 0, 1, statusLabel ) ;
			statusPopup.setWidget( grid ) ;
		}

		if( msg.isEmpty() )
		{
			statusPopup.hide() ;
			return ;
		}
		
		statusLabel.setText( msg ) ;
		statusPopup.setPopupPositionAndShow ( new PopupPanel.PositionCallback() {
				@Override
			    public void setPosition(int offsetWidth, int offsetHeight) {
					// Centres the popup. For example, a client width of 1000 and a popup width of
					// 200 give left = 400.
					int left = ( Window.getClientWidth()  - offsetWidth  ) / 2 ;
					int top = ( Window.getClientHeight() - offsetHeight ) / 2 ;
					statusPopup.setPopupPosition( left, top ) ;
				}
			} ) ;
	}

	/**
	 * statusLabel must exist here, before the first showStatus call places it in the popup grid.
	 */
	public OpenFileDialog() {
		statusLabel = new Label( StringDecoder.decode("") );
		pathSeparator = "" ;
		filesEnabled = false ;
		filter = "" ;
	}
	
	private void loadChildren() 
	{
		if( selectedItem == null )
		{
			Window.alert( StringDecoder.decode("") ) ;
			return ;
		}

		showStatus( StringDecoder.decode("") ) ;
		
		// Captured in a final local so the reply adds its children under the item selected when
		// the request was sent, even if the selection changes before the reply arrives.
		final TreeItem item = selectedItem ;
		final String path = buildPath( item ) ;
		
	    service.listDirectories( path, new AsyncCallback<String[]>() {

			@Override
			public void onFailure(Throwable caught) {
				showError( caught.getMessage() ) ;
			}

			@Override
			public void onSuccess(String[] result) {

				if( result == null )
				{
					Window.alert( StringDecoder.decode("") ) ;
					showStatus( "" ) ;
					return;
				}

	    		// Subfolders are added first, and then the file request for the same path starts;
	    		// the status popup is hidden here, and loadFiles hides it again when its own reply
	    		// arrives.
	    		for(int i = 0; i < result.length; addTreeItem( item, result[ i++ ], false ) ) ;
	    		
	    		loadFiles( item, path, filter ) ;
	    		
	    		showStatus( "" ) ;
			}}) ;

	}
}
