/*
 * Stand-in for mime.parser.core.MimeParseState of the outside MIME stream parser library, which some
 * callers (com.velronia.mail.filter.MimeRewriter, com.velronia.wefmanager.mail.AttachmentProcessor)
 * name under the package mime.parser.core and others under mime.stream.parser (see the stand-ins there,
 * which do the work). Written from those callers: the state the parsers of one message share.
 */
package mime.parser.core;

import mime.stream.parser.ParseContext;

public class MimeParseState extends ParseContext {

	/** whether the caller wants a broken message read as far as it goes; the parser always keeps the parts it read */
	public void setIgnoreErrors(boolean ignoreErrors) {
	}
}
