package com.velronia.dns.lookup;

import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexDumper {

	public static void main(String[] args) {
		String inputFile = FileUtils2.getSetting(StringDecoder.decode(""), StringDecoder.decode(""));
		String outputFile = FileUtils2.getSetting(StringDecoder.decode(""), StringDecoder.decode(""));

		SmtpVerifier so = new SmtpVerifier(null);

		Collection<String> col = new ArrayList<String>(10);

		File file = new File(inputFile);

		PrintWriter pw = null;
		try {
			pw = new PrintWriter(new FileWriter(outputFile), true);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		FileUtils2.readLines(col, file);
		if (col.size() == 0) {
			System.out.println(StringDecoder.decode(""));
		}
		for (String in : col) {
			if (in.indexOf(StringDecoder.decode("")) == -1) {
				continue;
			}

			try {
				List<SessionState> LIST = null;
				LIST = so.lookupAddresses("", in);

				int i = 0;
				while (i < LIST.size()) {
					SessionState messageIn = (SessionState) LIST.get(i);
					String rc = in + StringDecoder.decode("") + messageIn.address + StringDecoder.decode("") + messageIn.greeting + "";
					pw.println(rc);
					i++;
					System.out.println(rc);
				}
			} catch (Exception e) {
				System.out.println(StringDecoder.decode("") + in + StringDecoder.decode("") + e.getMessage());
			}
		}
		pw.flush();
		pw.close();
	}
}
