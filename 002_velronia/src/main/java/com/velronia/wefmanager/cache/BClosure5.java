/*
 * Writes one text line per visited file to a shared output stream. Each line holds the file's
 * name, then its formatted size and last-modified date, each preceded by a decoded separator, and
 * ends with CRLF before being encoded as UTF-8. The name is absolute when no base path was given,
 * and otherwise relative to that base.
 */
package com.velronia.wefmanager.cache;

import com.velronia.util.FileAcceptor;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import unnamed.StringDecoder;

class BClosure5 implements FileAcceptor{

    final CacheFolder owner;
    private final OutputStream out;
    private final Path relativeBase;

    BClosure5(
            final CacheFolder a, 
            final Path base, 
            final OutputStream b) {
        owner = a;
        relativeBase = base;
        out = b;
    }

	/** @see com.velronia.util.FileAcceptor#accept(java.io.File) */
	@Override
	public boolean accept(File a) {
		final String eol, rsuffix;
		String rline, rname;

		rsuffix = 
            StringDecoder.decode("") + 
            FileUtils2.formatSize(a.length()) + 
            StringDecoder.decode("") + FileUtils2.formatDate(a.lastModified());
		eol = "\r\n";

		// A null base selects absolute paths. Path.relativize needs both paths to be of the same
		// kind, both absolute or both relative, or it throws.
		if (relativeBase == null) {
			rname = a.getAbsolutePath();
			rline = rname + rsuffix + eol;

		} else {
			rname = relativeBase.relativize(a.toPath()).toString();
			rline = rname + rsuffix + eol;
		}
		
        // A failed write loses only this file's line, and the walk that calls accept continues.
        try {
            out.write(rline.getBytes(StandardCharsets.UTF_8));
        } catch(IOException e) {
            // write errors are ignored
        }
		// Returns false for every file, whether or not the write succeeded.
		return false;
	}
}
