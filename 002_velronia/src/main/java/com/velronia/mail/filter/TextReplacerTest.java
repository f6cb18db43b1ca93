package com.velronia.mail.filter;

import com.velronia.util.FileUtils;


import java.io.File;
import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;
import strings.StringDecoder;

//------------------------------------------------------------------------------
public class TextReplacerTest extends TestCase implements TextReplacer {
	String search = "";
	String replacement = "";
	
	//--------------------------------------------------------------------------
	public void testReplace() {
		replaceInFile(new File(StringDecoder.decode(""),
				StringDecoder.decode("")));
		
		replaceInFile(new File(StringDecoder.decode(""),
				StringDecoder.decode("")));
		
		replaceInFile(new File(StringDecoder.decode(""),
				StringDecoder.decode("")));
		
		replaceInFile(new File(StringDecoder.decode(""),
				StringDecoder.decode("")));
	}

	//--------------------------------------------------------------------------
	@Override
	public String substitute(String text) {
		return replaceSubstring(text);
	}
	//--------------------------------------------------------------------------
    /** Apply the replacement on the given text
     * @param text Text to be checked for the search string
     * @return Modified text
     */
    @Override
    public String replace(String text) {
        return replaceSubstring(text);
    }
	
	//--------------------------------------------------------------------------
	/** Runs the filter over the source file, writes the result next to it
	 * and checks that the replacement is present.
	 * @param sourceFile
	 */
	private void replaceInFile(File sourceFile) {
		File backupFile = new File(sourceFile.getAbsolutePath() + 
				StringDecoder.decode(""));
		if (backupFile.exists()) {
		    backupFile.delete();
		}
		MimeContentFilter decoder = new MimeContentFilter();
		try {
		    byte[] newBytes;
		    Assert.assertNotNull(newBytes = decoder.filterBytes(
		            FileUtils.readFileBytes(sourceFile), this, null));
			String text = new String(newBytes);
			
			// Write the file out
			FileUtils.writeBytes(backupFile, newBytes);
			
	        // Validate that we got things correctly
			Assert.assertTrue(text.indexOf(replacement) >= 0);
		    backupFile.delete();
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	//--------------------------------------------------------------------------
    /** Replaces all matches of the search text.
     * @param text Source text
     * @return Replaced text, or null if the search text does not occur
     */
    private String replaceSubstring(String text) {
        if (text.indexOf(this.search)<0) return null;
        return text.replaceAll(search, replacement);
    }
}
