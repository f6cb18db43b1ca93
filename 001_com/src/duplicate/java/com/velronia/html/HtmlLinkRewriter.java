/*
 * Rewrites attribute values in HTML text so that relative links become absolute against a base
 * URL, and provides two character-level tag filters. inlineResources runs inlineAttribute once for
 * each of four attribute names, and each pass reads the text returned by the pass before.
 * inlineAttribute finds every occurrence in a lowercased copy, asks parseAttribute for the start
 * and end indices of the value, and passes that substring to resolveUrl. maskNonTagText and
 * stripTags do not use the link path; stripTags logs through the static logSource.
 */
package com.velronia.html;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.regex.CountLimiter;
import unnamed.Crypticator;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class HtmlLinkRewriter {


    /**
     * stripTags passes this as the log source when FileUtils2.clean shortens its output; because
     * it is static, one value serves every instance.
     */
    public static String logSource="";
    /**
     * Resolves the values of several tag attributes against the given URL
     * 
     * @param url
     * @param root
     * @param innerText
     * @return
     */
    public String inlineResources(URL url, String root, String innerText){
        
        String txt;
        // Four passes, each building a new string from the text the previous pass returned.
        txt = inlineAttribute(Crypticator.decrypt(""),         url, innerText);
        txt = inlineAttribute(Crypticator.decrypt(""),  url, txt);
        txt = inlineAttribute(Crypticator.decrypt(""),            url, txt);
        txt = inlineAttribute(Crypticator.decrypt(""),              url, txt);
        
        return txt;
    }
    /**
     * Resolve the values of a HTML Tag attribute against the given URL
     * 
     * @param attrName
     * @param url
     * @param innerText
     * @return
     */
    private String inlineAttribute( String attrName, URL url, String innerText){
        
        
        // The extra capacity leaves room for resolved URLs that are longer than the links they
        // replace; the buffer still grows if that is not enough.
        StringBuffer sb = new StringBuffer(innerText.length() + 1000);
        
        // Names are matched on a lowercased copy so that their letter case does not matter, while
        // output is copied from innerText at the same indices; attrName has to be lowercase itself
        // to match.
        String lcInnerText = innerText.toLowerCase();
        int start = 0;
        // pointer marks the first character of innerText not yet copied to sb; each round copies
        // up to the next match and then moves pointer past the handled value.
        for(int i, pointer=start;;){
            // When there is no further occurrence, the rest of the text is copied and the loop
            // ends, so text without any occurrence comes back unchanged.
            if((i = lcInnerText.indexOf( attrName, pointer)) == - 1){
                sb.append( innerText.substring( pointer));
                break;
            }
            sb.append( innerText.substring( pointer, i));
            
            
            CountLimiter cl;
            // Parsing starts at the match, and parseAttribute skips the name itself; only the
            // indices it records are used here.
            cl = parseAttribute( attrName, lcInnerText, i, new StringBuffer(512));
            
            // Once found, getLimit() is the first character of the value and getCount() is just
            // past its last one. Example: x="img/a.png" at i=0 with attrName x gives limit 3 and
            // count 12, so img/a.png is resolved, x=" is copied unchanged and pointer becomes 12,
            // which leaves the closing quote for the next copy.
            if (cl.isLimitReached()){
                String resolvedUrl = resolveUrl(url, innerText.substring(cl.getLimit(), cl.getCount()));
                sb.append( innerText.subSequence( i, cl.getLimit()));
                sb.append( resolvedUrl);
                pointer = cl.getCount();
            }else{
                // The rest of the original text from i is copied unchanged before logging, so the
                // output stays complete.
                sb.append( innerText.substring( i));

                // The value could not be parsed: the text before it is written to a temporary file and logged
                try {

                    // Only the lowercased text before the match goes to the file, which
                    // deleteOnExit removes when the JVM exits.
                    File f = File.createTempFile(Crypticator.decrypt(""), Crypticator.decrypt(""));
                    FileUtils2.writeStringToFile(f, lcInnerText.substring(0, i));
                    Logger2.log2(40000,this, Crypticator.decrypt("") 
                            + attrName + Crypticator.decrypt("") +i + Crypticator.decrypt("") + f );

                    f.deleteOnExit();
                    
                } catch (IOException e) {
                    Logger2.logWithLevel(40000, this, e.getMessage(), e);
                }
                // Once one value fails to parse, no later occurrences are examined.
                break;
            }
        }
        return sb.toString();
    }
    /**
     * Extract a HTML tag attribute's value from the passed innerText
     * 
     * @param attrname
     * @param lcInnerText
     * @param pointer
     * @param sb
     * @return
     */
    private CountLimiter parseAttribute( String attrname, String lcInnerText, int pointer, StringBuffer sb){
         
        // These states cover the text before '=', the text after '=' but before the value, and the
        // inside of a quoted value.
        int lookingForAttrib = 1;       // abcd=
        int lookingForValue =  2;       // ="
        int parsingValueChar = 3;       // sdsd"
        
        int parsingSate = lookingForAttrib;
        
        CountLimiter cl = new CountLimiter();
        pointer += attrname.length();
        while(pointer < lcInnerText.length()){
            char c = lcInnerText.charAt( pointer ++);
            switch(c){
            // Carriage return and line feed, handled the same way as a space.
            case 13:
            case 10:
            case ' ':
                // Whitespace is kept only inside a value
                if ( parsingSate == parsingValueChar){
                    sb.append(c);
                }
                    
                break;
            case '=':
                if(parsingSate == lookingForAttrib){
                    parsingSate = lookingForValue;
                }else if ( parsingSate == parsingValueChar){
                    sb.append(c);
                }
                break;
            // Either kind of quote opens a value, and either kind closes it, whichever one opened
            // it; the limit is the index just after the opening quote.
            case '"':
            case '\'':
                if(parsingSate == lookingForValue){
                    cl.setLimit( pointer);
                    parsingSate = parsingValueChar;
                }else if ( parsingSate == parsingValueChar){
                    // pointer has already moved past the quote, so pointer - 1 is the index of the
                    // closing quote, which is the exclusive end of the value.
                    cl.setCount( pointer - 1);
                    return cl;
                }
                break;
            case '>':
                // '>' ends an unquoted value or one not yet begun; before '=' it is ignored and
                // scanning goes on.
                if ( parsingSate == parsingValueChar || parsingSate == lookingForValue){
                    cl.setCount( pointer - 1);
                    return cl;
                }
                break;
            default:
                if ( parsingSate == parsingValueChar || parsingSate == lookingForValue){
                    // An unquoted value starts at its first non-space character, and the state
                    // stays lookingForValue. Later spaces are therefore left out of sb but remain
                    // inside the limit..count range; '>' ends the value, while a quote restarts it
                    // just after that quote.
                    if ( parsingSate == lookingForValue && sb.length() == 0){
                        cl.setLimit( pointer - 1);
                    }
                    sb.append(c);
                }
                break;
            } // switch
        } // while
        
        // Reached when the text ends before any value closes.
        return cl;
        
    }
    /**
     * Resolve an url against a base url
     * 
     * @param url
     * @param link
     * @return
     */
    private String resolveUrl(URL url, String link){
        
        try {
            // A link that java.net.URL accepts is returned unchanged; only a MalformedURLException
            // leads to resolution.
            new URL(link);
        } catch (MalformedURLException e) {
            try {
                URI base = url.toURI();
                URI myuri = base.resolve(link);
                return myuri.toString();
            }catch(Exception ex){
                // A failure in toURI or resolve is logged at level 30000, and the link is returned
                // as given.
                Logger2.log2(30000, this, Crypticator.decrypt("") + link + Crypticator.decrypt("") + ex.getMessage());
            }
        }
        return link;        

    }
    
    /**
     * Converts non-tag text to spaces while keeping tags and line breaks, so that the line
     * numbers of the tags stay the same
     * 
     * @param input
     * @return
     */
    public String maskNonTagText( String input){
        
        final char TAG_START_CHAR = '<' ;
        final char TAG_END_CHAR = '>' ;
        
        final int start = 0;
        final int inTag = 1;
        
        int state = start;

        // Every input character yields exactly one output character, so offsets are kept as well
        // as line numbers. Example: a<b>c>d becomes " <b>   ".
        StringBuffer sb = new StringBuffer(input.length());
        for 
            (
             int I=0, j=I;
             I < input.length();
             I = ++j
            ){
                char c = 0;

                switch(c = input.charAt(j)){
                case TAG_START_CHAR:
                    // A '<' inside a tag is blanked instead of starting a nested tag.
                    if (state == start){
                        state = inTag;
                        sb.append(c);
                    }else{
                        sb.append(' ');
                    }
                    break;
                case TAG_END_CHAR:
                    // A '>' outside a tag is blanked.
                    if (state == inTag){
                        state = start;
                        sb.append(c);
                    }else{
                        sb.append(' ');
                    }
                    break;
                case '\r':
                case '\n':
                    for(;;){
                        // Line breaks are never converted so that line numbers stay the same.
                        sb.append(c);
                        break;
                    }
                    break;
                default:
                    if (state == inTag){
                        sb.append(c);
                    }else{
                        sb.append(' ');
                    }

                }// switch
                
        }// for each character

        return sb.toString();

    }
    public String stripTags(String s){
        StringBuffer sb = new StringBuffer(s.length());
        // FileUtils2.strip removes three Crypticator strings before the scan starts.
        s = FileUtils2.strip(s, Crypticator.decrypt(""), true);
        s = FileUtils2.strip(s, Crypticator.decrypt(""), true);
        s = FileUtils2.strip(s, Crypticator.decrypt(""), true);
        
        final char TAG_START_CHAR = '<' ;
        final char TAG_END_CHAR = '>' ;
        
        final int start = 0;
        final int inTag = 1;
        // -1 matches neither constant, so everything before the first '>' is replaced instead of
        // copied.
        int state = -1;

        char[] charVector = s.toCharArray();
        for 
        (
         int I=0, j=I;
         I < charVector.length;
         I = ++j
        ){
            
            switch(charVector[j]){
            // '<' sets the state to start and '>' sets it to inTag, so characters are copied only
            // between a '>' and the next '<'; each bracket is replaced by a Crypticator string.
            case TAG_START_CHAR:
                state = start;
                sb.append(Crypticator.decrypt(""));
                break;
            case TAG_END_CHAR:
                state = inTag;
                sb.append(Crypticator.decrypt(""));
                break;
            default:
                if (state == inTag){
                    sb.append(charVector[j]);
                }else{
                    sb.append(Crypticator.decrypt(""));
                }
                
            }
            
        }
        
        s = sb.toString();
        String cleaned = FileUtils2.clean(s, false);
        // If clean removed characters, the change is logged at level 40000 with a new Throwable to
        // capture the calling stack; the cleaned text is returned in either case.
        if (s.length() != cleaned.length()){
            Logger2.logWithLevel( 40000, logSource, Crypticator.decrypt(""), new Throwable()); 
        }
        return cleaned;
    
    }
}
