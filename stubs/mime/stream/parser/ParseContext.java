/*
 * Stand-in for mime.stream.parser.ParseContext of the outside MIME stream parser library
 * (mime.stream.parser), which is not on the class path. Written from its caller
 * (com.velronia.core.mail.attach.EmailAttachmentParser), which only creates one and passes it to
 * each PartParser of the same file; it carries no state of its own here.
 */
package mime.stream.parser;

public class ParseContext {
}
