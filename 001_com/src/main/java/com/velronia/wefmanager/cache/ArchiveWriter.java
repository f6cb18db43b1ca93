/*
 * Writes one line for each file passed to accept onto a shared output stream. Each line holds the
 * file path, its formatted size and its last-modified date, encoded as UTF-8 and ended with CRLF.
 * accept returns false for every file.
 */
package com.velronia.wefmanager.cache;

import com.velronia.util.FileAcceptor;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

class ArchiveWriter implements FileAcceptor { 
	final ArchiveFolder outer;
	private final Path path;
	private final OutputStream out;

	ArchiveWriter (ArchiveFolder outer, Path path, OutputStream out) {
		this.outer = outer; 
		this.path = path; 
		this.out = out; 
	}

	@Override
	public boolean accept(File pathname) {

		// Lay the things out side by side.
		String output = new StringBuilder(unnamed.StringDecoder.decode(""))
				.append(FileUtils2.formatSize(pathname.length()))
				.append(unnamed.StringDecoder.decode(""))
				.append(FileUtils2.formatDate(pathname.lastModified()))
				.toString();
		
			try {
				// With no base path, the absolute path is written.
				if (path == null) {
					out.write(new StringBuilder(pathname.getAbsolutePath())
							.append(output).append("\r\n").toString()
							.getBytes(StandardCharsets.UTF_8));
				} else {
					// Path.relativize needs both paths to be of the same kind, both absolute or
					// both relative. For example, base /a and file /a/b/c.txt give b/c.txt.
					out.write(new StringBuilder(
							path.relativize(pathname.toPath()).toString())
							.append(output).append("\r\n").toString()
							.getBytes(StandardCharsets.UTF_8));
				}
			} catch (IOException ex) {
			}

			return false;
		}
	}
