/*
 * Keeps a singleton list of Refreshable tasks and refreshes them in registration order, either on
 * demand through runTasks or from a background thread. The constructor starts that thread, so the
 * first getInstance call starts monitoring. The thread compares FileUtils2 fingerprints taken
 * before and after a ten-minute sleep and runs every task when they differ.
 */
package com.velronia.sradef.util;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

/**
 * Keeps a list of registered tasks and runs them whenever the fingerprint reported by
 * FileUtils2 changes. The fingerprint is checked every ten minutes.
 */
public class PeriodicTaskRunner
{
	private List<Refreshable> tasks;
	private static PeriodicTaskRunner instance = null;

	private PeriodicTaskRunner()
	{
		tasks = new ArrayList<Refreshable>();
		startMonitor();
	}
	public void register( Refreshable task){
		this.tasks.add( task );
	}
	
	public void runTasks(){
		
		executeTasks();
	}
	
	public static PeriodicTaskRunner getInstance()
	{
		if ( instance == null )
			instance = new PeriodicTaskRunner();
		return instance;		
	}
	
	private void executeTasks(){
		
		PerfLog.logAt(20000, this, StringDecoder.decode("") + this.tasks.size() );
		for ( int i =0; i< this.tasks.size(); i++){
			
			try{
				Refreshable r = this.tasks.get(i);
				PerfLog.logAt(20000, this, StringDecoder.decode("") + r.getIdentifier());
				r.refresh();
			}catch( Throwable e ){
				PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage(), e);
			}
		}
	}
	
	private void startMonitor(){

		Runnable r = new Runnable(){
			public void run()
			{
				while (true) {
					// Each cycle takes a fresh baseline, so a single change triggers the tasks
					// once.
					String newFingerPrint = FileUtils2.getFingerprint();
					try {
						Thread.sleep(600000);  // Check every 10 minutes
						String latest = FileUtils2.getFingerprint();
						if ( !newFingerPrint.equals(latest) ){
							executeTasks();							
						}
					} catch (InterruptedException e) {
						// An interrupt ends the loop and stops monitoring for good.
						break;
					}
				}
			}			
		};
		Thread t = new Thread(r);
		t.start();
	}

}
