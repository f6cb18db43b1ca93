package com.velronia.wefmanager.recycle;

/**
 * <p>Result of a recycle bin operation: a status and, on failure, an error message.</p>
 *
 */
public class OperationResult {
	public static final int SUCCESS = 1;
	public static final int ERROR = -1;
	
	private int status;
	private String errorMessage;
	
	/** 
	 * Constructor for success result
	 */
	public OperationResult(){
		status = SUCCESS; 
	}
	
	/**
	 * Constructor for error message.
	 */
	public OperationResult(String errorMessage){
		status = ERROR;
		this.errorMessage = errorMessage;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public int getStatus() {
		return status;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	

}
