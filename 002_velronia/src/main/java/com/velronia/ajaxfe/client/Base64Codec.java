package com.velronia.ajaxfe.client;

import unnamed.StringDecoder;

public class Base64Codec {
   
	 private static char[] encodeTable = StringDecoder.decode("").toCharArray();
	
	  private static byte[] decodeTable = null;
	  static {
	    decodeTable = new byte[256]; 
	    for (int i=0;i<256;decodeTable[i++]=-1);

	    int i='A';
	    for (;i<='Z';i++) decodeTable[i]=(byte)(i-'A');
	    for (i='a';i<='z';i++) decodeTable[i]=(byte)(26+i-'a');
	    for (i='0';i<='9';i++) decodeTable[i]=(byte)(52+i-'0');
	    decodeTable['+'] = 62;
	    decodeTable['/'] = 63;  
	  }

	  public static byte[] decode(char[] data) {

	   int len=data.length;

	    for (int i=0;i<data.length;i++) {
	      if (data[i]>255 || decodeTable[data[i]]<0) // Check for invalid characters.
	        --len;
	    }

	    int len34 = len / 4;
	    len34 *= 3;
	    if (len%4==3) // Last block is 3 chars, giving 2 more bytes.
	      len34 += 2;
	    if (len%4==2) // Last block is 2 chars, giving 1 more byte.
	      ++len34;

	    byte[] out = new byte[len34];

	    int shift = 0; // # of excess bits stored in accum
	    int accum = 0; // excess bits 
	    int index = 0;

	    for (int ix=0;ix<data.length;ix++) {
	      int  value = (data[ix]>255)?-1:decodeTable[data[ix]];
	      
	      if ( value >= 0 ) { // Ignore illegal chars and pad

	        shift += 6;
          accum <<= 6; 
          accum |= value;

	        if ( shift >= 8 ) { 
	          shift -= 8;
	          out[index++] = (byte)((accum >> shift) & 0xff);
	        }
	      }
	    }

	    // The decoded byte count must match the computed length
	    if( index != out.length) {
	      throw new Error(StringDecoder.decode("") + index + StringDecoder.decode("") + out.length + StringDecoder.decode(""));
	    }

	    return out;
	  }
	  
		 public static char[] encode( byte[] raw ) {
	     char[] enc = new char[((raw.length + 2) / 3) * 4 ];

	     int i = 0;
	     int k = 0;
	     
	     while( i < raw.length ) {
	    	
	        boolean two_back = false; 
	         boolean one_back = false;
	         
	        int start = 0xff&raw[i];
	        int prepare = start << 8;
	        
	        if( i+1 < raw.length ) { // do we have at least 2 bytes to read
	        	 one_back = true; 	        	
	         int tempVal = 0xff&raw[i+1];
	         prepare |= tempVal;
	        }
	        prepare = prepare << 8;
	        if( i+2 < raw.length ) { // do we have all 3
	        	 two_back = true; 
	        			 
	         int tempVal = 0xff&raw[i+2];
	          prepare |= tempVal;
	        }
	        
	        // Missing bytes are encoded with table index 64
	        enc[k + 3] = encodeTable[two_back?(prepare&0x3f):64]; prepare = prepare >> 6; 
		       enc[k + 2] = encodeTable[one_back?(prepare&0x3f):64]; prepare = prepare >> 6;
		       enc[k + 1] = encodeTable[prepare&0x3f];prepare = prepare >> 6;
		       enc[k + 0] = encodeTable[prepare&0x3f];
	        
	       
	        i += 3;
	        k += 4;
	     }

	     return enc;

	  }

}
