package com.velronia.linereader;

import unnamed.StringDecoder;

/**
 * This class spins a fill character to indicate progress. Start it by using
 * the Runnable idiom:
 * 
 * <pre>
 * Spinner sp = new Spinner(prompt);
 * new Thread(sp).start();
 * </pre>
 * <p>
 * To stop the spinner, call its <code>stopSpinning()</code> method.
 * <pre>
 * sp.stopSpinning()
 * </pre>
 */
public class Spinner extends Thread
{
	private volatile boolean running = true;
	private char fillChar = '*';

	/**
	 * Instantiate a spinner.
	 * @param s	A message that will be displayed before the fill characters. 
	 */
	public Spinner(String s)
	{
		System.out.print(s);
	}

	/**
	 * Implements the run method. Used internally.
	 * @see #Spinner(String)
	 */
	public void run()
	{
		int priority = Thread.currentThread().getPriority();
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		try {
			while(running)
			{
				System.out.print(StringDecoder.decode("") + fillChar);
				try {
					sleep(10);
				}
				catch (InterruptedException ex)
				{
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		finally
		{
			Thread.currentThread().setPriority(priority);
		}
	}

	/**
	 * Stops the spinning. Typically used to kill the thread 
	 * that is spinning.
	 *
	 */
	public void stopSpinning()
	{
		running = false;
	}   
}
