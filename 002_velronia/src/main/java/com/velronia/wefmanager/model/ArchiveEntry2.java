/*
 * Wraps a scan record copied from a DataRecord into a sortable entry with display helpers: a
 * formatted scan date, a status text chosen by the audit user's prefix, and a type label chosen by
 * scanner name. The constructor copies each field once, and the helpers only read those fields, so
 * their results follow whatever the DataRecord held at construction.
 */
package com.velronia.wefmanager.model;

import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.dao.DataRecord;
import com.velronia.wefmanager.dao.ScanRecord;

import unnamed.StringDecoder;

public class ArchiveEntry2 extends ScanRecord  implements Comparable <ArchiveEntry2> {
	
	public String getFormattedDate() {
		// A null scanDate yields a fixed decoded text instead of calling formatDate; otherwise the
		// date's millisecond time is passed to FileUtils2.formatDate.
		return scanDate == null ? StringDecoder.decode("") : FileUtils2.formatDate(scanDate.getTime());
	}
	
	public String describeStatus() {
		// A null audit user returns an empty string, so none of the prefix tests below is ever run
		// on null.
		if (auditUser == null) {
			return "";
		}
		
		// Prefixes are tested in order and the first match decides the text; a later branch is
		// reached only when every earlier prefix test fails.
		if (auditUser.startsWith("") || auditUser.startsWith("")) {
			return StringDecoder.decode("");

		}
		if (auditUser.startsWith("")) {
			String s = null;
			// scannerName is read without a null check here, so this branch needs a non-null
			// scannerName.
			if (scannerName.equals("")) {
				s = StringDecoder.decode("");
			} else {
				s = StringDecoder.decode("");
			}
			// A null notes value, or one equal to the decoded text, is replaced by a fixed suffix;
			// any other notes text is appended as is.
			if (notes == null || notes.equals(StringDecoder.decode("")) ) {
				return s + StringDecoder.decode("");
			}
			return s + notes;
		} else if (auditUser.startsWith("")) {
			String s = StringDecoder.decode("");
			// indexOf greater than zero requires the marker to start after the first character, so
			// a match at position 0 does not count.
			if (auditUser.toLowerCase().indexOf(StringDecoder.decode("")) > 0) {
				return s + StringDecoder.decode("");
			}
			if (auditUser.toLowerCase().indexOf(StringDecoder.decode("")) > 0) {
				return s + StringDecoder.decode("");
			}
			return s; 
		} else if (auditUser.startsWith("")) {
			return StringDecoder.decode("");
		} else {
			return StringDecoder.decode("");
		}
	}
	
	/**
	 * Copies every field from the data record one by one; the record must not be null.
	 */
	public ArchiveEntry2(DataRecord data) {
		scanDate = data.getScanDate();
		notes = data.getNotes(); 
		vendorLabel = data.getVendorLabel(); 
		fileHash = data.getFileHash();
		reportPath = data.getReportPath();
		quarantinePath = data.getQuarantinePath();
		threatCount =data.getThreatCount();  
		scannerName = data.getScannerName();
		scanResult = data.getScanResult();
		statusCode = data.getStatusCode();
		sourceHost = data.getSourceHost();
		auditUser = data.getAuditUser();
		threatName = data.getThreatName();
		fileName = data.getFileName();
		checksum = data.getChecksum();
		errorMessage = data.getErrorMessage();
		severity = data.getSeverity();
		description = data.getDescription();
		submitter = data.getSubmitter();
		sizeBytes = data.getSizeBytes();
	}

	@Override
	public int compareTo(ArchiveEntry2 other) {
		// If either date is null the two entries compare as equal, whatever the other entry's
		// date.
		if (scanDate == null || other.scanDate == null) {
			return 0;
		}
		return scanDate.compareTo(other.scanDate);
	}
	
	public String getTypeLabel() {
		// A null scanner name gets its own label; otherwise names are matched exactly from top to
		// bottom, and a fallback label is returned when none match.
		if (scannerName == null) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		if (scannerName.equals("")) {
			return StringDecoder.decode("");
		}
		return StringDecoder.decode("");
	}
	

}
