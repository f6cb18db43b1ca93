package com.velronia.mail.filter;

import mime.parts.model.MailPartInfo;

public class ProcessingContext 
{
	boolean 			enabled 		= false;
	MailPartInfo		config;
	AttachmentFile		attachment		= null;
	String				label;
	
	 
	String				errorText	=	null;
}
