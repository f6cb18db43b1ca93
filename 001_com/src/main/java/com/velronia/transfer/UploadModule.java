/*
 * A GWT entry point fetches an UploadConfig over RPC and adds either a single-file HTML form or a
 * multi-file Uploader widget to a root panel. It tracks progress by polling the server.
 * onModuleLoad calls initUi, whose success callback stores the config before createPanel chooses a
 * panel by getMultipleFiles. Both panels register file names with recordFiles. The form submits
 * only after that call succeeds, while the uploader starts its transfers through its own queue.
 * showProgress opens a shared ProgressDialog and a one-second timer that feeds each getStatus
 * result into it, treating a null result as completion, and the module serves as the dialog's
 * StatusListener by forwarding cancel text to logMessage.
 */
package com.velronia.transfer;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.FormElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DragDropEventBase;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import org.moxieapps.gwt.uploader.client.Uploader;
import org.moxieapps.gwt.uploader.client.events.FileDialogCompleteEvent;
import org.moxieapps.gwt.uploader.client.events.FileDialogCompleteHandler;
import org.moxieapps.gwt.uploader.client.events.FileQueueErrorEvent;
import org.moxieapps.gwt.uploader.client.events.FileQueueErrorHandler;
import org.moxieapps.gwt.uploader.client.events.UploadCompleteEvent;
import org.moxieapps.gwt.uploader.client.events.UploadCompleteHandler;
import org.moxieapps.gwt.uploader.client.events.UploadErrorEvent;
import org.moxieapps.gwt.uploader.client.events.UploadErrorHandler;
import org.moxieapps.gwt.uploader.client.events.UploadStartEvent;
import org.moxieapps.gwt.uploader.client.events.UploadStartHandler;

import unnamed.StringDecoder;

public class UploadModule implements EntryPoint, StatusListener {

	protected static final String EMPTY = ""; 
	
	/**
	 * The proxy is created from UploadService and cast to FileAsyncService, whose methods take an
	 * AsyncCallback for each reply.
	 */
	final FileAsyncService rpcService = (FileAsyncService) GWT.create(UploadService.class);
	
	/**
	 * showProgress creates this lazily and then reuses it; the handlers that call hide on it
	 * assume showProgress has already run.
	 */
	ProgressDialog progressDialog = null;

	private Label statusLabel;

	private Uploader uploader;
	
	private FormPanel formPanel;

	/**
	 * Starts as a default instance and is replaced by the server's copy in the initUi and
	 * loadConfig callbacks.
	 */
	UploadConfig config = new UploadConfig();

	/**
	 * Register the file names and the description with the server and optionally submit the form.
	 * 
	 * @param files The files to be registered.
	 * @param description The description associated with the files.
	 * @param submitForm Whether the form is submitted once the files are registered.
	 */
	protected void submitFiles(final List<String> files, String description, final boolean submitForm) {

		// The failure branch is empty, so if registration fails the form is not submitted and no
		// progress dialog opens from this path.
		rpcService.recordFiles(files, description, new AsyncCallback<Void>() {

			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(Void result) {

				// If this is for upload purpose, then submit the form. 
				if (!submitForm) {
					// The uploader path passes false because its transfers are started by the
					// Uploader queue, not by the form.
					return;
				}
				try {
					// Submitting fires the form's submit handler, which opens the progress dialog
					// before the browser posts the file.
					formPanel.submit();
				} catch (Exception e) {
					Window.alert(StringDecoder.decode(""));
					// Hiding also clears the dialog's running flag, which stops any polling timer
					// on its next tick.
					progressDialog.hide();
				}
			}
		});
	}

	/**
	 * Display the progress dialog and initiate calls for updates to it. 
	 */
	protected void showProgress() {

		// The dialog is reused across uploads, so repeated calls keep one instance and set its
		// running flag again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setRunning(true);
		progressDialog.setHeader(StringDecoder.decode(""));
		// The callback runs after the popup is measured and centres it; for example, a
		// 400-pixel-wide dialog in a 1200-pixel window gets left 400.
		progressDialog.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
			public void setPosition(int offsetWidth, int offsetHeight) {
				int left = (Window.getClientWidth() - offsetWidth) / 2;
				int top = (Window.getClientHeight() - offsetHeight) / 2;
				progressDialog.setPopupPosition(left, top);
			}
		});

		// Each tick sends a new getStatus request without waiting for the previous reply.
		Timer timer = new Timer() {

			@Override
			public void run() {

				rpcService.getStatus(new AsyncCallback<TransferStatus>() {
					public void onSuccess(TransferStatus result) {

						// A null status means the transfer has finished, so the dialog closes and
						// the success URL opens if one is configured.
						if (result == null) {
							progressDialog.hide();
							if (config.getSuccessUrl() != null && config.getSuccessUrl().length() > 0) {
								Window.open(config.getSuccessUrl(), StringDecoder.decode(""), EMPTY);
							}
						} else {
							// The fields are mapped by position, not by name: content type goes to
							// reportStatus, path to the header, location to the type label,
							// session id to the detail label and user name to the extra label.
							String status = result.getContentType();
							progressDialog.setHeader(result.getPath());
							progressDialog.reportStatus(status);
							progressDialog.setDescription(result.getDescription());
							// The long size is narrowed to int here, and showDetails doubles it
							// for the image width.
							progressDialog.showDetails(result.getFileName(), (int) result.getSize(), result.getLocation(), result.getSessionId(), result.getUserName());

						}
					}

					public void onFailure(Throwable caught) {
						progressDialog.hide();
						if (config.getFailureUrl() != null && config.getFailureUrl().length() > 0) {
							Window.open(config.getFailureUrl(), StringDecoder.decode(""), EMPTY);
						}
					}
				});
				// The flag is read right after the request is sent, so after hide one more
				// getStatus request goes out before the timer cancels.
				if (!progressDialog.isRunning()) {
					cancel();
				}
			}

		};

		// The first request is made one second after the dialog appears and then repeats each
		// second.
		timer.scheduleRepeating(1000);
	}

	/**
	 * Show an error message to the user. 
	 * 
	 * @param title Error title.
	 * @param message Error message. 
	 */
	private void showError(String title, String message) {

		// A blank title drops the prefix and separator and shows the message alone.
		if (title == null || title.trim().length() == 0) {
			Window.alert(message);
		} else {
			Window.alert(title + StringDecoder.decode("") + message);
		}
	}

	/**
	 * Create the form used for uploading a single file. 
	 * 
	 * @return The interface that contains the form for uploading files. 
	 */
	private Widget createFormPanel() {

		formPanel = new FormPanel();
		formPanel.setEncoding(EMPTY);
		formPanel.setMethod(StringDecoder.decode(EMPTY));

		// accept-charset is set through the DOM element; any error is swallowed so the form is
		// still built.
		try {

			FormElement formElement = FormElement.as(formPanel.getElement()); 
			formElement.setAcceptCharset(EMPTY);
		}
		catch (Throwable t) {
		}
		VerticalPanel vPanel = new VerticalPanel();

		final FileUpload fileUpload = new FileUpload();
		final TextArea messageArea = new TextArea();

		// Clicking registers the chosen file name and description, and the form is submitted only
		// from the RPC success callback.
		Button btnPopupDialog = new Button(StringDecoder.decode(EMPTY), new ClickHandler() {
			public void onClick(ClickEvent event) {

				List<String> files = new ArrayList<String>();
				files.add(fileUpload.getFilename());
				submitFiles(files, messageArea.getText(), true);
				return;
			}
		});
		btnPopupDialog.setTitle(StringDecoder.decode(EMPTY));

		fileUpload.setName(StringDecoder.decode(EMPTY));
		fileUpload.setStyleName(StringDecoder.decode(EMPTY));
		btnPopupDialog.setStyleName(StringDecoder.decode(EMPTY));

		vPanel.add(new HTML(StringDecoder.decode(EMPTY)));
		vPanel.add(fileUpload);
		vPanel.add(new HTML(StringDecoder.decode(EMPTY)));
		vPanel.add(btnPopupDialog);
		vPanel.add(new HTML(StringDecoder.decode(EMPTY)));

		messageArea.setCharacterWidth(40);
		messageArea.setVisibleLines(5);

		vPanel.add(messageArea);

		// An empty file name cancels the submission with an alert; otherwise the progress dialog
		// opens and polling begins while the browser posts.
		formPanel.addSubmitHandler(new FormPanel.SubmitHandler() {
			public void onSubmit(FormPanel.SubmitEvent event) {
				if (fileUpload.getFilename().length() == 0) {
					Window.alert(StringDecoder.decode(EMPTY));
					event.cancel();
				} else {
					showProgress();
				}
			}
		});

		// When the post finishes, the dialog closes, which also stops the polling timer on its
		// next tick.
		formPanel.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
			public void onSubmitComplete(FormPanel.SubmitCompleteEvent event) {

				progressDialog.hide();
				if (config.getSuccessUrl() != null && config.getSuccessUrl().length() > 0) {
					Window.open(config.getSuccessUrl(), StringDecoder.decode(""), EMPTY);
				}
			}
		});

		formPanel.setWidget(vPanel);
		// In the null branch loadConfig sets the action when the config arrives; otherwise the
		// action uses getUploadUrl, which may carry a new token.
		if (config == null) {
			loadConfig();
		} else {
			formPanel.setAction(config.getUploadUrl());
		}

		return formPanel;
	}

	/**
	 * Fetch the basic information from the server.  
	 */
	private void loadConfig() {
		
		rpcService.getConfig(new AsyncCallback<UploadConfig>() {

			@Override
			public void onSuccess(UploadConfig result) {
				config = result;
				// formPanel must already exist when this reply arrives, because the action is set
				// on it directly.
				formPanel.setAction(config.getUploadUrl());
			}

			public void onFailure(Throwable caught) {
				// Both branches show the same alert with an empty title, so the user sees the
				// message alone.
				if (caught instanceof UploadException) {
					showError(EMPTY, caught.getMessage());
				} else {
					showError(EMPTY, caught.getMessage());
				}
			}

		});

	}

	/**
	 * Create the right type of panel.
	 * 
	 * @return The interface to show back to the user. 
	 */
	private Widget createPanel() {

		// Relies on config already holding the server's copy, which initUi guarantees by calling
		// this from its success callback.
		if (config.getMultipleFiles()) {
			return createUploaderPanel();
		} else {
			return createFormPanel();
		}
	}

	/**
	 * Initialize all client-side UI related constructs. 
	 */
	private void initUi() {

		rpcService.getConfig(new AsyncCallback<UploadConfig>() {

			@Override
			public void onSuccess(UploadConfig result) {
				// Load config and than create the panel. 
				config = result;
				Widget widget = createPanel();
				// The widget is added to the root panel looked up by element id; RootPanel.get
				// returns null if no element has that id.
				RootPanel.get(StringDecoder.decode("")).add(widget);
			}

			public void onFailure(Throwable caught) {
				if (caught instanceof UploadException) {
					showError(EMPTY, caught.getMessage());
				} else {
					showError(EMPTY, caught.getMessage());
				}
			}

		});
	}

	/**
	 * Collects the names of files whose upload has started; the start handler adds to it.
	 */
	private List<String> pendingFiles;

	public UploadModule() {
		pendingFiles = new ArrayList<String>();
		// One Uploader is created for the module and configured later in createUploaderPanel.
		uploader = new Uploader();
	}

	/**
	 * This is the entry point method. 
	 * 
	 */
	public void onModuleLoad() {
		initUi();
	}

	/**
	 * Create the Uploader panel.
	 * 
	 * @return The panel holding the uploader.
	 */
	private Widget createUploaderPanel() {

		VerticalPanel vPanel = new VerticalPanel();

		final TextArea messageArea = new TextArea();

		// With drag and drop, the label shows the drag caption and uses the session id as its
		// style name, which the drag handlers extend with a suffix to toggle a highlight.
		if (DragDropEventBase.isSupported()) {

			statusLabel = new Label(config.getDragLabel());
			statusLabel.setStyleName(config.getSessionId()); 

		} else {

			statusLabel = new Label(config.getUploadLabel());
			statusLabel.setStyleName(StringDecoder.decode(EMPTY)); 
		}

		// The upload URL is read once here, so any token in it stays fixed for this uploader; the
		// button is 61 by 22 pixels and opens file selection.
		uploader.setUploadURL(config.getUploadUrl())
		.setButtonImageURL(GWT.getModuleBaseURL() + StringDecoder.decode(""))
		.setButtonWidth(61)
		.setButtonHeight(22)
		.setButtonCursor(Uploader.Cursor.HAND)
		.setButtonAction(Uploader.ButtonAction.SELECT_FILES);

		// Each file start registers the name without a form submit, records it in pendingFiles and
		// shows the dialog.
		uploader.setUploadStartHandler(new UploadStartHandler() {
			public boolean onUploadStart(UploadStartEvent event) {

				List<String> files = new ArrayList<String>();
				files.add(event.getFile().getName());
				submitFiles(files, messageArea.getText(), false);
				pendingFiles.add(event.getFile().getName());
				// Each call schedules a new timer, so every file start adds another polling loop
				// while the dialog stays running.
				showProgress();

				return true;
			}
		});

		uploader.setUploadCompleteHandler(new UploadCompleteHandler() {
			public boolean onUploadComplete(UploadCompleteEvent event) {

				List<String> files = new ArrayList<String>();
				files.add(event.getFile().getName());

				// Next upload ...
				uploader.startUpload();
				// startUpload runs before the queue is counted, so the dialog closes and the
				// success URL opens only once no file is left waiting.
				if (uploader.getStats().getFilesQueued() == 0) {

					progressDialog.hide();
					if (config.getSuccessUrl() != null && config.getSuccessUrl().length() > 0) {
						Window.open(config.getSuccessUrl(), StringDecoder.decode(""), EMPTY);
					}
				}

				return true;
			}
		});

		// Queue errors and upload errors both show the file name, error code and message in an
		// alert.
		uploader.setFileQueueErrorHandler(new FileQueueErrorHandler() {

			public boolean onFileQueueError(FileQueueErrorEvent event) {

				Window.alert(StringDecoder.decode("") + event.getFile().getName() + StringDecoder.decode("") + event.getErrorCode().toString() + StringDecoder.decode("") + event.getMessage());

				return true;
			}
		});

		uploader.setUploadErrorHandler(new UploadErrorHandler() {
			public boolean onUploadError(UploadErrorEvent event) {

				Window.alert(StringDecoder.decode("") + event.getFile().getName() + StringDecoder.decode("") + event.getErrorCode().toString() + StringDecoder.decode("") + event.getMessage());

				return true;
			}
		});

		uploader.setFileDialogCompleteHandler(new FileDialogCompleteHandler() {

			// This makes the upload process start and go continuously (one after another) 
			public boolean onFileDialogComplete(FileDialogCompleteEvent event) {

				// An upload starts only when the queue is non-empty and none is in progress; the
				// complete handler then chains the remaining files one after another.
				if (event.getTotalFilesInQueue() > 0) {
					if (uploader.getStats().getUploadsInProgress() <= 0){
						uploader.startUpload();
					}

				}

				return true;
			}
		});

		statusLabel.addDropHandler(new DropHandler() {

			// Handle file drop 
			public void onDrop(DropEvent event) {

				// Preventing the default stops the browser from opening the dropped file; the
				// files are queued and the highlight is removed.
				event.preventDefault();
				uploader.addFilesToQueue(Uploader.getDroppedFiles(event.getNativeEvent()));
				statusLabel.removeStyleName(config.getSessionId() + StringDecoder.decode(""));
			}
		});

		statusLabel.addDragOverHandler(new DragOverHandler() {

			public void onDragOver(DragOverEvent event) {
				// Drag over adds the highlight style and drag leave removes it, both keyed on the
				// session id style.
				statusLabel.addStyleName(config.getSessionId() + StringDecoder.decode(""));
			}
		});

		statusLabel.addDragLeaveHandler(new DragLeaveHandler() {

			public void onDragLeave(DragLeaveEvent event) {
				statusLabel.removeStyleName(config.getSessionId() + StringDecoder.decode(""));
			}
		});

		// When the description is hidden, messageArea is never added to the panel, so its text
		// stays empty for recordFiles.
		if (config.getDescriptionVisible()) {
			messageArea.setCharacterWidth(40);
			messageArea.setVisibleLines(3);

			vPanel.setSpacing(5);
			vPanel.add(new HTML(config.getDescription()));
			vPanel.add(messageArea);
		}

		vPanel.add(statusLabel);
		vPanel.add(uploader);
		return vPanel;
	}

	@Override
	public void reportStatus(String key) {

		// The header text that cancel passes in is sent as the message argument, and both reply
		// branches are empty.
		rpcService.logMessage(StringDecoder.decode(EMPTY), StringDecoder.decode(EMPTY), key, new AsyncCallback<Void>() {

			public void onFailure(Throwable caught) {
			}

			@Override
			public void onSuccess(Void result) {
			}

		});
	}
}
