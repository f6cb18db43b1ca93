/*
 * Manages one RSA key pair for DKIM. loadKeyFile reads a versioned binary key file, saveKeyFile
 * generates a pair and writes that file, signMessage signs with the private key, and verifyMessage
 * checks a message's signature. Signing and verifying both send the raw message through
 * CrlfOutputStream (when normalizeLineEndings is set) and then SkipPrefixOutputStream, which drops
 * everything up to its marker, before it reaches the jDKIM body hasher. The domain and selector
 * fields are shared: loadKeyFile, saveKeyFile and parseKeyRecord set them, and signMessage reads
 * domain. Failures are reported through errorMessage, and sometimes exception, instead of being
 * thrown.
 */
package com.velronia.mail;

import com.velronia.util.ByteEncoder;

import com.velronia.util.TempFileManager;

import com.velronia.audit.RsaKeys;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.dns.DnsResolver;
import com.velronia.core.log.Logger2;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.james.jdkim.DKIMSigner;
import org.apache.james.jdkim.DKIMVerifier;
import org.apache.james.jdkim.api.BodyHasher;
import org.apache.james.jdkim.api.SignatureRecord;
import org.apache.james.jdkim.exceptions.FailException;
import org.apache.james.jdkim.exceptions.PermFailException;
import org.apache.james.jdkim.exceptions.TempFailException;

import unnamed.StringDecoder;

/**
 * An instance of this class can be used for the following

 *  Save domain key files     saveKeyFile
 *  Sign  a domain key        signMessage
 *  Verify a domain key       verifyMessage

  Key file format is as follows

 	Sequence of fields is important.

 	Format is as follows

 	|------------------------------------|-----------------------------|
 	|          Data                      |Format                       |
 	|------------------------------------|-----------------------------|
 	|File Format Version                 |Integer, write 1             |
 	|Name of the key file                |UTF Format.                  |
 	|Domain portion of user id           |UTF Format.                  |
 	|Selector                            |UTF Format.                  |
 	|Key Bits                            |Integer                      |
 	|Length of private key in bytes      |Long                         |
 	|Encoded Private Key Data            |Binary                       |
 	|Length of public key in bytes       |Long                         |
 	|Encoded Public Key Data             |Binary                       |
 	|------------------------------------|-----------------------------|

  */

public class DkimKeys extends RsaKeys
{
	/**
	 * The selector of the current key. loadKeyFile, saveKeyFile and parseKeyRecord set it.
	 */
	private String selector;
	/**
	 * The domain the key belongs to. signMessage passes it to buildDomainKeyName, so it must be
	 * set before signing.
	 */
	private String domain;
	private PrivateKey privateKey;
	private PublicKey publicKey;
	private boolean normalizeLineEndings = true;
	/**
	 * The records from the last verifyMessage call that reached verifier.verify. It stays null
	 * until such a call.
	 */
	private List<SignatureRecord> signatures;

	/**
	 * Maps each VerifyResult to a decoded display string. The final branch covers any other value,
	 * including null, since null matches none of the comparisons.
	 */
	public static String describeStatus(VerifyResult result)
	{
		if (result == VerifyResult.NONE)
			return StringDecoder.decode("");
		else if (result == VerifyResult.PASSED)
			return StringDecoder.decode("");
		else if (result == VerifyResult.KEY_ERROR)
			return StringDecoder.decode("");
		else if (result == VerifyResult.FAILED)
			return StringDecoder.decode("");
		else if (result == VerifyResult.ERROR)
			return StringDecoder.decode("");
		else
			return StringDecoder.decode("");
	}

	/**
	 * Load a key file from disk. The caller must specify the selector value. A key
	 * file is valid only for a single selector. So the loading does not succeed if
	 * the selector does not match.
	 *
	 */

	public boolean loadKeyFile (File aFile, String aSelector)
	{
		// Reset here so that exception reflects only this call. Only the IOException path below
		// sets it again; the version, selector and length checks set errorMessage alone.
		exception = null;

		InputStream input_stream = null;
		DataInputStream data_input_stream = null;

		try
		{
			input_stream = new BufferedInputStream(new FileInputStream(aFile));
			data_input_stream = new DataInputStream(input_stream);

			// Fields must be read in exactly the order saveKeyFile writes them. Only format
			// version 1 is accepted.
			int key_file_version = data_input_stream.readInt();
			if (key_file_version != 1)
			{
				errorMessage = new StringBuilder().append(StringDecoder.decode("")).append(aFile).toString();
				return false;
			}

			data_input_stream.readUTF();								// Name of the key file
			domain = data_input_stream.readUTF();						// Domain Portion of User Id
			String selector = data_input_stream.readUTF();				// Selector
			// The selector is compared case-insensitively. On a mismatch the method returns before
			// any key is decoded, so the old keys stay in place, but domain has already been
			// overwritten above.
			if (!selector.equalsIgnoreCase(aSelector))
			{
				errorMessage = new StringBuilder().append(StringDecoder.decode("")).append(aSelector).append(StringDecoder.decode("")).append(selector).toString();
				return false;
			}

			this.selector = selector;

			data_input_stream.readInt();								// Bits in the public key

			// The long is narrowed to int and then checked against 1048576 bytes. The public key
			// length read below gets no such check.
			int private_key_length = (int)data_input_stream.readLong();	// Length of the private key in bytes
			if (private_key_length > 1048576L)
			{
				errorMessage = new StringBuilder().append(StringDecoder.decode("")).append(private_key_length).append(StringDecoder.decode("")).append(aFile).toString();
				return false;
			}

			byte[] buffer = new byte[private_key_length];

			data_input_stream.read(buffer, 0, private_key_length);

			// Key decoding is done by the inherited RsaKeys method, and its result replaces the
			// current private key.
			this.privateKey = decodePrivateKey (buffer);

			int public_key_length = (int)data_input_stream.readLong();	// Length of the public key in bytes
			buffer = new byte[public_key_length];

			data_input_stream.read(buffer, 0, public_key_length);

			this.publicKey = decodePublicKey (buffer);

			return true;
		}
		catch (IOException ex)
		{
			// An IOException lands here, including end of file before all fields are read (readInt
			// and readLong throw EOFException). The code records the message and exception and
			// falls through to return false.
			errorMessage = new StringBuilder().append(StringDecoder.decode("")).append(aFile).append(StringDecoder.decode("")).append(ex.getMessage()).toString();
			exception = ex;
		}
		finally
		{
			// Errors while closing are ignored, so they cannot replace the result the method
			// already chose.
			try
			{
				if (data_input_stream != null)
					data_input_stream.close();

				if (input_stream != null)
					input_stream.close();
			}
			catch (IOException ex)
			{
			}

		}

		return false;

	}

	public String getDomain()
	{
		return domain;
	}


	public PrivateKey getPrivateKey()
	{
		return this.privateKey;
	}


	public PublicKey getPublicKey()
	{
		return this.publicKey;
	}


	/**
	 * Returns NONE when the signature header is missing or empty, or when parseKeyRecord rejects
	 * it. Returns ERROR on a header parsing or hashing I/O failure, KEY_ERROR on
	 * PermFailException, FAILED on other jDKIM failures, and PASSED once verify returns without
	 * throwing.
	 */
	public VerifyResult verifyMessage(byte[] email_message_bytes)
	{
		try
		{
			HeaderMap header_map = new HeaderMap(email_message_bytes);
			// The stored value is the whole header line, name included, and parseKeyRecord
			// tokenizes it.
			String sig = header_map.getFirstValue();
			if (sig == null || sig.isEmpty())
				return VerifyResult.NONE;

			if (!parseKeyRecord(sig))
				return VerifyResult.NONE;

			DKIMVerifier verifier = new DKIMVerifier();
			BodyHasher sink = verifier.newBodyHasher(header_map);

			OutputStream out = null;
			try
			{
				// When newBodyHasher gives null, nothing is hashed and verify is then called with
				// null.
				if (sink!=null)
				{
					out = new SkipPrefixOutputStream(sink.getOutputStream());
					if (normalizeLineEndings)
					{
						out = new CrlfOutputStream(out);
					}
					out.write(email_message_bytes);
					// Closing the hasher's own stream completes the body hash before verify reads
					// it. The wrapper chain in out is closed only afterwards.
					sink.getOutputStream().close();
				}
			}
			catch (IOException ex)
			{
				errorMessage = new StringBuilder().append(StringDecoder.decode("")).append(ex.getMessage()).toString();
				if (out!=null)
				{
					try
					{
						out.close();
					}
					catch (IOException ex2)
					{
					}
				}
				return VerifyResult.ERROR;
			}

			// The verifier's result is kept in signatures, and getSignatures returns it.
			signatures = verifier.verify(sink);

			try
			{
				if (out!=null)
					out.close();
			}
			catch (IOException ex)
			{
			}
			
			return VerifyResult.PASSED;
		}
		catch (MessagingException e)
		{
			errorMessage = new StringBuilder().append(StringDecoder.decode("")).append(e.getMessage()).toString();
			return VerifyResult.ERROR;
		}
		catch (PermFailException e)
		{
			// PermFailException and TempFailException are caught before their common FailException
			// parent. Any other FailException also yields FAILED.
			errorMessage = new StringBuilder().append(StringDecoder.decode("")).append(e.getMessage()).toString();
			return VerifyResult.KEY_ERROR;
		}
		catch (TempFailException e)
		{
			errorMessage = new StringBuilder().append(StringDecoder.decode("")).append(e.getMessage()).toString();
			return VerifyResult.FAILED;
		}
		catch (FailException e)
		{
			errorMessage = new StringBuilder().append(StringDecoder.decode("")).append(e.getMessage()).toString();
			return VerifyResult.FAILED;
		}

	}

	public String getSelector()
	{
		return selector;
	}

	public List<SignatureRecord> getSignatures()
	{
		return signatures;
	}


	/**
	 * Splits the signature text on a decoded delimiter and keeps the text after a two-character
	 * prefix of the matching tokens as selector and domain; when tokens repeat, the last one wins.
	 * Tokens are lowercased first, so both values are lowercase. Returns true, which lets
	 * verification go on, when either value is missing or any Throwable occurs.
	 */
	private boolean parseKeyRecord (String text)
	{
		Tokenizer tok = new Tokenizer(text, StringDecoder.decode(""));
		String selector = null;
		String domain = null;

		try
		{
			for (int i =0; i<tok.countTokens(); i++)
			{
				String temp = tok.getToken(i).toLowerCase().trim();
				if (temp.startsWith(StringDecoder.decode("")))
					selector = temp.substring(2);

				if (temp.startsWith(StringDecoder.decode("")))
					domain = temp.substring(2);
			}

			if (selector == null || domain == null)
				return true;

			// This overwrites the instance's selector and domain, so a later signMessage on the
			// same object uses the verified message's domain.
			this.selector = selector.toLowerCase();
			this.domain = domain;

			// An empty DNS answer for the selector record rejects the signature

			String record = new StringBuilder().append(domain).append(StringDecoder.decode("")).append(selector).toString();

			// The lookup name joins domain and selector with a decoded separator. A null result
			// makes equals throw, and the catch below then returns true.
			String key = DnsResolver.getInstance().lookupDefault(null, record);
			if (key.equals("") || key.equals(""))
				return false;
			else
				return true;
		}
		catch (Throwable throwable)
		{
			return true;
		}
	}

	/**
	 * Keeps the pair passed to this RsaKeys hook as the instance's keys, which signMessage and
	 * exportPublicKey then use.
	 */
	@Override
	protected void onKeyPairGenerated(PrivateKey privateKey, PublicKey publicKey)
	{
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public boolean saveKeyFile (File aOutputFile, String domain, String selector, int bits)
	{
		// Key generation writes both keys to temporary files. Their contents are then copied into
		// the key file in the order loadKeyFile reads them.
		File temp_private_key_file = TempFileManager.getInstance().newTempFile();
		File temp_public_key_file = TempFileManager.getInstance().newTempFile();

		// If generation fails, nothing is written and domain and selector keep their old values.
		if (!generateKeyPair (temp_public_key_file, temp_private_key_file, bits))
			return false;

		try
		{
			// These are set before writing, so they stay changed even if the write then fails.
			this.domain = domain;
			this.selector = selector;

			FileOutputStream fos = new FileOutputStream(aOutputFile);
			DataOutputStream dos = new DataOutputStream(fos);

			// loadKeyFile reads this name field and discards it.
			String key_file_name = "";
			dos.writeInt(1);										// Version of key file format
			dos.writeUTF(key_file_name);							// Name of the key file
			dos.writeUTF(domain);									// Domain Portion of User Id
			dos.writeUTF(selector);									// Selector
			dos.writeInt(bits);										// Key size in bits

			// Each key is written as its file length followed by its bytes. loadKeyFile uses that
			// length to size the buffer it reads into.
			long temp_private_key_file_length = temp_private_key_file.length();
			dos.writeLong(temp_private_key_file_length);
			dos.write(FileUtils2.readFileBytes(temp_private_key_file));

			dos.writeLong (temp_public_key_file.length());
			dos.write(FileUtils2.readFileBytes(temp_public_key_file));

			dos.close();
			fos.close();

			return true;
		}
		catch (IOException ex)
		{
			errorMessage = new StringBuilder().append(StringDecoder.decode("")).append(aOutputFile).append(StringDecoder.decode("")).append(ex.getMessage()).toString();
			exception = ex;

			return false;
		}

	}

	/**
	 * Encodes the public key's standard encoded form with ByteEncoder, folds it into lines and
	 * adds a decoded prefix. If no public key is loaded, it returns null with errorMessage set.
	 */
	public String exportPublicKey()
	{
		exception = null;
		if (publicKey == null)
		{
			errorMessage = "";
			return null;
		}

		String temp = new String(ByteEncoder.encode(publicKey.getEncoded()));
		temp = new StringBuilder().append(StringDecoder.decode("")).append(FileUtils2.foldLines (temp, true)).toString();

		return temp;
	}

	/**
	 * Places the selector and domain between decoded fixed strings. signMessage uses the result
	 * both as the DKIMSigner template and as the argument to newSignatureRecordTemplate.
	 */
	public String buildDomainKeyName (String aDomain, String aSelector)
	{
		return new StringBuilder().append(StringDecoder.decode("")).append(aSelector).append(StringDecoder.decode("")).append(aDomain).append(StringDecoder.decode("")).toString();
	}

	/**
	 * Sign a given e-mail message. The private key must have been loaded
	 * or set beforehand.
	 */

	public String signMessage(byte[] eml_bytes, String selector)
	{
		// The domain comes from this.domain and only the selector from the argument, so
		// loadKeyFile, saveKeyFile or a verification must have set the domain first.
		String domain_key_name = buildDomainKeyName(domain, selector);

		DKIMSigner signer = new DKIMSigner(domain_key_name, privateKey);

		SignatureRecord sig = signer.newSignatureRecordTemplate(domain_key_name);
		try
		{
			BodyHasher sink = signer.newBodyHasher(sig);
			HeaderMap headers = new HeaderMap(eml_bytes);

			OutputStream out;
			try
			{
				// As in verifyMessage, bytes go through CrlfOutputStream and then
				// SkipPrefixOutputStream into the hasher. The hasher's stream is closed before
				// sign so the body hash is complete.
				out = new SkipPrefixOutputStream(sink.getOutputStream());
				if (normalizeLineEndings)
				{
					out = new CrlfOutputStream(out);
				}

				out.write(eml_bytes);
				sink.getOutputStream().close();

				String rc = signer.sign(headers, sink);
				out.close();

				return rc;
			}
			catch (IOException ex)
			{
				// I/O failures are rethrown as MessagingException so that the handler below logs
				// them.
				throw new MessagingException(new StringBuilder().append(StringDecoder.decode("")).append(ex.getMessage()).toString(), ex);
			}
		}
		catch (PermFailException ex)
		{
			// Failures are logged at level 40000 and the method returns an empty string instead of
			// throwing. That empty result is the caller's only sign of failure.
			Logger2.log2(40000, this, new StringBuilder().append(StringDecoder.decode("")).append(ex.getMessage()).toString());
		}
		catch (MessagingException ex)
		{
			Logger2.log2(40000, this, new StringBuilder().append(StringDecoder.decode("")).append(ex.getMessage()).toString());
		}

		return "";
	}

}
