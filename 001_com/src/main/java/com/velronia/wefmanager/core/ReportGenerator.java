package com.velronia.wefmanager.core;

import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils;
import com.velronia.core.log.Logger2;
import com.velronia.wefmanager.event.EventListener;
import com.velronia.wefmanager.event.ListenerRegistry;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.support.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/*
 * Registers itself as a listener with the ListenerRegistry. 
 * On file events it fills a report template and emails the report
 * to the configured admin addresses.
 * Report will only be issued if there's some email address configured for sending event 
 * notifications.
 */
public class ReportGenerator implements EventListener
{
	private static ReportGenerator instance = null;
	
	public static ReportGenerator getInstance ()
	{
		if(instance == null)
		{
			instance = new ReportGenerator ();
		}
		return instance;
	}
	
	private ReportGenerator ()
	{
		// Add itself as an event listener.
		ListenerRegistry.getInstance().addListener(this);
	}
	
	private String loadOrCreateReport(HttpServletRequest request, List<File> files, 
			String label, boolean showMountingPoint)
	{
		File file;
		if(showMountingPoint)
		{
			file = new File(ServerSettings.getInstance().getConfigFilePath(), 
					StringDecoder.decode(""));
			
		}
		else
		{
			file = new File(ServerSettings.getInstance().getConfigFilePath(), 
					StringDecoder.decode(""));
		}
		SessionManager.getInstance().backupFile(file, StringDecoder.decode(""));
		if(file.exists())
		{
			try{return FileUtils.readFile(file, "");}
			catch(IOException e) 
			{
				Logger2.log(40000, this, StringDecoder.decode("")
							+ file.getAbsolutePath() + StringDecoder.decode("") 
							+ e.getMessage());
			}
		}
		
		// No stored template yet, so build the default one and store it
		StringBuffer report = new StringBuffer();
		
			report.append(StringDecoder.decode(""))
		         .append(showMountingPoint ? StringDecoder.decode("") : StringDecoder.decode("")) 
		         .append(StringDecoder.decode(""))
		         .append(StringDecoder.decode(""))
		         .append(StringDecoder.decode("")) 
		         .append(StringDecoder.decode("")) 
		         .append(StringDecoder.decode("")) 
		         .append(StringDecoder.decode("")) 
		         .append(StringDecoder.decode("")) 
		         .append(StringDecoder.decode("")) 
		         .append(StringDecoder.decode(""))
		         ;	
		
		FileUtils.writeEncoded(file, report.toString(), "");
		return report.toString();
	}
	
	private void generateReport (HttpServletRequest request, List<File> files,
			String label, boolean showMountingPoint, String customContext)
	{
		String adminEmails = Settings.getInstance().getString(StringDecoder.decode("")); 
		
		if(adminEmails == null || adminEmails.trim().length() == 0)
		{
			return;
		}
		
		String key = Settings.getInstance().getValue(StringDecoder.decode(""), 
				StringDecoder.decode("")); 
		key = FileUtils.replaceValue(key, StringDecoder.decode(""), 
				showMountingPoint ? StringDecoder.decode("") : StringDecoder.decode(""), true); 
		key = FileUtils.replaceValue(key, StringDecoder.decode(""), label, true); 
		key = FileUtils.replaceValue(key, StringDecoder.decode(""), 
				ClientAddressResolver.getClientAddress(request), 
				true);
		
		String fullPath = ""; 
		StringBuffer sb = new StringBuffer ();
		
		long fileSize = 0; 
		for(int i=0; i<files.size(); i++)
		{
			if(sb.length() == 0)
			{
				sb.append(files.get(i).getName());
			}
			else
			{
				sb.append(StringDecoder.decode("")).append(files.get(i).getName()); 
			}
			fullPath = files.get(i).getParentFile().getAbsolutePath();
			fileSize += files.get(i).length();
		}	
		String report = loadOrCreateReport (request, files, label, showMountingPoint);
		String userFullName = ""; 
		String userName = ""; 
		Hashtable<String,String> prop = new Hashtable<String,String> ();
		
		String tag;
		
		if((tag = (String)request.getSession().getAttribute("")) != null)
		{
			SessionManager.SessionRecord desc = SessionManager.getInstance().findActiveSession(tag);
			if(desc != null)
			{
				if(desc.getPrefix().equals(""))
				{
					label = StringDecoder.decode(""); 
				}
				else
				{
					label = StringDecoder.decode("") + desc.getPrefix(); 
				}
				
				userFullName = desc.getOwnerName();
				userName = desc.getLabel();
			}
		}
		
		String clobber = ""; 
		String clobberUser = null;
		if ((clobberUser = (String)request.getSession().getAttribute("")) != null
					&& !clobberUser.equalsIgnoreCase(userName))
		{
			if(userName.isEmpty() || userName.equalsIgnoreCase(StringDecoder.decode("")))
			{
				userName = clobberUser;
			}
			else
			{
				userName = clobberUser + StringDecoder.decode("") + userName; 
			}
		}
		
		if((tag = (String)request.getSession().getAttribute("")) != null)
		{
			userFullName = tag;
		}
		if((tag = (String)request.getSession().getAttribute("")) != null)
		{
			clobber = tag;
		}
		
		if(label == null || label.trim().length() == 0)
		{
			prop.put("", ""); 
		}
		else if(label.equalsIgnoreCase(""))
		{
			prop.put("", StringDecoder.decode("")); 
		}
		else  
		{
			prop.put("", label); 
		}
		
		prop.put("", sb.toString());
		
		if(System.getProperty("", "")
				.equals(StringDecoder.decode("")))
		{
			
			String xForwardedValue = null; 
			
			if((xForwardedValue = request.getHeader(StringDecoder.decode(""))) == null 
					|| xForwardedValue.length() == 0)
			{
				xForwardedValue = ClientAddressResolver.getClientAddress(request);
			}
			else
			{
				xForwardedValue = FileUtils.normalizeHeader(xForwardedValue, true);
			}
			prop.put(StringDecoder.decode(""), userFullName);
			prop.put(StringDecoder.decode(""), userName);
			prop.put(StringDecoder.decode(""), clobber);
			prop.put(StringDecoder.decode(""), xForwardedValue);
		}
		else
		{
			prop.put(StringDecoder.decode(""), userFullName);
			prop.put(StringDecoder.decode(""), userName);
			prop.put(StringDecoder.decode(""), clobber);
			prop.put(StringDecoder.decode(""),  ClientAddressResolver.getClientAddress(request));
		}
		prop.put("", fullPath);
		prop.put(StringDecoder.decode(""), FileUtils.formatSize(fileSize));
		// Fill in with actual values
		
		report = FileUtils.fillTemplate(report, prop);
		if (customContext != null && customContext.trim().length() > 0)
		{
			report += StringDecoder.decode("") + customContext;
		}
		EmailSender es = new EmailSender ();
		if(es.sendAdminEmail(adminEmails, key, report) == 3)
		{
			Logger2.log(40000, this, StringDecoder.decode(""));
		}
	}
	
	@Override
	public void onEvent(HttpServletRequest request, List<File> files, int eventType,
			String tag, int fileCount, Object data, String customContext) 
	{
		// Reports require license level 3 or higher
		if(LicenseState.getInstance().getLevel() < 3)
		{
			return;
		}
		
		if(eventType == 1)
		{
			generateReport(request, files, tag, true, customContext);
		}
		else if(eventType == 2)
		{
			generateReport(request, files, tag, false, customContext);
		}
	}
}
