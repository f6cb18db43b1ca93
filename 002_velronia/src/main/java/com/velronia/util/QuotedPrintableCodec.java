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

import unnamed.StringCipher;

/**
 * This class provides enough functionality to encode and decode documents that
 * use "quoted-printable" encoding.
 */
public class QuotedPrintableCodec
{
	static final String EMPTY = "";

	/**
	 * Decodes up to length characters of a quoted-printable document and writes
	 * the resulting bytes to out.
	 */
	public static void decode(Reader in, long length, OutputStream out) throws IOException {
		int len = 0;
		while (len < length) {
			len++;
			int read = in.read();
			if (read == -1) {
				throw new IOException(StringCipher.decrypt(EMPTY));
			}

			if (read == '=') {
				char[] charValue = new char[2];
				charValue[0] = (char) in.read();
				len++;

				if (Character.isLetterOrDigit(charValue[0])) {
					charValue[1] = (char) in.read();
					len++;

					int value = 0;
					try {
						value = Integer.parseInt(new String(charValue), 16);
						out.write((char) value);
					} catch (NumberFormatException e) {
						throw new IOException(StringCipher.decrypt(EMPTY)
								+ new String(charValue) + EMPTY);
					}
				} else {
					if (isLinearWhiteSpace(charValue[0])) {
						do {
							charValue[0] = (char) in.read();
							len++;
						} while (isLinearWhiteSpace(charValue[0]));
					}

					if (charValue[0] != '\r') {
						// Soft line break
						if (charValue[0] == '\n') {
							len++;
						} else {
							throw new IOException(StringCipher.decrypt(EMPTY));
						}
					} else {
						charValue[0] = (char) in.read();
						if (charValue[0] != '\n') {
							throw new IOException(StringCipher.decrypt(EMPTY));
						}
						len++;
					}

				}
			} else {
				if (read == '\r') { // A CR must be followed by a LF
					read = in.read();
					if (read != '\n') {
						throw new IOException(StringCipher.decrypt(EMPTY));
					}
					read = '\n';
				}
				if (read == '\n') {
					out.write('\r');
					len++;
				}
				out.write(read);
			}
		}

		if (len > length) {
			throw new IOException(StringCipher.decrypt(EMPTY));
		}
	}

	/**
	 * Advances the line and stream positions by one encoded character. The
	 * results are not passed back to the caller.
	 */
	private static void advance(int startOfLinePos, long currentPos) {
		if (startOfLinePos >= 74) {
			startOfLinePos = 0; // We'll have to break the line here...
			currentPos += 3;
		}

		startOfLinePos += 3;
		currentPos += 3;
	}

	/**
	 * Returns the number of characters that the quoted-printable encoding of
	 * the stream takes.
	 */
	public static long encodedLength(InputStream inStream) throws IOException {
		return encode(null, -1, inStream);
	}

	/**
	 * Do the same thing as the stream-enabled encoder, but work on Java strings.
	 */
	public static String encodeString(String s) {
		StringBuffer sb = new StringBuffer(), line;
		int start = 0;
		int cursor = 0;
		int newcursor;
		while (cursor < s.length()) {
			boolean crlfwaschanged = false;
			newcursor = s.substring(start).indexOf("\r\n");

			if(newcursor != -1) {
				line = new StringBuffer(s.substring(start, start+newcursor));
				start += newcursor + 2;
				crlfwaschanged = true;
			} else {
				line = new StringBuffer(s.substring(start));
				start = s.length();
			}

			newcursor = 0;
			int ch = 0;
			int placeToLook = 0;
			while(newcursor < line.length()) {
				ch = line.charAt(newcursor);
				ch = ch < 0 ? 256-ch : ch;
				if((ch < 32 || ch > 60)
						&& (ch < 62 || ch > 126)
						&& ch != 9)
				{
					line.setCharAt(newcursor, '=');
					line.insert(newcursor+1, toHex(ch));
					newcursor += 2;
				}
				newcursor++;
			}

			placeToLook = line.length() - 1;

			if(placeToLook > 0 && isLinearWhiteSpace(line.charAt(placeToLook))) {
				encodeCharAt(line, placeToLook);
				newcursor = line.length();
			} else {
				newcursor = line.length();
			}

			do {

				// Now that we have converted to HEX, we don't have to overrun any HEX sequences
				if(newcursor <= 76) {
					sb.append(line.toString());
					if(crlfwaschanged) {
						sb.append("\r\n");
					}
					break;
				}

				if(isLinearWhiteSpace(line.charAt(72))) {
					encodeCharAt(line, 72);
					line.insert(75, StringCipher.decrypt(EMPTY));
					sb.append(line.toString().substring(0,78));
					line = new StringBuffer(line.toString().substring(78));
					newcursor = line.length();
				} else if(isLinearWhiteSpace(line.charAt(73)) || line.charAt(73) == '=') {
					// break at 74
					line.insert(73, StringCipher.decrypt(EMPTY));
					sb.append(line.toString().substring(0,76));
					line = new StringBuffer(line.toString().substring(76));
					newcursor = line.length();
				} else if(isLinearWhiteSpace(line.charAt(74)) || line.charAt(74) == '=') {
					line.insert(74, StringCipher.decrypt(EMPTY));
					sb.append(line.toString().substring(0,77));
					line = new StringBuffer(line.toString().substring(77));
					newcursor = line.length();
				} else {
					line.insert(75, StringCipher.decrypt(EMPTY));
					sb.append(line.toString().substring(0,78));
					line = new StringBuffer(line.toString().substring(78));
					newcursor = line.length();
				}

			} while(true);

			cursor = start;
		}

		return sb.toString();
	}

	/**
	 * Decodes a string that is in quoted-printable.
	 */
	public static String decodeString(String s) throws IOException {
		int size = s.length();
		ByteArrayOutputStream baos = new ByteArrayOutputStream(size); 
		decode(new StringReader(s), size, baos);
		return baos.toString();
	}

	/**
	 * Writes strToWrite to the writer, breaking the line first once currentPos
	 * has reached 74, and returns the new position on the line.
	 */
	private static int writeChunk(Writer	w,
			String	strToWrite,
			int		currentPos) throws IOException
	{
		if(currentPos >= 74) {
			w.write(StringCipher.decrypt(EMPTY));
			currentPos = 0;
		}
		w.write(strToWrite);

		return currentPos + strToWrite.length(); 
	}

	/**
	 * Encodes up to length bytes of the stream, writing the encoded text to w
	 * if it is not null. Returns the number of characters of the encoded text.
	 */
	public static long encode(Writer w,
			long length,
			InputStream in) throws IOException
	{
		long writeLen = 0;
		byte[] buf = new byte[1];
		StringBuffer sb = new StringBuffer();
		BufferedInputStream bin = new BufferedInputStream(in);
		while(bin.available() > 0 && length != 0 || sb.length() != 0) {

			while(sb.length() < 78 && bin.available() > 0 && length != 0) {
				bin.read(buf, 0, 1);
				length--;
				int b1 = buf[0];
				b1 = b1 < 0 ? 256 + b1 : b1;
				if((b1 < 32 || b1 > 60)
						&& (b1 < 62 || b1 > 126)
						&& (b1 != 9)
						&& (b1 != 13 && b1 != 10))
				{
					sb.append(StringCipher.decrypt(EMPTY)+toHex(b1));
				} else {
					sb.append(new Character((char) buf[0]).toString());
				}
			} 

			int placeToLook = sb.toString().indexOf("\r\n");
			if(placeToLook == -1) {
				if(bin.available() == 0 || length == 0) { // End of stream.... nothing more to come...
					placeToLook = sb.length();
				}
			}

			if(placeToLook > 0 && isLinearWhiteSpace(sb.charAt(placeToLook-1))) {
				char ch = sb.charAt(placeToLook-1);
				sb.setCharAt(placeToLook-1, '=');
				sb.insert(placeToLook, toHex(ch));
				placeToLook += 2;
			}

			if (placeToLook == -1) {
				placeToLook = sb.length() - 1;
			}

			// Make sure any encoded characters don't cross the place to look
			int secondCntr;
			secondCntr = sb.toString().indexOf(StringCipher.decrypt(EMPTY));
			while (secondCntr >= 0 && secondCntr < placeToLook - ((bin.available() == 0 || length == 0) ? 0 : 1)) {
				sb.setCharAt(secondCntr, '=');
				placeToLook += 2;
				sb.insert(secondCntr+1, toHex(13));
				secondCntr = sb.toString().indexOf(StringCipher.decrypt(EMPTY));
			}

			// Encode any line feeds before the place to look
			secondCntr = sb.toString().indexOf("\n");
			while (secondCntr >= 0 && secondCntr < placeToLook) {
				sb.setCharAt(secondCntr, '=');
				placeToLook += 2;
				sb.insert(secondCntr+1, toHex(10));
				secondCntr = sb.toString().indexOf("\n");
			}

			int limit;
			if((limit = sb.toString().indexOf("\r\n")) > 76 || limit < 0) {
				limit = sb.substring(0, (76 > sb.length()) ? sb.length() : 76).lastIndexOf(StringCipher.decrypt(EMPTY));
				if(limit > 72) {
					sb.insert(limit, StringCipher.decrypt(EMPTY));
					limit += 3;
				} else {
					limit = (76 > sb.length()) ? sb.length() : 76;
					if(limit > 75) {
						sb.insert(75, StringCipher.decrypt(EMPTY));
						limit = 78;
					}
				}
			} else {
				limit += 2;
			}
			writeLen += limit;

			if(w != null) {
				w.write(sb.substring(0, limit));
			}

			sb = sb.delete(0, limit);
		}

		return writeLen;
	}

	protected static boolean isLinearWhiteSpace(int ch) {
		if (ch == '\t' || ch == ' ') {
			return true;
		}

		return false;
	}

	/**
	 * Convert an input integer to an upper-case hex string
	 */
    protected static String toHex(int val) {
    	String hexVal = Integer.toString(val, 16).toUpperCase();
    	hexVal = hexVal.length() == 1 ? "" + hexVal : hexVal;
    	return hexVal;
    }

	/**
	 * Decodes MIME-encoded text with JavaMail. On failure, returns a message
	 * holding the error.
	 */
	public static String decodeMimeText(String input) {
		try {
			byte[] decodedBytes = FileUtils2.toBytes(MimeUtility.decode(FileUtils2.toStream(input), EMPTY));

		    /* Optionally hand the decoded bytes on */
		    if(System.getProperty(EMPTY) != null) {
		        FileUtils2.writeBytes(System.getProperty(EMPTY), decodedBytes);
		    }

		    return new String(decodedBytes, EMPTY);
		}
		catch(MessagingException me) {
			return StringCipher.decrypt(EMPTY)+me.getMessage();
		}
		catch(Exception e) {
			return StringCipher.decrypt(EMPTY)+e.getMessage();
		}
	}

    /**
     * Command-line entry: the first argument picks the direction, the second
     * names the file.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println(StringCipher.decrypt(EMPTY));
            System.out.println(StringCipher.decrypt(EMPTY));
            System.out.println(StringCipher.decrypt(EMPTY));
            System.exit(0);
        }

        FileOutputStream fos = null;
        byte[] byteArray = null;
        File outFile = new File(args[1]);
        File inFile = new File(args[1]+StringCipher.decrypt(EMPTY));

        // Converting FROM QP to Binary
        FileInputStream fis = null;
        if (args[0].equals(StringCipher.decrypt(EMPTY))) {
            // Read the input file
            try {
                System.out.println(StringCipher.decrypt(EMPTY)+args[1]+StringCipher.decrypt(EMPTY));
                fis = new FileInputStream(inFile);
            } catch (FileNotFoundException fnfe) {
                System.err.println(StringCipher.decrypt(EMPTY)+fnfe);
            }

            byteArray = new byte[(int)inFile.length()];
            try {
                fis.read(byteArray, 0, (int)inFile.length());
            } catch (IOException ioe) {
                System.err.println(StringCipher.decrypt(EMPTY)+ioe);
            }


            ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
            try {
                decode(new FileReader(inFile), inFile.length(), baos);
            } catch (IOException ioe) {
                System.err.println(StringCipher.decrypt(EMPTY)+ioe);
            }

            byteArray = baos.toByteArray();

            try {
                System.out.println(StringCipher.decrypt(EMPTY)+args[1]);
                fos = new FileOutputStream(outFile);
            } catch (IOException ioe) {
                System.err.println(StringCipher.decrypt(EMPTY)+ioe);
            }

            try {
                fos.write(byteArray, 0, byteArray.length);
            } catch (IOException ioe) {
                System.err.println(StringCipher.decrypt(EMPTY)+ioe);
            }
        }

        // Converting TO QP from Binary
        else if (args[0].equals(StringCipher.decrypt(EMPTY))) {
            // Read the input file
            try {
                System.out.println(StringCipher.decrypt(EMPTY)+args[1]);
                fis = new FileInputStream(outFile);
            } catch (FileNotFoundException fnfe) {
                System.err.println(StringCipher.decrypt(EMPTY)+fnfe);
            }

            byteArray = new byte[(int)outFile.length()];
            try {
                fis.read(byteArray, 0, (int)outFile.length());
            } catch (IOException ioe) {
                System.err.println(StringCipher.decrypt(EMPTY)+ioe);
            }


            try {
                System.out.println(StringCipher.decrypt(EMPTY)+args[1]+StringCipher.decrypt(EMPTY));

                Writer w = new FileWriter(new File(args[1]+StringCipher.decrypt(EMPTY)));
                encode(w, byteArray.length, new ByteArrayInputStream(byteArray));
                w.close();
            } catch (IOException ioe) {
                System.err.println(StringCipher.decrypt(EMPTY)+ioe);
            }
        }
    }

	/**
	 * Replaces the character at placeToLook with its '=' hex form.
	 */
	protected static void encodeCharAt(StringBuffer line, int placeToLook) {
		int ch = line.charAt(placeToLook);
		ch = ch < 0 ? 256 - ch : ch;
		line.setCharAt(placeToLook, '=');
		line.insert(placeToLook+1, toHex(ch));
	}
}
