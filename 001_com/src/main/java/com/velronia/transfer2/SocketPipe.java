package com.velronia.transfer2;

import com.velronia.util.FileUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import unnamed.StringDecoder;

public class SocketPipe 
{
	private InputStream input;
	private BufferedOutputStream output;
    private int bufferSize;
	private Socket socket;
    
    public void sendFile (File f)
    {
        try 
        {
        	if (bufferSize == 0)
        	{
        		bufferSize = socket.getSendBufferSize();
        		System.out.println (new StringBuilder(StringDecoder.decode("")).append(bufferSize).toString ());
            }
        	System.out.println (new StringBuilder(StringDecoder.decode("")).append(FileUtils2.formatBytes(f.length())).toString ());
            FileInputStream fis = new FileInputStream (f);
            BufferedInputStream bis = new BufferedInputStream(fis);
        	BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream());
            
        	byte[] t = new byte [bufferSize];
        	int count = 0;
        	int read = -1;
        	while ((read = bis.read(t)) > 0)
        	{
        		bos.write(t, 0, read);
        		count += read;
        	}
        	bos.close ();
        	fis.close ();
        	bis.close ();
        	System.out.println (new StringBuilder(StringDecoder.decode("")).append(count).toString ());
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
    }
    
    public void receiveTo (OutputStream os)
    {
        try 
        {
        	SocketPipe out = this;
        	out.input = socket.getInputStream();
        	bufferSize = socket.getReceiveBufferSize();
    		System.out.println (new StringBuilder(StringDecoder.decode("")).append(bufferSize).toString ());
            output = new BufferedOutputStream(os);
            byte[] t = new byte [bufferSize];
        	int count = 0;
        	int read = -1;
        	while ((read = out.input.read(t)) >= 0)
        	{
        		output.write(t, 0, read);
        		count += read;
        	}
        	output.close ();
        	out.input.close ();
        	System.out.println (new StringBuilder(StringDecoder.decode("")).append(count).append(StringDecoder.decode("")).toString ());
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
    }
    
    public SocketPipe (Socket s)
    {
        this.socket = s;
        this.input = null;
        this.output = null;
        this.bufferSize = 0;
    }
}
