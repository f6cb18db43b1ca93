package com.velronia.wefmanager.archive;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;

/**
 * Reloads the retry settings and processes the retry queue once a minute.
 */
class IClosure2 implements Runnable {

  final RetryQueue queue; 
	
	@Override
	public void run() {
		Logger2.log(20000, this, unnamed.StringDecoder.decode(""));  
		
		Logger2.log(10000, this, unnamed.StringDecoder.decode("")); 
		Logger2.log(10000, this, unnamed.StringDecoder.decode("")); 

		// This loop runs for ever. 
		while (true) {
			
				// Prime the queue with the setting. 
				queue.ttlMinutes = Settings.getInstance().getIntOrDefault(unnamed.StringDecoder.decode(""), 30); 
				queue.maxAttempts = Settings.getInstance().getIntOrDefault(unnamed.StringDecoder.decode(""), 30);  
				queue.forwardOnFailure = !Settings.getInstance().getBoolean(unnamed.StringDecoder.decode("")); 
			
				Logger2.log(10000, this, unnamed.StringDecoder.decode("")); 
				queue.processQueue(); 
				
				// Sleep for x ms. 
				try {  Thread.sleep(60000); } catch (InterruptedException ie) { }  
			}	
	}

	/**
	 * Instantiates a new retry queue worker.
	 *
	 * @param queue the queue
	 */
	IClosure2 (RetryQueue queue) {
		this.queue = queue; 
	}
}
