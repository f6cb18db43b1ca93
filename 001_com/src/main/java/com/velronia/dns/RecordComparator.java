/*
 * Orders strings in ascending order by the integer that comes before the first occurrence of a
 * decoded separator.
 */
package com.velronia.dns;

import java.util.Comparator;

import unnamed.AddressUtil;

class RecordComparator implements Comparator <String>{

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(final String arg0, final String arg1) {
		
		// For example, leading numbers 10 and 5 give 10 - 5 = 5, so the first string sorts after
		// the second.
		try {
			 return 	
				Integer.parseInt(arg0.substring(0, arg0.indexOf(AddressUtil.decode("")))) - 
				Integer.parseInt(arg1.substring(0, arg1.indexOf(AddressUtil.decode(""))));
		}
		catch (Exception e)
		{
			
		}
		
		// A missing separator or a non-numeric prefix throws, the exception is swallowed, and such
		// pairs compare as equal.
		return 0;
	}
}
