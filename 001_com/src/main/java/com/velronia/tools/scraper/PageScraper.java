/*
 * Runs as a console tool that reads a URL at each prompt and prints several values fetched for it,
 * stopping when the end marker is entered. For each URL, scrapeLoop calls fetchPage once per
 * attribute constant, literal1 through literal6, and only then prints. fetchPage appends the
 * URL-encoded input and the attribute to a fixed prefix and reads the resulting address with
 * FileUtils2.toBytes. It turns the bytes into text and pulls one value out through a chain of
 * ParamMap calls, optionally unescaping HTML entities. The remaining helpers are independent text
 * utilities: two cut fixed two-character pieces out of a regex match, and two apply ordered chains
 * of replacements. No instance state is shared between calls.
 */
package com.velronia.tools.scraper;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexUtils;

import html.parser.ParamMap;
import html.parser.ParamMapException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

public class PageScraper {

    /**
     * Public string constants; scrapeLoop passes literal1 through literal6 to fetchPage as the
     * attribute of each request.
     */
    public static final String literal20 = "";

    public static final String literal22 = "";

    public static final String literal1 = "";

    public static final String literal29 = "";

    public static final String literal49 = "";

    public static final String literal30 = "";

    public static final String literal52 = "";

    public static final String literal24 = "";

    public static final String literal15 = "";

    public static final String literal38 = "";

    public static final String literal3 = "";

    public static final String literal36 = "";

    public static final String literal16 = "";

    public static final String literal47 = "";

    public static final String literal6 = "";

    public static final String literal8 = "";

    public static final String literal31 = "";

    public static final String literal17 = "";

    public static final String literal12 = "";

    public static final String literal50 = "";

    public static final String literal44 = "";

    public static final String literal9 = "";

    public static final String literal32 = "";

    public static final String literal39 = "";

    public static final String literal18 = "";

    public static final String literal4 = "";

    public static final String literal40 = "";

    public static final String literal2 = "";

    public static final String literal7 = "";

    public static final String literal25 = "";

    public static final String literal28 = "";

    public static final String literal5 = "";

    public static final String literal46 = "";

    public static final String literal33 = "";

    public static final String literal37 = "";

    public static final String literal34 = "";

    public static final String literal27 = "";

    public static final String literal13 = "";

    public static final String literal45 = "";

    public static final String literal48 = "";

    public static final String literal10 = "";

    public static final String literal53 = "";

    public static final String literal26 = "";

    public static final String literal21 = "";

    private static final String literal43 = "";

    public static final String literal14 = "";

    public static final String literal42 = "";

    public static final String literal35 = "";

    public static final String literal11 = "";

    public static final String literal19 = "";

    public static final String literal41 = "";

    public static final String literal51 = "";

    public static final String literal54 = "";

    public static final String literal23 = "";

    /**
* Fetches the page for the given URL and attribute and extracts a value from it.
* @param url the URL to look up, URL-encoded before use
* @param attrName the attribute appended to the request
* @param prettyPrint whether HTML entities in the result are unescaped
* @return the extracted value
* @throws AppException if the page cannot be read or parsed
*/
    public String fetchPage(String url, String attrName, boolean prettyPrint) throws AppException {

        // Holds only the prefix at this point; it is rebuilt into the complete request string
        // further down.
        String urlPrefix = StringDecoder.decode("");
        StringDecoder.decode("");

        // If the named charset is not supported, the exception is swallowed and the input URL is
        // used without encoding.
        try {
            url = URLEncoder.encode(url, "");
        } catch (UnsupportedEncodingException ue) {
            // Ignore this one and move on
        }
        // Builds the request as the prefix, a separator, the encoded URL, a second separator and
        // then attrName, which is appended as given and not encoded.
        urlPrefix = new StringBuilder("").append(urlPrefix).append(StringDecoder.decode("")).append(url).append(StringDecoder.decode("")).append(attrName).toString();

        // The complete request string goes to FileUtils2.toBytes, and the bytes become a String in
        // the charset named in the call. The page text is then narrowed through the ParamMap
        // chain, and the first segment's value is taken.
        try {

            // Make the call
            byte[] ba = FileUtils2.toBytes(urlPrefix);
            String page = new String(ba, "");

            // Logs the full page text before extraction, which helps when the ParamMap chain fails
            // to find its markers.
            Logger2.log2(10000, this, page);

            // Extract what we need to extract
            String data = new ParamMap(page).after(StringDecoder.decode("")).before(StringDecoder.decode("")).segment(0).get(StringDecoder.decode(""));

            // StringEscapeUtils.unescapeHtml turns entities back into characters, for example
            // "&amp;" into "&" and "&lt;" into "<".
            if (prettyPrint) data = StringEscapeUtils.unescapeHtml(data);

            return data;

        } catch (ParamMapException pme) {
            // Both checked failures are wrapped in AppException with the original message and
            // cause; runtime exceptions pass through unchanged.
            throw new AppException(pme.getMessage(), pme);
        } catch (UnsupportedEncodingException e) {
            throw new AppException(e.getMessage(), e);
        }
    }

    /**
* Returns characters 1 and 2 of the first match in the line, or an empty
* string if the match is shorter than 6 characters.
*/
    public String extractSegment1(String dateLine) {
        // The length check below guards the substring call. Any match of six or more characters
        // has both index ranges used by the two segment methods.
        dateLine = RegexUtils.extractFirst(dateLine, StringDecoder.decode(""));
        if (dateLine.length() < 6) return "";
        // Example: a match "a12b34" has length 6, so characters at index 1 and 2 give "12".
        String ss = dateLine.substring(1, 3);
        return ss;
    }

    /**
* Applies a fixed series of replacements to the string.
*/
    public String decodeAll(String string) {

        // Each replacement works on the output of the one before it, so reordering these lines can
        // change the result when one step's output contains a later step's search text.
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);
        string = FileUtils2.replace(string, StringDecoder.decode(""), StringDecoder.decode(""), true);

        return string;
    }

    /**
* Returns characters 4 and 5 of the first match in the line, or an empty
* string if the match is shorter than 6 characters.
*/
    public String extractSegment2(String dateLine) {
        dateLine = RegexUtils.extractFirst(dateLine, StringDecoder.decode(""));
        if (dateLine.length() < 6) return "";
        // Example: for the same match "a12b34", indexes 4 and 5 give "34".
        String ss = dateLine.substring(4, 6);
        return ss;
    }

    /**
     * Runs the interactive loop on a fresh instance; the command-line arguments are not read.
     */
    public static void main(String[] args) {
        PageScraper ps = new PageScraper();

        ps.scrapeLoop();
    }

    /**
* Reads URLs one by one and prints the values fetched for each, until the
* end marker is read.
*/
    private void scrapeLoop() {

        // Computed once before the loop and printed unchanged for every URL.
        String inPage = StringDecoder.decode("");
        String url;
        // The entered value is compared with the end marker case-insensitively, so any
        // capitalisation of the marker stops the loop.
        while (!(url = FileUtils2.prompt(StringDecoder.decode(""), StringDecoder.decode(""))).equalsIgnoreCase(StringDecoder.decode(""))) {
            try {

                // All six fetches finish before anything is printed, so a failure in any of them
                // means nothing is printed for that URL.
                String data1 = fetchPage(url, literal1, true);
                String data2 = fetchPage(url, literal2, true);
                String data3 = fetchPage(url, literal3, true);
                String data4 = fetchPage(url, literal4, true);
                String data5 = fetchPage(url, literal5, true);
                String data6 = fetchPage(url, literal6, true);

                // The output order differs from the fetch order: data2 is printed before data1.
                System.out.println(new StringBuilder(StringDecoder.decode("")).append(url).toString());
                System.out.println(new StringBuilder(StringDecoder.decode("")).append(inPage).toString());
                System.out.println(new StringBuilder(StringDecoder.decode("")).append(data2).toString());
                System.out.println(new StringBuilder(StringDecoder.decode("")).append(data1).toString());
                System.out.println(new StringBuilder(StringDecoder.decode("")).append(data3).toString());
                System.out.println(new StringBuilder(StringDecoder.decode("")).append(data4).toString());
                System.out.println(new StringBuilder(StringDecoder.decode("")).append(data5).toString());
                System.out.println(new StringBuilder(StringDecoder.decode("")).append(data6).toString());
                System.out.println(StringDecoder.decode(""));

            } catch (AppException ae) {
                // The error is printed and the loop goes on to the next prompt instead of ending.
                ae.printStackTrace();
            }
        }

    }

    /**
* Applies a fixed series of replacements to the string.
*/
    public String decodeOnce(String string) {
        String from;
        String to;

        // Same ordered replacement chain pattern as decodeAll; each pair is applied to the result
        // of the previous one, so the order of the blocks matters.
        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        from = StringDecoder.decode("");
        to = StringDecoder.decode("");
        string = FileUtils2.replace(string, from, to, true);

        return string;
    }

}
