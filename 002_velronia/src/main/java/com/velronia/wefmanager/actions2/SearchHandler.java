/*
 * Shows the last lines of one log file, filtered by a request parameter, as a list in a request
 * attribute before forwarding.
 */
package com.velronia.wefmanager.actions2;

import java.util.ArrayList;

import com.velronia.util.FileTailReader;
import com.velronia.util.FileUtils2;
import unnamed.StringDecoder;

public class SearchHandler extends BasePage {

	@Override
	public boolean checkAccess() {
		super.checkAccess();

		setMessage( StringDecoder.decode( "" ) );

		String[][] selectData = new String[][]{
			{ "", StringDecoder.decode( "" ) },
			{ StringDecoder.decode( "" ), StringDecoder.decode( "" ) },
		};

		setTableData( selectData );

		String filter = request.getParameter( StringDecoder.decode( "" ) );
		int linesToRead = 100;

		// The line count defaults to 100 and is replaced only when the parameter is numeric. The
		// result list starts with a capacity of 200 but can grow.
		if( FileUtils2.isNumeric( request.getParameter( StringDecoder.decode( "" ) ) ) ){
			linesToRead = Integer.parseInt( request.getParameter( StringDecoder.decode( "" ) ) );
		}

		FileTailReader ftr = new FileTailReader( StringDecoder.decode( "" ) );
		ArrayList<String> result = new ArrayList<String>( 200 );
		ftr.readLastLines( linesToRead, filter, true, result );
		request.setAttribute( StringDecoder.decode( "" ), result );

		forwardOrRedirect( StringDecoder.decode( "" ) );

		return( true );
	}
}
