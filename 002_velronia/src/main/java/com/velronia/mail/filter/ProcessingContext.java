/*
 * Package-private fields grouping an enabled flag, config, attachment, label and error text.
 */
package com.velronia.mail.filter;

import mime.parser.core.MailPartInfo;


public class ProcessingContext 
{
	boolean 			enabled 		= false;
	MailPartInfo		config;
	AttachmentFile		attachment		= null;
	String				label;
	
	 
	String				errorText	=	null;
}
