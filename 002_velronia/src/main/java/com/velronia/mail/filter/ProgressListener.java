package com.velronia.mail.filter;

/** Receives progress of a running operation.
 */
public interface ProgressListener {
	//--------------------------------------------------------------------------
	/** Receives a status update
	 * @param status Text message describing what is happening
	 */
	public void onStatus(String status);
	
	//--------------------------------------------------------------------------
	/** Receives the completion percentage
	 * @param percent Updated percent value
	 */
	public void onPercent(int percent);
	
	
	//--------------------------------------------------------------------------
	/** Receives a control code
	 * @param code Code value
	 */
	public void onCode(int code);
}
