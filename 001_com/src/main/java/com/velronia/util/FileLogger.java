package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.w.z.monitor.Watchdog;
import com.velronia.w.z.monitor.WatchdogListener;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is responsible for appending to text files. It registers itself with the Watchdog, 
 * which flushes it through onCheck.
 */
public class FileLogger implements WatchdogListener{

	private Hashtable<String, PrintWriter> writers=new Hashtable<String, PrintWriter>(); 
	
	private static FileLogger instance=null;
	
	/**
	 * Flushes all open writers without closing them.
	 */
	public void flush(){
		onCheck(false);
	}
	
	/**
	 * Writes pending messages to the file and optionally closes it.
	 */
	@Override
	public void onCheck(boolean closeLog) {
		Enumeration<PrintWriter> iter=this.writers.elements();
		while(iter.hasMoreElements()){
			PrintWriter writer=(PrintWriter)iter.nextElement();
			writer.flush();
			if (closeLog){
				writer.close();
			}
		}		
	}

	/**
	 * This method returns the description of this listener
	 */
	@Override
	public String getDescription() {
		return unnamed.L.m("");
	}
	
	/**
	 * This method writes anything as a line to the log file. It does not add a time stamp.
	 * @param line
	 * @param fileName
	 * @throws AppException
	 */
	public synchronized void write(String line, String fileName) throws AppException{
		PrintWriter writerObj=writers.get(fileName);
		if(writerObj== null){
			writerObj=openWriter(fileName);
		}
		writerObj.println(line);
	}
	
	/**
	 * Add this object to the list of objects to be monitored by WatchDog.
	 */
	private FileLogger(){
		Watchdog wd=Watchdog.getInstance();
		wd.addListener(this);
	}
	
	public static FileLogger getInstance(){
		if(instance==null)
			instance=new FileLogger();
		return instance;
	}
	
	/**
	 * Opens a new file for writing. It appends to the file if the file exists.
	 * @param fileName
	 * @return the writer for the file
	 * @throws AppException
	 */
	private PrintWriter openWriter(String fileName) throws AppException{
		try{
				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName, true)), false);
				this.writers.put(fileName, out);
				return out;
			}catch (IOException e) {
			throw new AppException(e.getMessage(), e);
		}
	}

}
