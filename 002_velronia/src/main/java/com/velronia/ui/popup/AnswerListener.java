package com.velronia.ui.popup;

/**
 * Receives the answer typed into a {@link StatusPopup}.
 */
public interface AnswerListener {

	void onSubmit(String answer);
}
