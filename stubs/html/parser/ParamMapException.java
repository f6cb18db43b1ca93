/*
 * Stand-in for html.parser.ParamMapException, the exception of the outside HTML parameter
 * parser (html.parser) that is not on the class path. Written from its callers
 * (com.velronia.tools.scraper.PageScraper): a checked exception with a message.
 */
package html.parser;

public class ParamMapException extends Exception {

	public ParamMapException(String message) {
		super(message);
	}
}
