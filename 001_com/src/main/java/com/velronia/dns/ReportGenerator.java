/*
 * Reads two settings through FileUtils2.getSetting, one naming the input list and one the output
 * file, then asks an SmtpClient for exchanger replies for each entry. Each reply becomes one line
 * joining the entry, its preference and its host, which is written to the report and echoed to
 * standard output.
 */
package com.velronia.dns;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import unnamed.AddressUtil;

/**
 * Looks up the mail exchangers of each domain entry read from a list file and writes one line per result
 * to a report file.
 */
public class ReportGenerator {
	public static void main (String [] args)
	{
		final String CONFIG = FileUtils2.getSetting(AddressUtil.decode(""), AddressUtil.decode(""));
		final String OUTPUT = FileUtils2.getSetting(AddressUtil.decode(""), AddressUtil.decode(""));
	
		SmtpClient client = new SmtpClient(null);
		List <String> list = new ArrayList <String> (10);
		final File FILE = new File (CONFIG);

		PrintWriter pw = null;

		// If the report file cannot be opened, the program stops before reading the list, and the
		// autoflush flag sends each println to the file at once.
		try {
			pw = new PrintWriter (new FileWriter (OUTPUT), true);
		} catch (IOException e1) {
			e1.printStackTrace ();
			return;
		}
		
		FileUtils2.readLines(list, FILE);
		// An empty list only prints a notice, after which the loop does nothing and the empty
		// report is still closed.
		if (list.size () == 0)
			System.out.println (AddressUtil.decode(""));
		for (String domain : list)
        {
			// Entries that lack the decoded marker text are skipped without a query.
			if (domain.indexOf (AddressUtil.decode("")) == -1)
				continue;
            try {
                List<SmtpClient.ServerReply> records = client.queryMxHosts("", domain);
        		for (int j = 0; j < records.size(); ++j)
        		{
        			SmtpClient.ServerReply m = records.get(j);
        			StringBuilder sb = new StringBuilder ();
        			sb.append (domain).append (AddressUtil.decode("")).append (m.preference);
        			sb.append (AddressUtil.decode("")).append (m.host).append ("");
        			pw.println (sb.toString ());
        			System.out.println (sb.toString ());
        		}

            } catch (Exception e) {
                // A failure for one entry is logged with its message and the loop moves on, so one
                // bad domain does not stop the report.
                System.out.println (AddressUtil.decode("") + domain + AddressUtil.decode("") + e.getMessage ());
                continue;
            }
        }
				
		pw.flush ();
		pw.close ();
		
	}
}
