package com.velronia.wefmanager.dao;

import java.sql.Timestamp;

/**
 * The values of one row of the scan/transfer log table, shared by the record that reads and
 * writes the row ({@link DataRecord}) and the views built from it.
 */
public class ScanRecord {

	protected Integer statusCode;
	protected Integer ownerKey;
	protected Integer sizeBytes;
	protected Timestamp scanDate;
	protected String scanResult;
	protected String description;
	protected String scannerName;
	protected String submitter;
	protected String sourceHost;
	protected String auditUser;
	protected String checksum;
	protected String threatName;
	protected String errorMessage;
	protected String fileName;
	protected Integer severity;
	protected String reportPath;
	protected String vendorLabel;
	protected String quarantinePath;
	protected String fileHash;
	protected Integer threatCount;
	protected String notes;

	protected boolean dirty;

	/** @return true when a value changed since the row was read or written */
	public boolean isDirty() { return dirty; }

	public Integer getStatusCode() { return statusCode; }
	public Integer getSizeBytes() { return sizeBytes; }
	public Timestamp getScanDate() { return scanDate; }
	public String getScanResult() { return scanResult; }
	public String getDescription() { return description; }
	public String getScannerName() { return scannerName; }
	public String getSubmitter() { return submitter; }
	public String getSourceHost() { return sourceHost; }
	public String getAuditUser() { return auditUser; }
	public String getChecksum() { return checksum; }
	public String getThreatName() { return threatName; }
	public String getErrorMessage() { return errorMessage; }
	public String getFileName() { return fileName; }
	public Integer getSeverity() { return severity; }
	public String getReportPath() { return reportPath; }
	public String getVendorLabel() { return vendorLabel; }
	public String getQuarantinePath() { return quarantinePath; }
	public String getFileHash() { return fileHash; }
	public Integer getThreatCount() { return threatCount; }
	public String getNotes() { return notes; }
}
