package com.velronia.delta;

	/**
	 * <p>This interface provides notifications about the progress of an operation</p>
	 */
	public interface SplitCallback {
		
		/**
		 * <p>This callback method lets the client know of the progress of the operation</p>
		 * @param code the code assigned to the request
		 * @param current current working item
		 * @param total total work load
		 */
		void onProgress (int code, int current, int total);
}
