package com.velronia.util;

/** Encapsulates the runnable that will periodically save hit counts
 * 
 */
class PeriodicSaver implements Runnable {

	final HitCounter counter;


	PeriodicSaver( HitCounter counter ){
    	this.counter = counter;
    }


	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

          while ( true ) {
              try {
		          Thread.sleep( counter.saveIntervalMs );
	          } catch ( InterruptedException e) {
	        	  break;
    	      }
          
              counter.saveToFile();
          }

	}

}
