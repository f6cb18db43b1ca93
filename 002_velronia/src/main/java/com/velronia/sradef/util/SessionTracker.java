/*
 * Counts HTTP sessions and passes each container session event to the listeners held by
 * SessionListenerRegistry, in list order, before logging it. Both counters are static and change
 * only inside blocks locked on mutexName, and logging happens only when PerfLog debug is enabled
 * for the tracker name.
 */
package com.velronia.sradef.util;

import java.util.EventListener;
import java.util.List;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import com.velronia.perflog.PerfLog;

public class SessionTracker implements HttpSessionListener {
	
	private static String mutexName = "Mutex";
	private static int createdCount = 0;
	private static final String TRACKER_NAME = "SessionTracker";
	private static int activeCount = 0;
	
	@Override
	public void sessionCreated(HttpSessionEvent event) {
		synchronized (mutexName){
			++createdCount;
			activeCount++;
		}	
		List<HttpSessionListener> listeners = SessionListenerRegistry.getInstance().getListeners();
		for (int i=0;i<listeners.size();i++){
			HttpSessionListener listener = (HttpSessionListener)listeners.get(i);
			listener.sessionCreated(event);
		}		
		logSession(event, true);
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		synchronized (mutexName){
			activeCount--;
		}
		List<HttpSessionListener>  listeners = SessionListenerRegistry.getInstance().getListeners();
		for (int i=0;i<listeners.size();i++){
			HttpSessionListener listener = (HttpSessionListener)listeners.get(i);
			listener.sessionDestroyed(event);
		}				
		logSession(event, false);
	}

	public static int getCreatedCount(){
		return createdCount;
	}
	
	private void logSession(HttpSessionEvent event, boolean created){
		if (PerfLog.isDebugEnabled2(TRACKER_NAME) == false){
			return;
		}
		HttpSession session = event.getSession();
		if (session == null){
			return;
		}
		
		if (created){
			PerfLog.logAt(10000, TRACKER_NAME, session.getId() +  unnamed.A.j(""));
		} else {
			// Duration runs from creation to now, and validFor from creation to the last access; a
			// session created at 1000 ms, last used at 5000 and destroyed at 9000 gives 8000 and
			// 4000.
			long duration = System.currentTimeMillis() - session.getCreationTime(); 
			long validFor = session.getLastAccessedTime() - session.getCreationTime();
			PerfLog.logAt(10000, TRACKER_NAME, session.getId() +  unnamed.A.j("") + duration + unnamed.A.j("") + validFor);
		}
	}

	
	public static int getActiveCount(){
		// A negative count is reset to zero under the lock before it is returned.
		if (activeCount < 0){
			synchronized (mutexName){
				activeCount = 0;
			}
		}
		return activeCount;
	}
}
