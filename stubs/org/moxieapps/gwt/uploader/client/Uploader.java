/*
 * Stand-in for the GWT Uploader library (org.moxieapps.gwt.uploader), which Maven Central does not serve.
 * Only the members that the project's upload module calls, written in plain GWT on com.google.gwt.user widgets.
 */
package org.moxieapps.gwt.uploader.client;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;

import java.util.ArrayList;
import java.util.List;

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

/**
 * A button that lets the user pick files, queues them and sends them one at a time to the upload URL
 * as a multipart POST (field "Filedata").
 */
public class Uploader extends Composite {

	public enum Cursor {
		HAND
	}

	public enum ButtonAction {
		SELECT_FILES, START_UPLOAD
	}

	private final FileUpload fileUpload = new FileUpload();
	private final Image button = new Image();
	private final List<File> queue = new ArrayList<File>();
	private File current;
	private String uploadURL;
	private ButtonAction buttonAction = ButtonAction.SELECT_FILES;

	private UploadStartHandler uploadStartHandler;
	private UploadCompleteHandler uploadCompleteHandler;
	private FileQueueErrorHandler fileQueueErrorHandler;
	private UploadErrorHandler uploadErrorHandler;
	private FileDialogCompleteHandler fileDialogCompleteHandler;

	public Uploader() {
		FlowPanel panel = new FlowPanel();
		fileUpload.getElement().getStyle().setDisplay(Style.Display.NONE);
		fileUpload.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				addFilesToQueue(selectedFiles(fileUpload.getElement()));
			}
		});
		button.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (buttonAction == ButtonAction.START_UPLOAD) {
					startUpload();
				} else {
					fileUpload.getElement().setPropertyBoolean("multiple", buttonAction == ButtonAction.SELECT_FILES);
					fileUpload.click();
				}
			}
		});
		panel.add(button);
		panel.add(fileUpload);
		initWidget(panel);
	}

	public Uploader setUploadURL(String uploadURL) {
		this.uploadURL = uploadURL;
		return this;
	}

	public Uploader setButtonImageURL(String url) {
		button.setUrl(url);
		return this;
	}

	public Uploader setButtonWidth(int width) {
		button.setWidth(width + "px");
		return this;
	}

	public Uploader setButtonHeight(int height) {
		button.setHeight(height + "px");
		return this;
	}

	public Uploader setButtonCursor(Cursor cursor) {
		button.getElement().getStyle().setCursor(cursor == Cursor.HAND ? Style.Cursor.POINTER : Style.Cursor.DEFAULT);
		return this;
	}

	public Uploader setButtonAction(ButtonAction action) {
		this.buttonAction = action;
		return this;
	}

	public Uploader setUploadStartHandler(UploadStartHandler handler) {
		this.uploadStartHandler = handler;
		return this;
	}

	public Uploader setUploadCompleteHandler(UploadCompleteHandler handler) {
		this.uploadCompleteHandler = handler;
		return this;
	}

	public Uploader setFileQueueErrorHandler(FileQueueErrorHandler handler) {
		this.fileQueueErrorHandler = handler;
		return this;
	}

	public Uploader setUploadErrorHandler(UploadErrorHandler handler) {
		this.uploadErrorHandler = handler;
		return this;
	}

	public Uploader setFileDialogCompleteHandler(FileDialogCompleteHandler handler) {
		this.fileDialogCompleteHandler = handler;
		return this;
	}

	public Stats getStats() {
		return new Stats(queue.size(), current == null ? 0 : 1);
	}

	/**
	 * Queues the given files (zero-byte files are refused) and reports the selection.
	 */
	public void addFilesToQueue(JsArray<File> files) {
		int selected = files == null ? 0 : files.length();
		for (int i = 0; i < selected; i++) {
			File file = files.get(i);
			if (file.getSize() <= 0) {
				if (fileQueueErrorHandler != null) {
					fileQueueErrorHandler.onFileQueueError(new FileQueueErrorEvent(file, FileQueueErrorEvent.ErrorCode.ZERO_BYTE_FILE, "File is zero bytes"));
				}
				continue;
			}
			queue.add(file);
		}
		if (fileDialogCompleteHandler != null) {
			fileDialogCompleteHandler.onFileDialogComplete(new FileDialogCompleteEvent(queue.size()));
		}
	}

	/**
	 * Sends the next queued file, unless one is being sent already.
	 */
	public void startUpload() {
		if (current != null || queue.isEmpty()) {
			return;
		}
		current = queue.remove(0);
		if (uploadStartHandler != null) {
			uploadStartHandler.onUploadStart(new UploadStartEvent(current));
		}
		if (uploadURL == null || uploadURL.length() == 0) {
			finish(UploadErrorEvent.ErrorCode.MISSING_UPLOAD_URL, "No upload URL");
			return;
		}
		send(uploadURL, current);
	}

	public static native JsArray<File> getDroppedFiles(NativeEvent event) /*-{
		return event.dataTransfer ? event.dataTransfer.files : null;
	}-*/;

	private static native JsArray<File> selectedFiles(com.google.gwt.dom.client.Element input) /*-{
		return input.files;
	}-*/;

	private native void send(String url, File file) /*-{
		var self = this;
		var xhr = new XMLHttpRequest();
		var data = new FormData();
		data.append("Filedata", file, file.name);
		xhr.onload = function() {
			self.@org.moxieapps.gwt.uploader.client.Uploader::onSent(ILjava/lang/String;)(xhr.status, xhr.statusText);
		};
		xhr.onerror = function() {
			self.@org.moxieapps.gwt.uploader.client.Uploader::onSent(ILjava/lang/String;)(0, "");
		};
		xhr.open("POST", url, true);
		xhr.send(data);
	}-*/;

	private void onSent(int status, String statusText) {
		if (status >= 200 && status < 300) {
			finish(null, null);
		} else if (status == 0) {
			finish(UploadErrorEvent.ErrorCode.IO_ERROR, statusText);
		} else {
			finish(UploadErrorEvent.ErrorCode.HTTP_ERROR, status + " " + statusText);
		}
	}

	private void finish(UploadErrorEvent.ErrorCode error, String message) {
		File file = current;
		current = null;
		if (error != null && uploadErrorHandler != null) {
			uploadErrorHandler.onUploadError(new UploadErrorEvent(file, error, message));
		}
		if (uploadCompleteHandler != null) {
			uploadCompleteHandler.onUploadComplete(new UploadCompleteEvent(file));
		}
	}
}
