package com.velronia.net.lookup;

import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import java.net.InetAddress;
import java.net.UnknownHostException;

import unnamed.StringDecoder;

/**
 * <p> Represents a range of IP addresses, specified in a notation
 * similar to CIDR, as in "127.0.0.1/8".  It may also be a single IP
 * address, with no qualifier, in which case it is considered to be a
 * range of one address.
 *
 * <p> Addresses qualified in CIDR notation match all addresses whose
 * leading bits, as many as indicated by the suffix, are equal to the
 * leading bits of the address specified by the prefix.
 *
 * <p>For example, the range specification "127.0.0.1/24" specifies
 * the range of addresses from 127.0.0.0 to 127.0.0.255.  That is, the
 * first three quad-bytes must be the same, while the last one is
 * free.  The actual value of the last byte of the IP address
 * specified on the LHS of the CIDR qualifier is irrelevant.
 */
public final class IpRange {

    private final int prefixLength;
    private final InetAddress address;


    // ----------------------------------------------------------------
    //
    //  Public Methods
    //
    // ----------------------------------------------------------------


    /**
     * <p>Creates an IpRange.  This method accepts both normal IP
     * addresses ("127.0.0.1") as well as addresses qualified in
     * CIDR style suffix notations ("127.2.3.0/16").
     *
     * @param specification The CIDR IP specification.
     */
    public IpRange(String specification)
    {
        // A prefix length of -1 marks a regular address without a
        // CIDR suffix.
        if (specification.indexOf('/') > 0) {
            Tokenizer tokenizer = new Tokenizer(specification, "");
            specification = tokenizer.getToken(0);
            prefixLength = Integer.parseInt(tokenizer.getToken(1));
        } else {
            prefixLength = -1;
        }

        // Initialize the InetAddress.
        address = resolveAddress(specification);
    }


    /**
     * <p>Checks if the specified IP address falls with the range
     * specified by this IpRange.  We do not currently support range
     * comparison between differing IP address types.
     *
     * @param testAddress The address to check for in the range.
     *
     * @return <code>true</code> if this IpRange considers the
     * supplied address to be a member of the range; <code>false</code>
     * if it is not or could not be resolved.
     */
    public boolean matches(String testAddress) {

	try {

	    // Resolve the address to InetAddress format independant
	    // of the actual input type.
	    InetAddress resolved = resolveAddress(testAddress);

	    // We do not accept different address types, otherwise
	    // N.N.N.N would match ffff:ffff:ffff::00NN:NNNN.
	    if (!address.getClass().equals(resolved.getClass()))
		return false;

	    // If there is no CIDR qualifier, then we can do a simple
	    // by-value comparison and just return the result.
	    if (prefixLength < 0)
		return resolved.equals(address);

	    // This is the tricky part, where we have to process or
	    // compare bit by bit.

	    // Get the big-endian bits, as an array of quad-bytes, for
	    // the result and pattern addresses.
	    byte[] resolvedBytes = resolved.getAddress();
	    byte[] addressBytes = address.getAddress();

	    // Check how many whole bytes can be checked using unqualified
	    // comparison.
	    int fullBytes = prefixLength / 8;

	    // The assumption is that the trailing bits of the address
	    // part of the CIDR prefix do not have any identifiable
	    // values.
	    byte maskBits = (byte) ((0xFF00 >> (prefixLength & 7)) & 0xFF);

	    for (int i = 0; i < fullBytes; i++)
		if (resolvedBytes[i] != addressBytes[i])
		    return false;

	    // Check the last byte, which may be qualified by a bit
	    // mask.
	    return maskBits == 0 ||
		(resolvedBytes[fullBytes] & maskBits) ==
		(addressBytes[fullBytes] & maskBits);

	} catch (IllegalArgumentException e) {
		PerfLog.logAt(10000, this, StringDecoder.decode("") + testAddress);
		return false;
	}

    }


    // ----------------------------------------------------------------
    //
    //  Private Methods
    //
    // ----------------------------------------------------------------


    /**
     * <p>Resolves the text to an InetAddress.
     *
     * @param hostname The host name to resolve.
     *
     * @throws IllegalArgumentException If the name could not be
     * resolved, which indicates a parse exception.
     */
    private InetAddress resolveAddress(String hostname)
    {
        try {
            return InetAddress.getByName(hostname);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(StringDecoder.decode("") + hostname, e);
        }
    }

}
