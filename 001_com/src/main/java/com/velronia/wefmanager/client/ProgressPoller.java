/*
 * Repeatedly sends a tracker to a ProgressDialog by calling postUpdate every 500 ms, until the
 * dialog is hidden or aborted.
 */
package com.velronia.wefmanager.client;

class ProgressPoller implements Runnable 
{
    final ProgressDialog dialog;
    private final ProgressTracker tracker;
    
    ProgressPoller(ProgressDialog dialog2, ProgressTracker tracker2) {
       dialog = dialog2;
       tracker = tracker2;
    }
      
    public void run() {
        // Because the loop tests visibility first, the dialog must already be showing when the
        // thread starts, or the loop ends at once.
        while(dialog.isVisible()) {
            if(dialog.aborted) break;
            
            dialog.postUpdate(tracker);
            
            try {
                // An interrupt only shortens this pause; it does not stop the loop.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }
    
}
