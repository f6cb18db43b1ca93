package com.velronia.sradef.actions;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.util.SiteManager;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class CssMinifier extends AbstractPage {

	public static final String EMPTY = ""; 
	
	@Override
	public boolean process() {

		File cachedFile = cacheFileFor(request);
		
		try {
			setResponseText (FileUtils2.readFile(cachedFile));
		} catch (FileNotFoundException e) {
			Logger2.log(40000, this, e.getMessage());
			setResponseText (StringDecoder.decode(EMPTY));
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage());
			setResponseText (StringDecoder.decode(EMPTY));
		}
		
		return true;
	}
	
	
	
	/*
	 * Removes comments in place and returns a new string without the comments
	 * */
	private String stripComments (char[] chars) {
		int NORMAL = 0;
		int BEFORE_COMMENT = 1;
		int IN_COMMENT = 2;
		int BEFORE_END = 3;

		int state = NORMAL;
		
		for (int i=0; i<chars.length; i++) {
			switch (chars[i]) {
			case '/': {
				if (state == NORMAL) {
					state = BEFORE_COMMENT;
					continue;
				} else if (state == BEFORE_COMMENT) {
					state = NORMAL;
					continue;
				} else 	if (state == BEFORE_END) {
					// A / inside a comment is ignored  
					// However, this also means we reached the end of a comment
					state = NORMAL;
					
					// Clear the comment - we want to remove it
					chars[i-1] = ' ';
					chars[i] = ' ';
				}

				continue;
			}
			case '*': {
				if (state == BEFORE_COMMENT) {
					state = IN_COMMENT;

					// Clear the comment - we want to remove it
					chars[i-1] = ' ';
					chars[i] = ' ';
				} else if (state == IN_COMMENT) {
					// Just before the comment ends
					state = BEFORE_END;
				} 
				continue;
			}
			default: {
				if (state == IN_COMMENT) {
					chars[i] = ' ';		// Clear the comment - we want to remove it
				} else if (state == BEFORE_END) {
					// A star inside a comment that did not end it
					state = IN_COMMENT;
					
					// Clear the comment - we want to remove it
					chars[i-1] = ' ';
					chars[i] = ' ';
				} else if (state == BEFORE_COMMENT) {
					// A slash not followed by a star does not start a comment
					state = NORMAL;
				}
			}
			}
		}
		
		return new String(chars);
	}
	
	
	/*
	 * Takes css text and returns a block of compressed css
	 * */
	public String minify (String css) {

		if (css == null) {
			return EMPTY;
		}

		StringBuffer buffer = new StringBuffer (css.length());
		char[] chars = css.toCharArray();
		css = stripComments(chars);
		
		int NORMAL = 0;
		int IN_BRACES = 1;
		
		int state = NORMAL;

		StringBuffer selectorBuffer = new StringBuffer ();
		StringBuffer ruleBuffer = new StringBuffer ();

		for (int i=0; i<chars.length; i++) {
			switch (chars[i]) {
			case '{': {
				if (state == NORMAL) {
					state = IN_BRACES;
				}
				break;
			}
			case '}': {
				if (state == IN_BRACES) {
					state = NORMAL;
					buffer.append(mergeRule(selectorBuffer.toString().trim(), ruleBuffer.toString().trim()));		// Get the partial rule shrunk

					// Reset the buffers for the next rule
					selectorBuffer.setLength(0);
					ruleBuffer.setLength(0);
				}
				break;
			}
			default: {
				if (state == NORMAL) {
					selectorBuffer.append(chars[i]);
				} else if (state == IN_BRACES) {
					ruleBuffer.append(chars[i]);
				}
			}
			}
		}
		
		return buffer.toString();
	}

	
	private String mergeRule (String selector, String rule) {
		if (RegexUtils.findStart(selector, StringDecoder.decode(EMPTY)) < 0) {
			return selector + StringDecoder.decode(EMPTY) + rule + StringDecoder.decode(EMPTY);
		}
		
		// The body holds nested rules, render each of them separately
		StringBuffer queryBuffer = new StringBuffer();
		Parser p = new Parser(rule);
		for (int i=0; i<p.rules.size(); i++) {
			
			Rule subRule = p.rules.get(i);
			if (subRule.selector.equalsIgnoreCase(StringDecoder.decode(EMPTY))) {
				queryBuffer.append(StringDecoder.decode(EMPTY));
			} else {
				queryBuffer.append(subRule.render()).append("\r\n");
			}
		}

		return selector + StringDecoder.decode(EMPTY) + queryBuffer.toString() + StringDecoder.decode(EMPTY);
	}
	
	
	public File cacheFileFor (HttpServletRequest r) {
		String sitePath = SiteManager.getInstance().getSitePath(r);
		String basePath = "" + SiteManager.getInstance().getResourceBase(r) + FileUtils2.SEPARATOR;
		String cacheFilePath = basePath + "";
		File cachedFile = new File (cacheFilePath);
		if (cachedFile.exists()) {
			return cachedFile;
		}
		
		try {
			if (null != sitePath
			&& sitePath.length() > 0) {
				String css = FileUtils2.readPath(basePath + StringDecoder.decode(EMPTY));
				css = minify (css);
				FileUtils2.writeFile(cachedFile, css);
				return cachedFile;
			}
		} catch (IOException e) {
			Logger2.logException(40000, this, e.getMessage(), e);
		}
		
		return new File (ServerSettings.getInstance().getConfigFilePath() + "");
	}


	/*
	 * Splits the body of a block into its nested rules
	 * */
	private class Parser {
		List<Rule> rules = new ArrayList<>(10);
		
		Parser (String body) {
			parse(body);
		}
		
		void parse (String body) {
			Tokenizer entries = new Tokenizer(body, StringDecoder.decode(EMPTY));
			for (int i=0; i<entries.countTokens(); i++) {
				Tokenizer pair = new Tokenizer(entries.tokenAt(i), StringDecoder.decode(EMPTY));
				// Entries that do not split into exactly two parts are skipped
				if (pair.countTokens() == 2) {
					rules.add(new Rule(CssMinifier.this, pair.tokenAt(0), pair.tokenAt(1)));
				}
			}
		}
	}


	public static void main(String[] args) {
		CssMinifier c = new CssMinifier();
		String path;
		StringDecoder.decode(EMPTY);
		path = StringDecoder.decode(EMPTY);
		try {
			String css = FileUtils2.loadPath(path);
			System.out.println(c.minify(css));
		} catch (AppException e1) {
			e1.printStackTrace();
		}
	}
}
