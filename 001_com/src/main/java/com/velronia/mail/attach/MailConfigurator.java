package com.velronia.mail.attach;

import com.velronia.core.log.Logger2;

import java.util.Properties;

/**
 * Configures mail session properties.
 */
public class MailConfigurator {

	public MailConfigurator() {
		super();
		Logger2.log( 20000, this, unnamed.L.m("") );

	}

	/**
	 * Leaves the given properties unchanged.
	 * @param p Properties container
	 */
	public void configure( Properties p ) {
	}

}
