/*
 * Shows a modal popup that collects an answer, displays a server message with a sized image, and
 * counts failed attempts. The owner fills it through setInputText, setMessage and setHint. Submit
 * passes a non-empty answer to the AnswerListener, and each reply given to recordAttempt updates
 * the status and may close the popup.
 */
package com.velronia.ui.popup;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;

public class StatusPopup extends PopupPanel {

	private AnswerListener listener 	= null;
	/**
	 * Counts replies matching the failure text since the last reset; reaching five closes the
	 * popup.
	 */
	private int failCount 				= 0;
	private Label answerLabel 			= new Label ( unnamed.StringDecoder.decode( ""));
	private Label statusLabel 			= new Label();
	private Label hintLabel 			= new Label();
	private Label messageLabel 			= new Label();
	private Label titleLabel 			= new Label();
	private Label subtitleLabel			= new Label();
	private Label detailLabel 			= new Label();
	private Image captchaImage 			= new Image ( unnamed.StringDecoder.decode( ""));
	/**
	 * Kept apart from the panel's own state: reset sets it to the given value and hide clears it.
	 */
	private boolean shown       		= false;
	private Button submitButton 		= new Button ( "");

	public StatusPopup( AnswerListener listener) {

		this.listener = listener;

		// CSS Classes
		addStyleName( unnamed.StringDecoder.decode( ""));
		captchaImage.addStyleName( unnamed.StringDecoder.decode( ""));

		// Auto-hide is off and the panel is modal, so clicks outside neither close it nor reach
		// the page.
		setAutoHideEnabled( false);
		setModal( true);

		Label  a = new Label ( unnamed.StringDecoder.decode( ""));
    	a.addStyleName( unnamed.StringDecoder.decode( ""));
    	Label  b = new Label ( unnamed.StringDecoder.decode( ""));
    	b.addStyleName( unnamed.StringDecoder.decode( ""));
    	Label  c = new Label ( unnamed.StringDecoder.decode( ""));
    	c.addStyleName( unnamed.StringDecoder.decode( ""));
    	Label  d = new Label ( unnamed.StringDecoder.decode( ""));
    	d.addStyleName( unnamed.StringDecoder.decode( ""));
    	Label  e = new Label ( unnamed.StringDecoder.decode( ""));
    	e.addStyleName( unnamed.StringDecoder.decode( ""));
    	Label  f = new Label ( unnamed.StringDecoder.decode( ""));
    	f.addStyleName( unnamed.StringDecoder.decode( ""));
    	Label  g = new Label ( unnamed.StringDecoder.decode( ""));
    	g.addStyleName( unnamed.StringDecoder.decode( ""));

		// Nine rows by three columns: column 1 holds seven caption labels and column 2 their value
		// widgets. The image and submit button sit in rows 7 and 8, with one more image at
		// top-left.
		Grid grid  = new Grid(9, 3);
		grid.setWidget ( 0, 0, new Image ( unnamed.StringDecoder.decode( "")));
		grid.setWidget ( 0, 1, a);
		grid.setWidget ( 1, 1, b);
		grid.setWidget ( 2, 1, c);
		grid.setWidget ( 3, 1, d);
		grid.setWidget ( 4, 1, e);
		grid.setWidget ( 5, 1, f);
		grid.setWidget ( 6, 1, g);
		grid.setWidget ( 0, 2, answerLabel);
		grid.setWidget ( 1, 2, statusLabel);
		grid.setWidget ( 2, 2, hintLabel);
		grid.setWidget ( 3, 2, titleLabel);
		grid.setWidget ( 4, 2, subtitleLabel);
		grid.setWidget ( 5, 2, detailLabel);
		grid.setWidget ( 6, 2, messageLabel);
		grid.setWidget ( 7, 2, captchaImage);
		grid.setWidget ( 8, 2, submitButton);

	    messageLabel.setWidth( unnamed.StringDecoder.decode( "")); // For wrapping of long line of text

		setWidget ( grid);

		submitButton.addClickHandler ( new ClickHandler () {
			public void onClick ( ClickEvent event) {

				// Only a non-empty answer is submitted. The button text changes as feedback, and
				// the popup stays open.
				if ( answerLabel != null && answerLabel.getText().length() > 0) {
					submitButton.setText( unnamed.StringDecoder.decode( ""));
					listener.onSubmit ( answerLabel.getText());
				}
			}
		});

		submitButton.setStyleName( unnamed.StringDecoder.decode( ""));
	} // constructor

	public void setInputText ( String text) {
		answerLabel.setText ( text);
	}

	public int getFailCount () {
		return failCount;
	}

	/**
	 *
	 * @param message The instructions coming from the server
	 * @param key		Determines the width of the image (twice this value, in pixels)
	 * @param title		A title for the badge being requested
	 * @param description	The badge being requested
	 * @param serialNumber Shown in the detail label
	 */
	public void setMessage( String message, int key, String title, String description, String serialNumber) {

		// Width is twice key and height is fixed at 12, so key 40 gives an 80 by 12 image.
		captchaImage.setPixelSize( key*2, 12);

		// A blank or whitespace-only title, description or serial number clears its label, so
		// earlier values never linger.
		if ( title != null && title.trim().length() != 0) {
			titleLabel.setText( title);
		} else {
			titleLabel.setText( "");
		}

		if ( description != null && description.trim().length() != 0) {
			subtitleLabel.setText( description);
		} else {
			subtitleLabel.setText( "");
		}

		if ( serialNumber != null && serialNumber.trim().length() != 0) {
			detailLabel.setText( serialNumber);
		} else {
			detailLabel.setText( "");
		}

		messageLabel.setText ( message);
	} // setMessage

	public void setHint ( String hint) {
		hintLabel.setText ( hint);
	}

	public void reset ( boolean shown) {

		failCount = 0;
		submitButton.setText( "");
		this.shown = shown;
	}

	public void recordAttempt( String message) {

		statusLabel.setText ( message);
		// Only a reply equal to the fixed failure text, ignoring case, counts. Every reply,
		// including null, is still shown.
		if ( message != null && message.equalsIgnoreCase( unnamed.StringDecoder.decode( ""))){
			failCount++;
		}
		// Checked after every reply, so once five is reached each further reply hides again until
		// reset.
		if ( failCount >= 5) {
			hide();
		}
	}

	@Override
	public void hide() {
		// Overriding hide keeps the shown flag in step, whoever closes the panel.
		super.hide();

		shown = false;
	}

	public boolean isShown() {
		return shown;
	}
} // class StatusPopup
