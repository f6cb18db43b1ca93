/*
 * Serves a plain-text file-transfer protocol. process picks one of three handlers from a request
 * parameter, and each handler checks credentials through UserManager before doing any work; the
 * chunked and check handlers also require the Pro license. Uploaded data builds up piece by piece
 * in the shared FileCache under a key. When the last piece of a plain upload arrives, the
 * assembled file is sent back Base64-encoded. When the last chunk of the last file of a chunked
 * upload arrives, the files are moved into a MessageProcessor work directory, packed, and answered
 * with two templates. Replies are written by writeResponse as UTF-8 text.
 */
package com.velronia.wefmanager.action;

import com.velronia.util.ByteEncoder;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.files.FileInfoTool;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.model.UserManager;
import com.velronia.wefmanager.archive.MessageProcessor;
import com.velronia.wefmanager.core.FileCache;
import com.velronia.wefmanager.listing.LicenseState;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

public class FileTransferServlet extends AbstractPage {
    
    /**
     * Error replies start with a three-digit code and a dash. sendFileContent adds its prefix and
     * puts the error on its own line ahead of any body.
     */
    private static final String NOT_AUTHORIZED_ERROR = "101-Not authrorized";
    private static final String ENTERPRISE_EDITION_ERROR = "100-You must be use the Enterprise Edition of SynaMan";
    private static final String SERVER_ERROR = "102-Server side error";
    private static final String EMPTY = "";
    private static final String INCOMPLETE_REQUEST_ERROR = "103-Incomplete request.";

    /**
     * Sits between the two templates in the reply from sendChunks, so the client can split the
     * body back into its two parts.
     */
    private static final String SEPARATOR = "\r\n__SEPARATOR__\r\n";

    @Override
    public boolean process() {
        String cmd=null;

        // The assignment inside the first test lets the later branches reuse cmd. A missing
        // parameter or any unrecognized value falls through to handleUpload.
        if ((cmd = request.getParameter(StringDecoder.m(""))) != null && cmd.equalsIgnoreCase(StringDecoder.m(""))) {
            handleChunkedUpload();
        } else if (cmd != null && cmd.equalsIgnoreCase(StringDecoder.m(""))) {
            handleCheck();
        } else {
            handleUpload();
        }
        
        // Returns true on every path, including after an error reply has been written.
        return true;
    }

    /**
     * Moves the uploaded parts into a work directory, packs them and answers
     * with the two templates built for the package.
     */
    private void sendChunks(String uniq, int fileCount, String receivers) {
        String zip = null;
        // The value from computeExpiry also serves as the package ID. It names the work directory
        // and is passed to both packing and template building, so all three refer to the same
        // package.
        long packID = MessageProcessor.getInstance().computeExpiry();
        List<File> list = new ArrayList<File>();
        List<String> names = new ArrayList<String>();
        File destPath = MessageProcessor.getInstance().createWorkDir(packID);
        
        // Files are numbered from 1 to fileCount, matching the keys handleChunkedUpload builds
        // from uniq followed by the file index.
        for (int i = 1; i <= fileCount; i++) {
            String name = uniq + EMPTY + i;
            // getTag supplies the destination name inside the work directory; handleChunkedUpload
            // passes the client file name to appendBytes with each chunk.
            String fname = FileCache.getInstance().getTag(name);
            File dest = new File(destPath, fname);
            File src = FileCache.getInstance().getFile(name);
            // isWithin runs before the move, so a name that resolves outside destPath is never
            // moved. Such files and failed moves are only logged and left out of the package.
            if (isWithin(destPath, dest) && FileInfoTool.createOperations().move(src, dest)) {
                list.add(dest);
                names.add(dest.getName());
            } else {
                Logger2.log(40000, this, StringDecoder.m("") + src + StringDecoder.m("") + dest);
            }
        }
        
        // Only files that were actually moved are packed and named, so the package can hold fewer
        // than fileCount files.
        zip = MessageProcessor.getInstance().packFileList(list, packID, receivers);
        
        String templates[] = MessageProcessor.getInstance().buildTemplates(zip, packID, names);
        
        
        // Remove all parts
        for (int i = 1; i <= fileCount; i++) {
            String name = uniq + EMPTY + i;
            FileCache.getInstance().remove(name);
        }
        
        writeResponse(templates[0] + SEPARATOR + templates[1]);
    }

    /**
     * Canonical paths resolve dot segments and links before the comparison. The trailing separator
     * stops a sibling directory from matching by prefix: with base /work/12, the file
     * /work/12/a.txt starts with /work/12/ and passes, but /work/12x/a.txt does not. Any
     * IOException while resolving counts as outside.
     */
    private static boolean isWithin(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException ex) {
            return false;
        }
    }


    /**
     * The checks run in order: license, then credentials, then size. A file below getMaxFileSize
     * is encoded directly, and the header gets the file length appended twice. A larger file goes
     * through processArchive, and only an extracted result is encoded; then the header carries the
     * original length and the length of the encoded text.
     */
    private void sendFileContent(String uid, String pwd, File file) throws IOException {
        String prefix=StringDecoder.m(""), header=StringDecoder.m(""), err=null, out=EMPTY;
        boolean good=false;

        if (! LicenseState.getInstance().isPro()) {
            err = prefix + ENTERPRISE_EDITION_ERROR;
        } else if (UserManager.getInstance().checkAccess(uid, pwd, request) != 1) {
            err = prefix + NOT_AUTHORIZED_ERROR;
        } else {
            
            long len = file.length();
            if (len < MessageProcessor.getInstance().getMaxFileSize()) {
                String b64Content = FileUtils2.encodeBase64(file);
                out = b64Content;
                good = true;
                header+= len + EMPTY + len + "\r\n"; 
                out = header + out;
            } else {
                var o = MessageProcessor.getInstance().processArchive(ClientAddressResolver.getClientAddress(request), file);
                if (o.extracted) {
                    try {
                        out = FileUtils2.encodeBase64(o.outputFile);
                        long len2 = out.length();
                        header+= len + EMPTY + len2 + "\r\n";
                        out = header + out;
                        // The extracted output file is deleted only after its encoding succeeded.
                        o.outputFile.delete();
                        good = true;
                    } catch (IOException ex) {
                        Logger2.log(40000, this, StringDecoder.m("") + ex.getMessage());
                        err = prefix + SERVER_ERROR;
                    }
                }
            }
        }
        
        // Every failing branch leaves good false, so the error line is placed ahead of the body
        // built so far.
        if (! good) {
            out = err + "\r\n" + out;
        }
        
        Logger2.log(20000, this, StringDecoder.m("") + out.length());
        writeResponse(out);
    }

    /**
     * Plain upload: each request carries piece inx out of len. The content is appended as the
     * request string's bytes in the platform default charset, not decoded as in
     * handleChunkedUpload. Without uniq, a key is made from the current milliseconds plus 10
     * random characters.
     */
    public void handleUpload() {
        String uid = request.getParameter("uid");
        String pwd = request.getParameter("");
        String content = request.getParameter(StringDecoder.m(""));
        String uniq = request.getParameter(StringDecoder.m(""));
        int inx = Integer.parseInt((request.getParameter(StringDecoder.m("")) == null) ? EMPTY : request.getParameter(StringDecoder.m("")));
        int len = Integer.parseInt((request.getParameter(StringDecoder.m("")) == null) ? EMPTY : request.getParameter(StringDecoder.m("")));
        
        if (UserManager.getInstance().checkAccess(uid, pwd, request) != 1) {
            writeResponse(NOT_AUTHORIZED_ERROR);
            return;
        }
        if (uniq == null) {
            uniq = System.currentTimeMillis() + EMPTY + FileUtils2.randomString(10);
        }
        File file = FileCache.getInstance().appendBytes(uniq, len, inx, content.getBytes(), null);
        
        // Completion is detected only when inx equals len, so the client's last piece must carry
        // the total as its index.
        if (inx == len) {
            try {
                sendFileContent(uid, pwd, file);
            } catch (IOException e) {
                Logger2.log(40000, this, StringDecoder.m("") + e.getMessage());
            }
            // The cache entry is removed even if building or sending the reply failed.
            FileCache.getInstance().remove(uniq);
        } else {
            writeResponse(StringDecoder.m(""));
        }
    }

    /**
     * The text is encoded as UTF-8 before Content-Length is set, so the length counts bytes, not
     * chars; a reply holding one é is 1 char but 2 bytes. Headers are set before the stream is
     * opened. Write failures are logged, not rethrown.
     */
    private void writeResponse(String out) {
        
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        response.setContentLength(bytes.length);
        response.setContentType("text/plain");
        response.setHeader(StringDecoder.m(""), StringDecoder.m(""));
        try {
            ServletOutputStream otr = response.getOutputStream();
            otr.write(bytes);
            otr.flush();
        } catch (IOException ex) {
            Logger2.log(40000, this, StringDecoder.m("") + ex.getMessage());
        }
    }

    /**
     * Multi-file upload. The license and credentials are checked before any numeric parameter is
     * parsed. Each file is number nthUser of totalUser, and each chunk is number nth of len. The
     * cache key is uniq followed by nthUser, so all chunks of one file collect under one entry.
     * Chunk content arrives encoded and is decoded by ByteEncoder.
     */
    private void handleChunkedUpload() {
        String uid = request.getParameter("uid");
        String pwd = request.getParameter("");
        String content = request.getParameter(StringDecoder.m(""));
        String uniq = request.getParameter(StringDecoder.m(""));

        String fileName = request.getParameter(StringDecoder.m(""));
        
        if (! LicenseState.getInstance().isPro()) {
            writeResponse(ENTERPRISE_EDITION_ERROR);
            return;
        } else if (UserManager.getInstance().checkAccess(uid, pwd, request) != 1) {
            writeResponse(NOT_AUTHORIZED_ERROR);
            return;
        }
        
        
        int totalUser = Integer.parseInt((request.getParameter(StringDecoder.m("")) == null) ? EMPTY : request.getParameter(StringDecoder.m("")));
        int nthUser = Integer.parseInt((request.getParameter(StringDecoder.m("")) == null) ? EMPTY : request.getParameter(StringDecoder.m("")));
        int nth = Integer.parseInt((request.getParameter(StringDecoder.m("")) == null) ? EMPTY : request.getParameter(StringDecoder.m("")));
        int len = Integer.parseInt((request.getParameter(StringDecoder.m("")) == null) ? EMPTY : request.getParameter(StringDecoder.m("")));
        
        
        // Checked before a key is made, so nothing is cached for a request without a file name.
        if (fileName == null) {
            writeResponse(StringDecoder.m(""));
            return;
        }

        // If this is first part, give it a magic ID
        if (uniq == null) {
            uniq = System.currentTimeMillis() + EMPTY + FileUtils2.randomString(10);
        }

        String key = uniq + EMPTY + nthUser; 
        
        byte [] bytes = ByteEncoder.decode(content.toCharArray());
        FileCache.getInstance().appendBytes(key, len, nth, bytes, fileName);
        
        // Packing starts only on the final chunk of file number totalUser; with totalUser 3, that
        // request makes sendChunks collect the entries for indexes 1 to 3. The client address is
        // passed as the receivers argument.
        if (nth == len && totalUser == nthUser) {
            sendChunks(uniq, totalUser, ClientAddressResolver.getClientAddress(request));
        } else {
            writeResponse(StringDecoder.m(""));
        }
    }


    /**
     * Lets a client test its license and credentials without sending any data; on success it gets
     * the EMPTY reply.
     */
    private void handleCheck() {

        String uid = request.getParameter("uid");
        String pwd = request.getParameter("");

        if (! LicenseState.getInstance().isPro()) {
            writeResponse(ENTERPRISE_EDITION_ERROR);
            return;
        } else if (UserManager.getInstance().checkAccess(uid, pwd, request) != 1) {
            writeResponse(NOT_AUTHORIZED_ERROR);
            return;
        }
        
        
        writeResponse(EMPTY);
        
    }

}
