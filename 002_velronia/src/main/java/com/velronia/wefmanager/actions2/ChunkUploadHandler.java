package com.velronia.wefmanager.actions2;

import com.velronia.util.ByteEncoder;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.fileops.FileInspector;
import com.velronia.fileops.FileOperations;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.UserManager;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.mail.AttachmentProcessor;
import com.velronia.wefmanager.core.FileCache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

public class ChunkUploadHandler extends BaseHandler {

	private static final String MSG_NOT_ENTERPRISE = "100-You must be use the Enterprise Edition of ShareDesk";
	private static final String MSG_INCOMPLETE_REQUEST = "103-Incomplete request.";
	private static final String MSG_NOT_AUTHORIZED = "101-Not authrorized";
	private static final String MSG_SERVER_ERROR = "102-Server side error";
	private static final String EMPTY = "";
	private static final String SEPARATOR = "\r\n__SEPARATOR__\r\n";

	/**	Processes the request sent by the client. Takes the uploaded chunk and stores it in the
	 * temporary store. Once the last chunk has been received, all chunks are merged */
	private void receiveChunks() {

		// Main parameters
		String uid = request.getParameter("uid");
		String reqId = request.getParameter(StringDecoder.decode(""));
		String buffer = request.getParameter(StringDecoder.decode(""));
		String filename = request.getParameter(StringDecoder.decode(""));

		// Additional parameters
		String username = request.getParameter("");
		int chunkcounttotal = 0;
		int chunkcount = 0;
		int len = 0;
		int glen = 0;
		String str = null;

		if (!LicenseState.getInstance().isAtLeastEnterprise()){
			writeText(MSG_NOT_ENTERPRISE);
			return;
		}
		
		// Verify if this is the right user
		if (UserManager.getInstance().getUserLevel(uid, username, request) != 1){
			writeText(MSG_NOT_AUTHORIZED);
			return ;
		}

		// Grab the other parameters
		str = request.getParameter(StringDecoder.decode(""));
		chunkcounttotal = Integer.parseInt(str == null ? "" : str);

		str = request.getParameter(StringDecoder.decode(""));
		chunkcount = Integer.parseInt(str == null ? "" : str);

		str = request.getParameter(StringDecoder.decode(""));
		len = Integer.parseInt(str == null ? "" : str);

		str = request.getParameter(StringDecoder.decode(""));
		glen = Integer.parseInt(str == null ? "" : str);
		
		// Without a filename the request cannot be processed
		if (filename == null) {
			writeText(StringDecoder.decode(""));
			return;
		}

		// If the request id is not available, it is probably the first chunk received.
		// In this case create the request ID based on the system time
		if (reqId == null)
			reqId = String.format("%s%s%s", System.currentTimeMillis(), "",
						FileUtils2.randomNumber(10));

		// Create a key used to store this chunk
		String tes = String.format("%s%s%s", reqId, "", chunkcount);

		// The chunk arrives encoded; convert it to a byte array
		byte[] decoded_bytes = ByteEncoder.decode(buffer.toCharArray());

		// Store the chunk in the temporary store
		FileCache hash = FileCache.getInstance();
		hash.appendBytes(tes, glen, len, decoded_bytes, filename);

		if (glen == len && chunkcounttotal == chunkcount) {	// All received

			// All the chunks have been received. Get the client's IP address and merge them
			String a_clientip = ClientAddressResolver.getClientAddress(request);
			mergeChunks(reqId, chunkcounttotal, a_clientip);
			
		}else{
			// Chunks are still missing; wait for the remaining ones
			writeText(StringDecoder.decode(""));
		}
	}
	
	/**	Copies the stored chunks into a temporary directory, archives them and responds
	 * with the subject and body built for the archive
	 * @param reqId Request Id of the file
	 * @param chunkcounttotal Total number of chunks
	 * @param a_clientip Client's IP
	 */
	private void mergeChunks(String reqId, int chunkcounttotal, String a_clientip) {

		long retentiondeadline = AttachmentProcessor.getInstance().getRetentionDeadline();      // For temp file directory

		// List of all the files included
		List<File> fileList = new ArrayList<File>(); // Files included

		// Used to maintain the original names of the file
		List<String> originalNameList = new ArrayList<String>();

		File tempfiledir = AttachmentProcessor.getInstance().createTempDirectory(retentiondeadline);
		
		// .......................................................
		// Merge all the chunks
		// .......................................................
		for (int i=1; i <= chunkcounttotal; i++) {

			String tes = String.format("%s%s%s", reqId, "", i);
			
			// Read the file 
			FileCache hash = FileCache.getInstance();
			String origname = hash.getTag(tes);
			File originalchunkfile = new File(tempfiledir, origname);
			File tempchunkfile = hash.getFile(tes);

			// The file must stay inside the temporary directory
			if (!isInsideDirectory(tempfiledir, originalchunkfile)) {
				PerfLog.logAt(40000, this, String.format("%s%s", "Invalid file name: ", origname));
				continue;
			}

			// Copy into the temporary directory
			FileOperations inspector = FileInspector.selectImplementation();
			if (!inspector.copyFile(tempchunkfile, originalchunkfile)) {
				
				// Failed to copy the file; proceed with next chunk
				PerfLog.logAt(40000, this, String.format("%s%s%s%s",
						StringDecoder.decode(""), tempchunkfile, StringDecoder.decode(""), originalchunkfile));
				continue;
			}
			
			// File copied; add it to the list of files to be processed
			fileList.add(originalchunkfile);
			originalNameList.add(originalchunkfile.getName());

		} // for (int i=1; i <= chunkcounttotal; i++)

		// ...........................................................
		// Archive
		// ...........................................................
		final String archivefilename = AttachmentProcessor.getInstance().archiveFiles(fileList, retentiondeadline, a_clientip);

		// ...........................................................
		// Create Subject and Body of the email
		// ...........................................................
		String[] subjectandbody = AttachmentProcessor.getInstance().buildSubjectAndBody(archivefilename, retentiondeadline, originalNameList);

		// ...........................................................
		// Remove
		// ...........................................................
		for (int i=1; i <= chunkcounttotal; i++) {
			// Clean up the temp store
			String tes = String.format("%s%s%s", reqId, "", i); // Temp File Store
			FileCache.getInstance().remove(tes);
		}
	
		// .......................................................
		// Respond with subject and body
		// .......................................................
		writeText(subjectandbody[0] + SEPARATOR + subjectandbody[1]);
	}

	/** Checks if the user id and password are correct and responds with an empty text
	 * or with an error message */
	private void checkAuthorization() {
		
		String uid = request.getParameter("uid");
		String username = request.getParameter("");

		if (!LicenseState.getInstance().isAtLeastEnterprise()){
			writeText(MSG_NOT_ENTERPRISE);
			return;
		}
		
		// Verify if this is the right user
		if (UserManager.getInstance().getUserLevel(uid, username, request) != 1){
			writeText(MSG_NOT_AUTHORIZED);
			return ;
		}
		
		writeText(EMPTY);
		return ;
	}
	
	/** Receives a file sent in a single request and, once it is complete, responds with its content */
	public void receiveSingleUpload() {

        // Main parameters
        String uid = request.getParameter("uid");
        String username = request.getParameter("");
        String buffer = request.getParameter(StringDecoder.decode("")); // Buffer
        String reqId = request.getParameter(StringDecoder.decode(""));

        int len = Integer.parseInt(request.getParameter(StringDecoder.decode("")) == null ? ""
                : request.getParameter(StringDecoder.decode("")));
        int glen = Integer.parseInt(request.getParameter(StringDecoder.decode("")) == null ? ""
                : request.getParameter(StringDecoder.decode("")));

        // If the request id is not available, it is probably the first chunk received.
        // In this case create the request ID based on the system time
        if (reqId == null) {
            reqId = String.format("%s%s%s", System.currentTimeMillis(), "",
                        FileUtils2.randomNumber(10));
        }
        
        if (UserManager.getInstance().getUserLevel(uid, username, request) != 1){
            writeText(MSG_NOT_AUTHORIZED);
            return ;
        }
        FileCache hash = FileCache.getInstance();
        File originalchunkfile = hash.appendBytes(reqId, glen, len, buffer.getBytes(), null);

		// Check if this is the last call. if so, process the file content
		if (len == glen){
		    try {
		        sendFileContent(uid, username, originalchunkfile);
		    } catch (IOException e) {
		        PerfLog.logAt(40000, this, String.format("%s%s", StringDecoder.decode(""),
		                e.getMessage()));
		    }

		    hash.remove(reqId);
		    return;
		}

	    writeText(StringDecoder.decode(""));
		
	}


	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void writeText(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		response.setContentLength(bytes.length);
		response.setContentType("text/plain");
		response.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
		try 
		{
			ServletOutputStream out = response.getOutputStream();
			out.write(bytes);
			out.flush();
		} catch (IOException e) {

			PerfLog.logAt(40000, this, String.format("%s%s",
					StringDecoder.decode(""), e.getMessage()));
		}
	}

	@Override
	public boolean checkAccess() {

		String cmd = request.getParameter(StringDecoder.decode(""));
		
		if (cmd != null && cmd.equalsIgnoreCase(StringDecoder.decode(""))){

			receiveChunks();
			
		}else if (cmd != null && cmd.equalsIgnoreCase(StringDecoder.decode(""))){
			
			checkAuthorization();
			
		}else{
			receiveSingleUpload();
		}
		
		return true;
	}


	private void sendFileContent(String uid, String username, File originalchunkfile) throws IOException {
	    final String errorPrefix = StringDecoder.decode("");
	    final String sizePrefix = StringDecoder.decode("");

	    String errorstr = null;
		String retmsg = "";

		int status = 0;
		if(!LicenseState.getInstance().isAtLeastEnterprise()){
			
			errorstr = errorPrefix + MSG_NOT_ENTERPRISE;
			
		// Verify if this is the right user
		}else if (UserManager.getInstance().getUserLevel(uid, username, request) != 1){
			
			errorstr = errorPrefix + MSG_NOT_AUTHORIZED;
			
		// Process the file
		}else{

			long fz = originalchunkfile.length();
			if (fz < AttachmentProcessor.getInstance().getMaxSize()) {
				
				String content = FileUtils2.readFileText(originalchunkfile);
				retmsg = sizePrefix + fz + "" + fz + "\r\n" + content;
				status = 1;
				
			}else {
				
				String clientip = ClientAddressResolver.getClientAddress(request);
				AttachmentProcessor.ArchiveResult result = AttachmentProcessor.getInstance().process(clientip, originalchunkfile);
				
				if (result.extracted) {
					try {
		    			retmsg = FileUtils2.readFileText(result.archive);
		    			long uplsiz = retmsg.length();
		    			retmsg = sizePrefix + fz + "" + uplsiz + "\r\n" + retmsg;
		    			
		    			result.archive.delete();
		    			status = 1;

					} catch (IOException e) {
						PerfLog.logAt(40000, this, String.format("%s%s", StringDecoder.decode(""), e.getMessage()));
						errorstr = errorPrefix + MSG_SERVER_ERROR;
					}
				}
			}
		}
		
		if (status == 0){
			retmsg = errorstr + "\r\n" + retmsg;
		}

		PerfLog.logAt(20000, this, StringDecoder.decode("") + retmsg.length());

		writeText(retmsg);
	}
}
