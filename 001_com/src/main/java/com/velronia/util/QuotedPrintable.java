package com.velronia.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

import unnamed.StringDecoder;

/**
 * A helper class for encoding and decoding Quoted-Printable Content-Transfer-Encoding (CTE). The class is NOT a generic
 * Quoted-Printable encoder and decoder.
 * <p>
 * The decoder accepts a single LF as well as a CRLF sequence as a line break. The encoder terminates every line with
 * a CRLF sequence and keeps lines within 76 characters by inserting soft line breaks.
 */
public class QuotedPrintable {

    static final String empty = "";

    /**
     * Decodes the given string with {@link MimeUtility} and returns the decoded content as a string. If a system
     * property is set, the decoded bytes are also written to the file it names. On failure the error message is
     * returned instead.
     */
    public static String decodeText(String str) {
        try {
            InputStream inBytes = FileUtils2.asStream(str);
            InputStream outBytes = MimeUtility.decode(inBytes, empty);
            byte[] data2 = FileUtils2.readAll(outBytes);
            if (System.getProperty(empty) != null) {
                FileUtils2.writeBytes(System.getProperty(empty), data2);
            }
            return new String(data2, empty);
        } catch (MessagingException mex) {
            return StringDecoder.m("") + mex.getMessage(); //$NON-NLS-1$
        } catch (Exception ex) {
            return StringDecoder.m("") + ex.getMessage(); //$NON-NLS-1$
        }
    }

    /**
     * Counts the number of characters that will result from the encoding of the given stream using the
     * quoted-printable encoding.
     */
    public static long countEncoded(InputStream in) throws IOException {
        return encodeStream(null, -1, in);
    } // end countEncoded (InputStream)

    /**
     * escapes char at the specified position.
     */
    protected static void escapeAt(StringBuffer buff, int pos) {
        int c = buff.charAt(pos);
        if (c < 0) {
            c = 256 - c;
        }
        buff.setCharAt(pos, '=');
        buff.insert(pos + 1, toHex(c));
    }

    /**
     * Helper method to convert ints to upper-case hexadecimal text.
     */
    protected static String toHex(int c) {
        String str = Integer.toString(c, 16).toUpperCase();
        if (str.length() == 1) {
            str = "" + str; //$NON-NLS-1$
        }

        return str;
    }

    /**
     * Helper method that advances a line counter and a write counter. It only works on its own copies of the
     * counters.
     */
    private static void advanceCounters(int lineCount, long writeCount) {
        if (lineCount >= 74) {
            lineCount = 0;
            writeCount += 3;
        }
        lineCount += 3;
        writeCount += 3;
    } // end advanceCounters method

    public static void main(String args[]) {
        if (args.length != 2) {
            System.out.println(StringDecoder.m("")); //$NON-NLS-1$
            System.out.println(StringDecoder.m("")); //$NON-NLS-1$
            System.out.println(StringDecoder.m("")); //$NON-NLS-1$
            System.exit(0);
        }

        File rawFile = new File(args[1]);
        File encFile = new File(args[1] + StringDecoder.m("")); //$NON-NLS-1$
        FileOutputStream fOut = null;
        FileInputStream fIn = null;

        if (args[0].equals(StringDecoder.m(""))) { //$NON-NLS-1$
            try {
                System.out.println(StringDecoder.m("") + args[1] + StringDecoder.m("")); //$NON-NLS-1$ //$NON-NLS-2$
                fIn = new FileInputStream(encFile);
            } catch (FileNotFoundException fnfe) {
                System.err.println(StringDecoder.m("") + fnfe); //$NON-NLS-1$
            }

            byte[] bytes = new byte[(int) encFile.length()];
            try {
                fIn.read(bytes, 0, (int) encFile.length());
            } catch (IOException ioe) {
                System.err.println(StringDecoder.m("") + ioe); //$NON-NLS-1$
            }

            ByteArrayOutputStream outs = new ByteArrayOutputStream();
            try {
                decodeStream(new FileReader(encFile), encFile.length(), outs);
            } catch (IOException ioe) {
                System.err.println(StringDecoder.m("") + ioe); //$NON-NLS-1$
            }
            bytes = outs.toByteArray();

            try {
                System.out.println(StringDecoder.m("") + args[1]); //$NON-NLS-1$
                fOut = new FileOutputStream(rawFile);
            } catch (IOException ioe) {
                System.err.println(StringDecoder.m("") + ioe); //$NON-NLS-1$
            }
            try {
                fOut.write(bytes, 0, bytes.length);
            } catch (IOException ioe) {
                System.err.println(StringDecoder.m("") + ioe); //$NON-NLS-1$
            }
        } // end decoding branch
        else if (args[0].equals(StringDecoder.m(""))) { //$NON-NLS-1$
            try {
                System.out.println(StringDecoder.m("") + args[1]); //$NON-NLS-1$
                fIn = new FileInputStream(rawFile);
            } catch (FileNotFoundException fnfe) {
                System.err.println(StringDecoder.m("") + fnfe); //$NON-NLS-1$
            }

            byte[] bytes = new byte[(int) rawFile.length()];
            try {
                fIn.read(bytes, 0, (int) rawFile.length());
            } catch (IOException ioe) {
                System.err.println(StringDecoder.m("") + ioe); //$NON-NLS-1$
            }

            try {
                System.out.println(StringDecoder.m("") + args[1] + StringDecoder.m("")); //$NON-NLS-1$ //$NON-NLS-2$
                FileWriter fWriter = new FileWriter(new File(args[1] + StringDecoder.m(""))); //$NON-NLS-1$
                encodeStream(fWriter, bytes.length, new ByteArrayInputStream(bytes));
                fWriter.close();
            } catch (IOException ioe) {
                System.err.println(StringDecoder.m("") + ioe); //$NON-NLS-1$
            }

        } // end encoding branch
    } // end main method

    /**
     * Runs the given string through {@link #decodeStream(Reader, long, OutputStream)} and returns the result as a
     * string.
     */
    public static String encode(String str) throws IOException {
        int len = str.length();
        ByteArrayOutputStream outs = new ByteArrayOutputStream(len);
        decodeStream(new StringReader(str), len, outs);
        return outs.toString();
    }

    /**
     * Encodes the given stream using the quoted-printable encoding. Long lines are broken up with soft line breaks.
     * The input stream is not closed by this method.
     * <p>
     * If the output writer is null, the method will simply count the number of characters that will result from the
     * encoding.
     **/
    public static long encodeStream(final Writer writer, long maxInputLength, final InputStream in) throws IOException {
        long count = 0;
        final byte[] byt = new byte[1]; // read one byte at a time
        int c = 0;
        StringBuffer soFar = new StringBuffer();
        final BufferedInputStream bin = new BufferedInputStream(in);
        while ((bin.available() > 0 && maxInputLength != 0) || (soFar.length() != 0)) {
            // read chars until you have soft-wrap limit, or the input stream
            // runs dry
            while ((soFar.length() < 78) && (bin.available() > 0) && (maxInputLength != 0)) {
                maxInputLength--;
                bin.read(byt, 0, 1);
                c = byt[0];
                if (c < 0) {
                    c = 256 - c;
                }
                if ((c >= 32 && c <= 60) || (c >= 62 && c <= 126) || (c == 9) || (c == 13) || (c == 10)) {
                    soFar.append(new Character((char) byt[0]).toString());
                } else {
                    soFar.append(StringDecoder.m("") + toHex(c)); //$NON-NLS-1$
                }
            } // end while the string buffer is not full and is not empty

            // ------------------------------------------------------
            // check for line breaks in between the characters
            // ------------------------------------------------------
            int forW = 0; // current forward look
            forW = soFar.toString().indexOf("\r\n"); // look for CRLF //$NON-NLS-1$
            // if did not find CRLF and there is nothing more to be had
            // then claim the entire buffer
            if (forW == -1 && ((bin.available() == 0) || (maxInputLength == 0))) {
                forW = soFar.length();
            }

            // take care of case where the "white-space" is right just prior to
            // the line break.
            char cS = 0;
            if (forW > 0 && isWhitespace(cS = soFar.charAt(forW - 1))) {
                int x = forW;
                soFar.setCharAt(forW - 1, '=');
                forW += 2;
                soFar.insert(x, toHex(cS));
            }
            if (forW == -1) {
                forW = soFar.length() - 1;
            }

            // escape the occurrences in front of the line break as code 13
            int y = soFar.toString().indexOf(StringDecoder.m("")); //$NON-NLS-1$
            while (y >= 0 && y < forW - ((bin.available() != 0 && maxInputLength != 0) ? 1 : 0)) {
                soFar.setCharAt(y, '=');
                forW += 2;
                soFar.insert(y + 1, toHex(13));
                y = soFar.toString().indexOf(StringDecoder.m("")); //$NON-NLS-1$
            } // end while

            // now escape every LF in front of the line break
            y = soFar.toString().indexOf("\n"); //$NON-NLS-1$
            while (y >= 0 && y < forW) {
                soFar.setCharAt(y, '=');
                forW += 2;
                soFar.insert(y + 1, toHex(10));
                y = soFar.toString().indexOf("\n"); //$NON-NLS-1$
            } // end while

            // now that we know the forward CRLF, see if we need to break it up
            String sub = soFar.toString().substring(0, (76 <= soFar.length() ? 76 : soFar.length()));
            forW = soFar.toString().indexOf("\r\n"); //$NON-NLS-1$
            if (forW > 76 || forW < 0) {
                int back = sub.lastIndexOf(StringDecoder.m("")); //$NON-NLS-1$
                if (back > 72) { // 72 charcters is fine
                    soFar.insert(back, StringDecoder.m("")); //$NON-NLS-1$
                    forW = back + 3;
                } else {
                    int end = (76 <= soFar.length() ? 76 : soFar.length());
                    // still not enough space
                    if (end > 75) {
                        soFar.insert(75, StringDecoder.m("")); //$NON-NLS-1$
                        forW = 78; // 75 chars followed by the inserted break
                    } else
                    // there is space up to the end of the buffer
                    {
                        forW = end;
                    }
                }

            } else {
                forW += 2; // include the CRLF itself
            }
            count += forW;

            if (writer != null) {
                writer.write(soFar.substring(0, forW));
            } // end if we need will be writing to the stream
            soFar = soFar.delete(0, forW);
        }
        return count;
    }

    private static int writeChunk(Writer fWriter, String str, int lineCount) throws IOException {
        // check if we can accommodate the longest sequence
        if (lineCount >= 74) {
            fWriter.write(StringDecoder.m("")); //$NON-NLS-1$
            lineCount = 0;
        }

        fWriter.write(str);
        lineCount += str.length();
        return lineCount;
    }

    /**
     * Encodes the given text line by line using the quoted-printable encoding. Lines longer than 76 characters are
     * broken up with soft line breaks and CRLF line ends are kept.
     */
    public static String encodeLines(String str) {
        StringBuffer ret = new StringBuffer();
        int pos = 0;
        boolean CRLF = false;
        int forW = 0;
        int x;
        StringBuffer line;

        while (pos < str.length()) {
            // ----------------------------------------------------------
            // extract a single line of text
            // -----------------------------------------------------------
            forW = str.substring(pos).indexOf("\r\n"); //$NON-NLS-1$
            if (forW != -1) {
                line = new StringBuffer(str.substring(pos, pos + forW));
                pos += forW + 2;
                CRLF = true;
            } else {
                line = new StringBuffer(str.substring(pos));
                pos = str.length();
                CRLF = false;
            }

            // ----------------------------------------------------------
            // escape the non-printable characters
            // -----------------------------------------------------------
            x = 0;
            while (x < line.length()) {
                int c = line.charAt(x);
                if (c < 0) {
                    c = 256 - c;
                }
                if ((c >= 32 && c <= 60) || (c >= 62 && c <= 126) || (c == 9)) {
                } // end if the character is fine as it is
                else {
                    line.setCharAt(x, '=');
                    line.insert(x + 1, toHex(c));
                    x += 2;
                }
                x++;
            } // end for

            // ----------------------------------------------------------
            // take care of white space that could be at the end of the line
            // -----------------------------------------------------------
            if ((x = (line.length() - 1)) > 0 && isWhitespace(line.charAt(x))) {
                escapeAt(line, x);
            }
            x = line.length();

            // ----------------------------------------------------------
            // see if length of any single line is above 76 characters
            // -----------------------------------------------------------
            while (x > 76) {
                // check if can break at 72 - the safe character count
                if (isWhitespace(line.charAt(72))) {
                    escapeAt(line, 72);
                    line.insert(75, StringDecoder.m("")); // must be able to break //$NON-NLS-1$
                    // one line has been processed - place it in the accumulation
                    // buffer
                    ret.append(line.toString().substring(0, 78));
                    // remove the fragment that was processed
                    line = new StringBuffer(line.toString().substring(78));
                    x = line.length();
                } // end if the 72th character is still part of white space
                else if (isWhitespace(line.charAt(73)) || line.charAt(73) == '=') {
                    line.insert(73, StringDecoder.m("")); // must be able to break //$NON-NLS-1$
                    // one line has been processed - place it in the accumulation
                    // buffer
                    ret.append(line.toString().substring(0, 76));
                    // remove the fragment that was processed
                    line = new StringBuffer(line.toString().substring(76));
                    x = line.length();
                } // end if 74th is whitespace or EQ
                else if (isWhitespace(line.charAt(74)) || line.charAt(74) == '=') {
                    line.insert(74, StringDecoder.m("")); // must be able to break //$NON-NLS-1$
                    // one line has been processed - place it in the accumulation
                    // buffer
                    ret.append(line.toString().substring(0, 77));
                    // remove the fragment that was processed
                    line = new StringBuffer(line.toString().substring(77));
                    x = line.length();
                } else // none of the above will fit - have to go strict
                {
                    line.insert(75, StringDecoder.m("")); // no more than 76 characters //$NON-NLS-1$
                    // one line has been processed - place it in the accumulation
                    // buffer
                    ret.append(line.toString().substring(0, 78));
                    // remove the fragment that was processed
                    line = new StringBuffer(line.toString().substring(78));
                    x = line.length();
                } // end else if

            } // end if line length is above 76

            // -------------------------------------------------------------
            // write the rest away
            // -------------------------------------------------------------
            ret.append(line.toString());
            if (CRLF) {
                ret.append("\r\n"); //$NON-NLS-1$
            } // end if the line ended with CRLF
        } // end while not finished processing all text that came in
        return ret.toString();
    } // end encodeLines method

    /**
     * Returns true for a tab or a space character.
     */
    protected static boolean isWhitespace(int c) {
        if ((c == 9) || (c == 32)) {
            return true;
        }
        return false;
    }

    /**
     * @param in
     *            The character stream to read encoded data from. The caller is responsible for closing this stream.
     * @param maxLen
     *            The number of characters to read.
     * @param outs
     *            The stream to write decoded data to. The caller is responsible for closing this stream.
     */
    public static void decodeStream(final Reader in, final long maxLen, OutputStream outs) throws IOException {
        int len = 0;
        int ch, q_char1;

        while (len < maxLen) {

            len++;
            if ((ch = in.read()) == -1) {
                throw new IOException(StringDecoder.m("")); //$NON-NLS-1$
            }

            if (ch != '=') {
                // Handle newline
                if (ch == '\r') {
                    if ((char) in.read() != '\n') {
                        throw new IOException(StringDecoder.m("")); //$NON-NLS-1$
                    }
                    ch = '\n';
                }

                if (ch == '\n') {
                    len++;
                    outs.write('\r');
                }

                outs.write(ch);
            } else {
                // Our characters are encoded. Are the next two characters
                // just letters or digits (no fancy stuff?)
                char[] cs = new char[2];
                cs[0] = (char) in.read();
                len++;
                if (Character.isLetterOrDigit(cs[0])) {
                    cs[1] = (char) in.read();
                    len++;
                    try {
                        q_char1 = Integer.parseInt(new String(cs), 16);
                        outs.write((char) q_char1);
                    } catch (NumberFormatException nfe) {
                        throw new IOException(StringDecoder.m("") + new String(cs) + ""); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                } else {
                    // white space marker - this means that we may actually
                    // have a newline in the input
                    while (isWhitespace(cs[0])) {
                        cs[0] = (char) in.read();
                        len++;
                    }
                    if (cs[0] == '\r') {
                        cs[0] = (char) in.read();
                        if (cs[0] != '\n') {
                            throw new IOException(StringDecoder.m("")); //$NON-NLS-1$
                        }
                        len++;
                    } else if (cs[0] == '\n') {
                        len++;
                    } else {
                        throw new IOException(StringDecoder.m("")); //$NON-NLS-1$
                    }
                } // end else (white space)
            } // end else (not EQ)
        } // end while active

        if (len > maxLen) {
            throw new IOException(StringDecoder.m("")); //$NON-NLS-1$
        }
    } // end decodeStream method

} // end QuotedPrintable class
