/*
 * Turns each audit event into one delimited text line and hands it to a sink chosen by the
 * subclass. onEvent reads the event's derived fields, maps the operation to a short code through
 * operationCode, and passes free-text fields through escapeField so they cannot hold the
 * separator. The joined line then goes to getSink. The separator and its replacement are read from
 * system properties once, when the class is initialised, so later changes to those properties have
 * no effect here.
 */
package com.velronia.audit;

import com.velronia.core.log.TextSink;

public abstract class AbstractAuditWriter implements AuditListener {
	/**
	 * Only the first character of the resolved property value is used as the separator.
	 */
	public final static char FIELD_SEPARATOR = System.getProperty(unnamed.L.m(""), unnamed.L.m("")).charAt(0);
	/**
	 * Put in place of every separator found inside a field value, so each line keeps the same
	 * number of fields.
	 */
	public final static char SEPARATOR_REPLACEMENT = System.getProperty(unnamed.L.m(""), unnamed.L.m("")).charAt(0);

	public abstract String getItemType();
	public static final String CREATE_FOLDER_CODE = "";
	public static final String DELETE_CODE = "DELE";
	public static final String LOGIN_CODE = "";
	public static final String RENAME_CODE = "RNME";
	public static final String WRITE_CODE = "WRTE";
	public static final String SHARE_CODE = "";

	public static final String PASTE_CODE = "PSTE";
	public final static  String COPY_CODE = "COPY";
	public final static String LOGOUT_CODE = "";
	public final static String READ_CODE = "READ";
	public final static String UNKNOWN_CODE = "UNKN";
	public final static String PBUP_CODE="PBUP";

	/**
	 * Compares by identity against each FileOperation constant in turn, so a null or unlisted
	 * operation falls through to UNKNOWN_CODE; for example RENAME yields RNME.
	 */
	public static String operationCode(FileOperation operation) {
		String op = UNKNOWN_CODE;
		if (operation==FileOperation.COPY) {
			op = AbstractAuditWriter.COPY_CODE;			
		} else if (operation==FileOperation.DELETE) {
			op = AbstractAuditWriter.DELETE_CODE;
		} else if (operation==FileOperation.PASTE) {
			op = AbstractAuditWriter.PASTE_CODE;
		} else if (operation==FileOperation.READ) {
			op = AbstractAuditWriter.READ_CODE;
		} else if (operation==FileOperation.RENAME) {
			op = AbstractAuditWriter.RENAME_CODE;
		} else if (operation==FileOperation.WRITE) {
			op = AbstractAuditWriter.WRITE_CODE;
		} else if (operation==FileOperation.CREATE_FOLDER) {
			op = AbstractAuditWriter.CREATE_FOLDER_CODE;
		} else if (operation==FileOperation.LOGIN) {
			op = AbstractAuditWriter.LOGIN_CODE;
		} else if (operation==FileOperation.LOGOUT) {
			op = AbstractAuditWriter.LOGOUT_CODE;
		} else if (operation==FileOperation.PUBLIC_UPLOAD) {
			op = AbstractAuditWriter.PBUP_CODE;
		} else if (operation==FileOperation.SHARE) {
			op = AbstractAuditWriter.SHARE_CODE;
		}
		return op;
	}	

	/**
	 * Null becomes a dash so no field slot is left blank, and a string without the separator comes
	 * back unchanged without a replace call. With a separator of ',' and a replacement of ';',
	 * "a,b" becomes "a;b".
	 */
	protected String escapeField(String f) {		
		if (f == null) {
			return "-";
		} else if (f.indexOf(AbstractAuditWriter.FIELD_SEPARATOR) == -1) {
			return f;
		} else {
			return f.replace(AbstractAuditWriter.FIELD_SEPARATOR, AbstractAuditWriter.SEPARATOR_REPLACEMENT);
		}
	}

	/**
	 * Writes thirteen fields in a fixed order: version, time, item type, user context, operation
	 * code, product, target, user name, the four path fields, then client host, which has no
	 * trailing separator.
	 */
	@Override
	public void onEvent(AuditEvent event) {
		String sourceDirectory = event.getSourceDirectory();
		String sourceName      = event.getSourceName();
		String itemType        = event.getItemType();
		String destDirectory = event.getTargetDirectory();
		String destName      = event.getTargetName();
		
		StringBuilder msg = new StringBuilder();
		msg.append(event.formatVersion).append(FIELD_SEPARATOR); 
		// The timestamp is the moment this line is built, in milliseconds since the epoch.
		msg.append(System.currentTimeMillis()).append(FIELD_SEPARATOR); 
		// Not escaped; getItemType returns only a number or a dash.
		msg.append(itemType).append(FIELD_SEPARATOR); 
		msg.append(escapeField(event.userContext)).append(FIELD_SEPARATOR); 
		msg.append(operationCode(event.operation)).append(FIELD_SEPARATOR);
		msg.append(escapeField(event.product)).append(FIELD_SEPARATOR); 
		msg.append(escapeField(event.target)).append(FIELD_SEPARATOR); 
		msg.append(escapeField(event.userName)).append(FIELD_SEPARATOR);
		
		// next 4 are Destination Directory, Item Name, Source Directory, Source Name
		msg.append(escapeField(destDirectory)).append(FIELD_SEPARATOR);
		msg.append(escapeField(destName)).append(FIELD_SEPARATOR);
		msg.append(escapeField(sourceDirectory)).append(FIELD_SEPARATOR);
		msg.append(escapeField(sourceName)).append(FIELD_SEPARATOR);
		
		msg.append(escapeField(event.clientHost));
		// Each event leads to exactly one write on the sink.
		this.getSink().write(msg.toString());
	}

	/**
	 * Called once per event, so it may hand back the same sink every time.
	 */
	protected abstract TextSink getSink();
}
