/*
 * Logs JavaMail transport and connection events to PerfLog under the SMTP_TRANSPORT tag. Each
 * delivery callback goes through logTransportEvent, which logs the invalid, sent and unsent
 * address lists together with the message subject. Each connection callback goes through
 * logConnectionEvent, which logs a fixed message chosen by event type.
 */
package com.velronia.mail.filter;

import static unnamed.StringCodec.decode;

import javax.mail.Address;
import javax.mail.event.ConnectionEvent;
import javax.mail.event.ConnectionListener;
import javax.mail.event.TransportEvent;
import javax.mail.event.TransportListener;

import com.velronia.perflog.PerfLog;

public class SmtpEventListener implements TransportListener, ConnectionListener
{
	/**
	 * Joins the addresses with a separator between them, with none before the first, and logs one
	 * line. A null array logs nothing and returns false, while an empty array logs an empty list.
	 */
	private boolean logAddressList( Address addresses[], String comments, String subject ) {
		if ( addresses != null ) {
			StringBuffer buffer = new StringBuffer();
			for ( int i = 0; i < addresses.length; i++ ) {
				if ( i == 0 ) {
					buffer.append( addresses[i].toString() );
				} else {
					buffer.append( decode( "" ) ).append( addresses[i].toString() );
				}
			}
			PerfLog.logAt( 10000, "SMTP_TRANSPORT", comments + decode( "" ) + buffer.toString() + decode( "" ) + subject + decode( "" ) );
			return true;
		} else
			return false;
	}

	@Override
	public void messageDelivered( TransportEvent event ) {
		logTransportEvent( event );
	}

	@Override
	public void messageNotDelivered( TransportEvent event ) {
		logTransportEvent( event );
	}

	@Override
	public void opened( ConnectionEvent event ) {
		logConnectionEvent( event );
	}

	private void logTransportEvent( TransportEvent event ) {
		String subject;
		// Reading the subject can fail, for example on a messaging error. The error message then
		// takes the subject's place, and the address lists are still logged.
		try {
			subject = event.getMessage().getSubject();
		} catch ( Throwable th ) {
			subject = decode( "" ) + th.getMessage();
		}
		// logAddressList skips a null address list, so that category adds no line.
		logAddressList( event.getInvalidAddresses(), decode( "" ), subject );
		logAddressList( event.getValidSentAddresses(), decode( "" ), subject );
		logAddressList( event.getValidUnsentAddresses(), decode( "" ), subject );
	}

	public void logEvent( String msg, String threadIdentifier ) {
		PerfLog.logAt( 10000, "SMTP_TRANSPORT", decode( "" ) + msg + decode( "" ) );
	}

	@Override
	public void closed( ConnectionEvent event ) {
		logConnectionEvent( event );
	}

	@Override
	public void disconnected( ConnectionEvent event ) {
		logConnectionEvent( event );
	}

	@Override
	public void messagePartiallyDelivered( TransportEvent event ) {
		logTransportEvent( event );
	}

	/**
	 * Any event type other than these three logs nothing.
	 */
	private void logConnectionEvent( ConnectionEvent event ) {
		if ( event.getType() == ConnectionEvent.CLOSED ) {
			PerfLog.logAt( 10000, "SMTP_TRANSPORT", decode( "" ) );
		} else if ( event.getType() == ConnectionEvent.DISCONNECTED ) {
			PerfLog.logAt( 10000, "SMTP_TRANSPORT", decode( "" ) );
		} else if ( event.getType() == ConnectionEvent.OPENED ) {
			PerfLog.logAt( 10000, "SMTP_TRANSPORT", decode( "" ) );
		}
	}
}
