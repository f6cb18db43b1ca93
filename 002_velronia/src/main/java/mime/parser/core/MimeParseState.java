package mime.parser.core;

/**
 * Settings and state shared by the parsers of one message and its nested messages.
 */
public class MimeParseState {

	private boolean ignoreErrors;
	private int partsRead;

	/** with ignoreErrors set, a message without its closing boundary still gives the parts read */
	public void setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
	}

	public boolean isIgnoreErrors() {
		return ignoreErrors;
	}

	void countPart() {
		partsRead++;
	}

	/** the number of parts the parsers using this state have read */
	public int getPartsRead() {
		return partsRead;
	}
}
