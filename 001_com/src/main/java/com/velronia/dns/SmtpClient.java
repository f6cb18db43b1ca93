package com.velronia.dns;

import com.velronia.errors.AppException;
import com.velronia.mail.attach.MimeParser;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.smtp.tls.ProtocolVersion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import unnamed.StringDecoder;

/**
 * <p>An <b>SMTP</b> client that connects to the mail host of an address, runs a short command exchange
 * and reports the result. It also collects the greeting and capability lines a server returns.</p>
 *
 * <p>The connection is upgraded to SSL when the server's capabilities ask for it.</p>
 */
public class SmtpClient {

    /**
     * Describes what was learned about a server during an exchange.
     */
    public static class ServerReply {

        public int tlsFlag = -1;
        public int authFlag = -1;

        public List<String> capabilities;

        public String domain;

        public String greeting;

        public String host;

        public int preference;

        public ServerReply() {
            this.capabilities = new ArrayList<String>(10);
        }
    }

    /**
     * RESULT_FAILURE: the exchange failed or the reply was not understood.
     */
    public static final int RESULT_FAILURE = 0;

    /**
     * RESULT_CONTINUE: the reply was accepted.
     */
    public static final int RESULT_CONTINUE = 1;

    /**
     * RESULT_PENDING: internal result value.
     */
    private static final int RESULT_PENDING = 1;

    /**
     * RESULT_RETRY: the reply was a rejection.
     */
    public static final int RESULT_RETRY = 2;

    /**
     * RESULT_NONE: internal result value.
     */
     private static final int RESULT_NONE = 2;

     /**
      * RESULT_SKIPPED: the reply parser flagged the reply while the check is switched on by system property.
      */
     public static final int RESULT_SKIPPED = 5;


    // =============================================================================================================
    // STAGE_* values tell how far the exchange got.
    // =============================================================================================================

    /**
     * <code>STAGE_IDLE</code> means the client has not started yet.
     */
    public static final byte STAGE_IDLE = 0;

    /**
     * <code>STAGE_GREETING</code> says the client has sent its greeting to the server.
     */
    public static final byte STAGE_GREETING = 1;

    /**
     * <code>STAGE_HELO</code> is set before the client sends its host name line.
     */
    public static final byte STAGE_HELO = 2;

    /**
     * <code>STAGE_MAIL</code> says the client has sent the address line to the server.
     */
    public static final byte STAGE_MAIL = 3;

    /**
     * Defined as constant.
     */
    public static final int STAGE_DATA = 4;

    /**
     * <code>STAGE_QUIT</code> says the client has sent its closing line to the server.
     */
    public static final byte STAGE_QUIT = 4;

    /**
     * Empty string.
     */
    public static final String EMPTY = "";

    /**
     * Defined as constant.
     */
    public static final int MAX_RETRIES = 3;

    /**
     * Host name used in the greeting lines.
     */
    private static String localHostName = null;

    private LineWriter listener;

    private byte stage = STAGE_IDLE;

    /**
     * Stores the reply code from the last parsed server line.
     */
    private int lastReplyCode  = 0;

    private ServerReply session = new ServerReply();

    public SmtpClient(LineWriter inListener) {
        if (SmtpClient.localHostName == null) {
            SmtpClient.localHostName = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        this.listener = inListener;
    }
    public SmtpClient(LineWriter inListener, String host) {
        SmtpClient.localHostName = host;
        this.listener = inListener;
    }

    /**
     * Connects to the host and collects its greeting and capability lines.
     *
     */
    public ServerReply fetchBanner(String dnsHost, int port) throws AppException {

        ServerReply session = new ServerReply();
        session.host = dnsHost;

        String clientHostName = EMPTY;

        try {
            clientHostName = InetAddress.getLocalHost().getHostName();
            if (clientHostName.indexOf(StringDecoder.decode("")) == -1) {
                clientHostName += StringDecoder.decode("");
            }
        } catch (UnknownHostException e) {
            // falls back to an empty host name
        }

        String line = null;
        try {

            Socket dest = new Socket(dnsHost, port);
            dest.setSoTimeout(10000);

            LineNumberReader inLines = new LineNumberReader(new InputStreamReader(
                     dest.getInputStream()));
            PrintWriter outLines = new PrintWriter(new BufferedOutputStream(dest
                    .getOutputStream()));

            session.greeting = inLines.readLine();
            outLines.print(StringDecoder.decode("") + clientHostName + "\r\n");
            outLines.flush();

            while ((line = inLines.readLine()) != null) {

                if (line.length() < 3) {
                    break;
                }

                if (line.startsWith(StringDecoder.decode(""))) {
                    System.out.println(line);
                    continue;
                }

                if (line.charAt(3) == ' ') {
                    break;
                }

                session.capabilities.add(line);
            }

            outLines.print(StringDecoder.decode(""));
            outLines.flush();

            inLines.close();
            outLines.close();
            dest.close();

        } catch (IOException exp) {
            Logger2.log(10000, this, exp.getMessage());

            throw new AppException(""+ exp.getMessage(), exp);
        }

        return session;
    }

    /**
     * Returns <code>true</code> if one of the collected capabilities starts with the expected prefix.
     */
    public boolean hasSmtpCapability() {

        for (Iterator i = session.capabilities.iterator(); i.hasNext();) {
            String capability = (String) i.next();
            if (capability.toLowerCase().startsWith(StringDecoder.decode(""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns <code>true</code> if one of the collected capabilities starts with the expected prefix.
     */
    public boolean isTlsOrAuthLegacy() {

        for (Iterator i = session.capabilities.iterator(); i.hasNext();) {
            String capability = (String) i.next();
            if (capability.toLowerCase().startsWith(StringDecoder.decode(""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns <code>true</code> if the last exchange set the authentication flag.
     */
    public boolean isAuthAvailable() {
        if (session.authFlag == 1) {
            return true;
        }

        return false;
    }

    /**
     * Returns <code>true</code> if the last exchange set the TLS flag.
     *
     */
    public boolean isTlsEnabled() {
        if (session.tlsFlag == 1) {
            return true;
        }
        return false;
    }

    public int sendMessage(String dnsHost, String mailAddress, int port, boolean isThisLegacy) {
        return sendMessageDefault(dnsHost, null, mailAddress, port, isThisLegacy);
    }

    public int sendMessageDefault(String dnsHost, String helo, String mailAddress, int port, boolean isThisLegacy) {
        return transfer(dnsHost, helo, mailAddress, port, isThisLegacy, false, false);
    }

    /**
     * Resolves the host for the address and runs the exchange against it.
     *
     * @return int result of the exchange, or 3 if the address or its host is invalid
     */
    public int sendToAddress(String address, int port, boolean isThisLegacy) {

        String domain = SmtpClient.getDomain(address);
        String userName = SmtpClient.getLocalPart(address);

        if (domain == null || domain.trim().length() == 0 || userName == null
                || userName.trim().length() == 0) {
            logServerLine(StringDecoder.decode(""));
            return 3;
        }

        String dnsHost = DnsResolver.resolveHost(EMPTY, domain);

        if (dnsHost == null || dnsHost.trim().length() == 0) {
            logServerLine(StringDecoder.decode("") + domain);
            return 3;
        }

        return sendMessage(dnsHost, address, port, isThisLegacy);
    }

    /**
     * Sends to address using port 25.
     */
    public int sendTo(String address, boolean isThisLegacy) {
        return sendToAddress(address, 25, isThisLegacy);
    }

    public int sendWithCode(String mailAddress, int port) {
        return sendToAddress(mailAddress, port, false);
    }

    /**
     * Returns the <b>SMTP</b> reply code stored by the last parsed server line.
     *
     * @return int SMTP reply code
     */
    public int getLastReplyCode() {
        return lastReplyCode;
    }

    /**
     * Returns the stage the last exchange reached.
     *
     * @return byte stage
     */
    public byte getStage() {
        return stage;
    }

    public int probeAddress(String address) {

        return sendToAddress(address, 25, false);
    }

    /**
     * <p>Returns <code>true</code> if the server accepted the address. Throws {@link AppException}
     *  if the reply could not be understood or the connection failed.
     * </p>
     */
    public boolean verifyAddress(String emailAddress, int port) throws AppException {
        if (emailAddress == null || emailAddress.trim().length() == 0) {
            throw new AppException(StringDecoder.decode(""));
        }

        String dnsHost = null;

        if (FileUtils2.isIpAddress(emailAddress)) {
            dnsHost = emailAddress;
        } else {
            dnsHost = DnsResolver.resolveHost(EMPTY, emailAddress);
        }

        if (dnsHost == null || dnsHost.trim().length() == 0) {
            throw new AppException(StringDecoder.decode("") + emailAddress);
        }

        String clientHostName = EMPTY;

        try {
            clientHostName = InetAddress.getLocalHost().getHostName();
            if (clientHostName.indexOf(StringDecoder.decode("")) == -1) {
                clientHostName += StringDecoder.decode("") + SmtpClient.localHostName;
            }
        } catch (UnknownHostException e) {
            // falls back to an empty host name
        }

        try {
            Socket dest = new Socket(dnsHost, port);
            dest.setSoTimeout(30000);

            LineNumberReader inLines = new LineNumberReader(new InputStreamReader(
                    dest.getInputStream()));
            PrintWriter outLines = new PrintWriter(new BufferedOutputStream(dest
                    .getOutputStream()));


            // This is the first line of the exchange.
            logServerLine(inLines.readLine());

            String line = StringDecoder.decode("") + clientHostName + "\r\n";
            logClientLine(line);
            outLines.print(line);
            outLines.flush();

            while (true) {
                line = inLines.readLine();
                logServerLine(line);

                if (line == null) {
                    break;
                }

                if (line.length() < 3) {
                    break;
                }

                if (line.startsWith(StringDecoder.decode(""))) {
                    line = StringDecoder.decode("") + clientHostName + "\r\n";
                    logClientLine(line);
                    outLines.print(line);
                    outLines.flush();
                    continue;
                }

                if (line.startsWith(StringDecoder.decode(""))) {
                    continue;
                }

                if (line.charAt(3) == ' ') {
                    break;
                }
            }

            line = StringDecoder.decode("") + localHostName + StringDecoder.decode("");
            logClientLine(EMPTY + line);
            outLines.print(EMPTY + line);
            outLines.flush();

            line = inLines.readLine();
            logServerLine(line);

            line = StringDecoder.decode("");
            logClientLine(EMPTY + line);

            outLines.print(EMPTY + line);
            outLines.flush();

            String replyLine = inLines.readLine();
            logServerLine(replyLine);

            int replyCode = parseReplyCode(replyLine,2);
            boolean emailAddressIsValid = (replyCode == 1);

            line = StringDecoder.decode("");
            logClientLine(EMPTY + line);
            outLines.print(EMPTY + line);
            outLines.flush();

            inLines.close();
            outLines.close();
            dest.close();

            if (replyCode == 0) {
                throw new AppException(StringDecoder.decode("") + replyLine);
            }

            return emailAddressIsValid;

        } catch (IOException exp) {
            throw new AppException(""+exp.getMessage(), exp);
        }
    }

    /**
     * Performs step by step SMTP handshaking.
     */
    public int transfer(String dnsHost, String helo, String mailTo, int port,
            boolean isThisLegacy, boolean checkAuthentication, boolean onlyRelay) {

        String domain = getDomain(mailTo);

        Logger2.log(10000, EMPTY, StringDecoder.decode("") + mailTo + StringDecoder.decode("") + domain);

        Socket socket = null;
        Socket unsecureSocket = null;
        LineNumberReader inLines = null;
        PrintWriter outLines = null;
        String line = null;
        int replyCode = SmtpClient.RESULT_FAILURE;

        String clientHostName = EMPTY;

        try {
            clientHostName = InetAddress.getLocalHost().getHostName();
            if (clientHostName.indexOf(StringDecoder.decode("")) == -1) {
                clientHostName += StringDecoder.decode("")
                        + SmtpClient.localHostName;
            }
        } catch (UnknownHostException e) {
            // falls back to an empty host name
        }
        Logger2
                .log(10000, EMPTY, StringDecoder.decode("") + clientHostName);


        session.capabilities = new ArrayList<String>();
        session.host = dnsHost;
        session.domain = MimeParser.extractDomain(mailTo);

        try {

            socket = new Socket(dnsHost, port);
            socket.setSoTimeout(10000);
            inLines = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
            outLines = new PrintWriter(new BufferedOutputStream(socket.getOutputStream()));

            // Sends the greeting and collects capabilities.
            int responseCode = exchangeLines(clientHostName, inLines, outLines, true);

            if (responseCode == 1) {

                SSLSocketFactory factory = createSslSocketFactory();

                line = StringDecoder.decode("");
                logClientLine(line);
                outLines.print(line);
                outLines.flush();

                line = inLines.readLine();
                logServerLine(line);

                /*
                 * Upgrade the existing connection to SSL and repeat the greeting over it.
                 */
                String remoteHost = socket.getInetAddress().getHostAddress();
                int remoteport = socket.getPort();
                unsecureSocket = socket;

                SSLSocket ins = (SSLSocket) factory.createSocket(socket, remoteHost, remoteport, true);
                ins.setUseClientMode(true);
                socket = ins;
                socket.setSoTimeout(10000);

                inLines = new LineNumberReader(new InputStreamReader(
                         ins.getInputStream()));
                outLines = new PrintWriter(new BufferedOutputStream(ins
                        .getOutputStream()));

                logClientLine(StringDecoder.decode(""));
                exchangeLines(clientHostName, inLines, outLines, false);
            }

            line = helo == null ? StringDecoder.decode("") + localHostName
                    + StringDecoder.decode("") : StringDecoder.decode("") + helo + StringDecoder.decode("");
            stage = STAGE_HELO;
            logClientLine(line);
            outLines.print(line);
            outLines.flush();

            line = inLines.readLine();
            logServerLine(line);

            replyCode = parseReplyCode(line, 1);

            if (replyCode == SmtpClient.RESULT_SKIPPED) {
                return replyCode;
            }

            if (replyCode == SmtpClient.RESULT_CONTINUE) {

                line = StringDecoder.decode("") + mailTo + StringDecoder.decode("");
                logClientLine(line);
                outLines.print(line);
                outLines.flush();
                stage = STAGE_MAIL;

                line = inLines.readLine();
                logServerLine(line);

                replyCode = parseReplyCode(line, RESULT_RETRY);

                if (replyCode == SmtpClient.RESULT_SKIPPED) {
                    return replyCode;
                }

                if (!isThisLegacy) {
                    int domainReplyCode;

                    if (onlyRelay) {
                        domainReplyCode = RESULT_RETRY;
                    } else {
                        line = StringDecoder.decode("") + domain + StringDecoder.decode("");
                        logClientLine(line);
                        outLines.print(line);
                        outLines.flush();

                        line = inLines.readLine();
                        logServerLine(line);

                        domainReplyCode = parseReplyCode(line, 2);
                    }

                    if (domainReplyCode == RESULT_CONTINUE) {
                        replyCode = 4;
                        session.tlsFlag = 1;
                    } else {
                      session.tlsFlag = 0;
                    }
                }

                if (checkAuthentication) {
                    int domainReplyCode;

                    if (onlyRelay) {
                        domainReplyCode = RESULT_RETRY;
                    } else {
                        line = StringDecoder.decode("") + domain + StringDecoder.decode("");
                        logClientLine(line);
                        outLines.print(line);
                        outLines.flush();

                        line = inLines.readLine();
                        logServerLine(line);

                        domainReplyCode = parseReplyCode(line, 2);
                    }

                    session.authFlag = (domainReplyCode == RESULT_CONTINUE) ? 1 : 0;
                }
            }

            line = StringDecoder.decode("");
            logClientLine(line);
            outLines.print(line);
            outLines.flush();

            stage = STAGE_QUIT;

        } catch (Throwable exp) {
            Logger2.log(10000, this, exp.getMessage());
            logServerLine("" + exp.getMessage() + StringDecoder.decode("") + stage);
            replyCode = SmtpClient.RESULT_FAILURE;

        } finally {
            try {

                if (inLines != null) {
                    inLines.close();
                }
                if (outLines != null) {
                    outLines.close();
                }
                if (socket != null) {
                    socket.close();
                }
                if (unsecureSocket != null && !unsecureSocket.isClosed()) {
                    unsecureSocket.close();
                }
            } catch (Throwable ex) {

            }

        }

        return replyCode;

    }

    /**
     * Parses the three digit reply code at the start of a server line, stores it as the last reply code
     * and maps it to one of the RESULT_* values.
     */
    public int parseReplyCode(String line, int code) {
        if (line == null || line.length() == 0) {
            return RESULT_FAILURE;
        }

        try {
            code = Integer.parseInt(line.substring(0, 3));
        } catch (NumberFormatException e) {
            return RESULT_FAILURE;
        }

        boolean checkReplyType = System.getProperty(StringDecoder.decode(""), EMPTY)
                .equals(StringDecoder.decode(""));
        ProtocolVersion reply = new ProtocolVersion(line);
        if (checkReplyType && reply.isValid() && reply.getCategory() == ProtocolLevel.TRANSIENT_FAILURE) {
            return RESULT_SKIPPED;
        }

        lastReplyCode = code;

        switch (code) {
            case 250:
            case 251:
            case 451:
            case 452:
            case 552:
                return RESULT_CONTINUE;
            case 450:
            case 530:
            case 550:
            case 551:
            case 554:
            case 570:
                return RESULT_RETRY;
            default:
                return RESULT_FAILURE;
        }
    }

    /**
     * Returns <code>true</code> if the last reply code was 450, 550 or 551.
     */
    public boolean isRejected() {
        if (lastReplyCode != 450 && lastReplyCode != 550 && lastReplyCode != 551) {
            return false;
        }
        return true;
    }

    public static void main(String[] args) {
        SmtpClient client = new SmtpClient(null);
        int code = client.probeAddress(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode("") + code);
        code = client.probeAddress(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode("") + code);
    }

    private SSLSocketFactory createSslSocketFactory() {
        TrustManager[] trustAllCerts;

        SSLSocketFactory factory;

        // Certificate checks are skipped only when the system property asks for it.
        boolean verificationDisabled = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""))
                .equals(StringDecoder.decode(""));

        if (verificationDisabled) {

            trustAllCerts = new TrustManager[] { new X509TrustManager() {
                public void checkClientTrusted(
                        java.security.cert.X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                public void checkServerTrusted(
                        java.security.cert.X509Certificate[] chain, String authType)
                        throws CertificateException {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            } };

            SSLContext sc;
            try {
                sc = SSLContext.getInstance("SSL");
                sc.init(null, trustAllCerts, new java.security.SecureRandom());
                factory = sc.getSocketFactory();

            } catch (Exception e) {
                Logger2.log(10000, this, StringDecoder.decode("") + e.getMessage());
                factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            }

        } else {
            factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }

        return factory;
    }

    /**
     * Sends the greeting line and collects the capability lines of the reply.
     * Returns 1 if a capability starts with the expected prefix, otherwise -1.
     */
    private int exchangeLines(String clientHost, LineNumberReader inLines,
            PrintWriter outLines, boolean checkSmtpEsmtpCapabilities)
            throws IOException {
        String line;
        int capabilityResp = -1;

        if (checkSmtpEsmtpCapabilities) {

            line = inLines.readLine();
            logServerLine(line);

            session.greeting = line;
        }

        line = StringDecoder.decode("") + clientHost + "\r\n";
        logClientLine(line);
        outLines.print(line);
        outLines.flush();
        stage = STAGE_GREETING;

        // Collect capabilities
        while (true) {
            line = inLines.readLine();
            logServerLine(line);

            if (line == null) {
                break;
            }

            if (line.length() < 3) {
                break;
            }

            if (line.startsWith(StringDecoder.decode(""))) {
                line = StringDecoder.decode("") + clientHost + "\r\n";
                logClientLine(line);
                outLines.print(line);
                outLines.flush();
                continue;
            }

            if (line.startsWith(StringDecoder.decode(""))) {
                continue;
            } else if (line.startsWith(StringDecoder.decode("")) || line.startsWith(StringDecoder.decode(""))) {

                String capability = line.substring(4);
                session.capabilities.add(capability);

                if (capabilityResp == -1
                        && capability.toUpperCase().startsWith(StringDecoder.decode(""))) {
                    capabilityResp = RESULT_CONTINUE;

                }

            }

            if (line.charAt(3) == ' ') {
                break;
            }
        }

        return capabilityResp;
    }

    /**
     * Resolves the hosts for a domain (or the domain of an address) and collects the banner of each one.
     */
    public List<ServerReply> queryMxHosts(String dnsServer, String address) throws AppException {
        List<ServerReply> list = new ArrayList<ServerReply>();

        if (address == null || address.trim().length() == 0) {
            throw new AppException(StringDecoder.decode(""));
        }

        String domain;
        if (address.indexOf(StringDecoder.decode("")) >= 0) {
            domain = getDomain(address);
        } else {
            domain = address;
        }

        if (domain == null || domain.trim().length() == 0) {
            throw new AppException(StringDecoder.decode(""));
        }

        List hosts = DnsResolver.resolveRecords(dnsServer, domain);
        if (hosts.size() == 0) {
            throw new AppException(StringDecoder.decode("") + domain);
        }

        for (int i = 0; i < hosts.size(); i++) {
            String host = ((ServiceEntry) hosts.get(i)).toString();
            if (host != null && host.trim().length() > 0) {
                try {
                    ServerReply reply = fetchBanner(host, 25);
                    reply.preference = ((ServiceEntry) hosts.get(i)).getOrder();
                    list.add(reply);
                } catch (Exception e) {
                    System.out.println(StringDecoder.decode("") + domain + StringDecoder.decode("")
                            + e.getMessage());
                }
            }
        }

        return list;
    }

    public static void checkDomains(String[] args) {

        SmtpClient client = new SmtpClient(null);

        List<String> domainList = new ArrayList<String>(10);
        File file = new File(StringDecoder.decode(""));
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(StringDecoder.decode("")), true);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        FileUtils2.readLinesInto(domainList, file);

        for (int i = 0; i < domainList.size(); i++) {
            String domain = domainList.get(i).toString().trim();

            if (domain.indexOf(StringDecoder.decode("")) == -1) {
                continue;
            }

            try {
                List<ServerReply> list = client.queryMxHosts(EMPTY, domain);

                for (int j = 0; j < list.size(); j++) {
                    ServerReply session = list.get(j);
                    String msg = domain + StringDecoder.decode("") + session.host + StringDecoder.decode("") + session.greeting;
                    out.println(msg);
                    System.out.println(msg);
                }

            } catch (Exception e) {
                System.out.println(StringDecoder.decode("") + domain + StringDecoder.decode("")
                        + e.getMessage());
            }

        }

        out.flush();
        out.close();

        int ret = 0;
        if (System.currentTimeMillis() > 0) {
            return;
        }


        client.probeAddress(StringDecoder.decode(""));

        ret = client.probeAddress(StringDecoder.decode(""));
        System.out.println(StringDecoder.decode("") + ret);

        try {
            boolean ok = client.verifyAddress(StringDecoder.decode(""), 25);

            if (ok) {
                System.out.println(StringDecoder.decode(""));
            } else {
                System.out.println(StringDecoder.decode(""));
            }
        } catch (AppException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Returns the domain part of the address. If the address has no domain part,
     * this function returns an empty string.
     *
     */
    public static String getDomain(String emailAddress) {
        if (emailAddress == null || emailAddress.trim().length() == 0) {
            return EMPTY;
        }

        int index = emailAddress.indexOf(StringDecoder.decode(""));
        if (index < 0) {
            return EMPTY;
        } else {
            return emailAddress.substring(index + 1, emailAddress.length());
        }
    }

    /**
     * Returns the local part of the address, or an empty string if the address has none.
     */
    public static String getLocalPart(String mailAddress) {
        if (mailAddress == null || mailAddress.trim().length() == 0) {
            return EMPTY;
        }
        int index = mailAddress.indexOf(StringDecoder.decode(""));
        if (index < 0) {
            return EMPTY;
        } else {
            return mailAddress.substring(0, index);
        }
    }

    /*
     * ============================================================================================ Logging
     * ============================================================================================
     */

    private void logClientLine(String line) {
        Logger2.log(10000, EMPTY, StringDecoder.decode("") + line);
        if (listener != null) {
            listener.write(line);
        }
    }

    private void logServerLine(String line) {
        Logger2.log(10000, EMPTY, StringDecoder.decode("") + line);
        if (listener != null) {
            listener.writeLine(line);
        }
    }

}
