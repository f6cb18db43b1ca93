package com.velronia.settings.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public class LineReader
{
    /**
     * Prints the prompt and reads one line from the stream while a {@link SpinnerThread} keeps printing.
     * The buffers used for reading are wiped afterwards.
     * @return the characters read, or null for an empty line
     */
    public static final char[] readLine(InputStream in, String prompt) throws IOException
    {
        SpinnerThread thread = new SpinnerThread(prompt);
        new Thread(thread).start();
        char[] buff = new char[128];
        char[] last = buff;
        char[] tmp = buff;
        int pos = buff.length;
        int count = 0;
        int value;
        readLoop:
        while (true)
        {
            switch(value = in.read())
            {
                case -1:
                case 10: 
                    break readLoop;
                case 13: 
                    // CR ends the line unless another character follows, which is pushed back
                    int next = in.read();
                    if (next == 10 || next == -1)
                    {
                        break readLoop;
                    }
                    if (! (in instanceof PushbackInputStream)) 
                    {
                        in = new PushbackInputStream(in);
                    }
                    ((PushbackInputStream) in).unread(next);
                    break;
                default:
                    break;
            }
            if (--pos < 0)
            {
                // Allocate new block
                tmp = new char[count + 128];
                pos = tmp.length - count - 1;
                // Copy old block
                System.arraycopy(last, 0, tmp, 0, count);
                // Empty old block 
                Arrays.fill(last, ' ');
                last = tmp;
            }
            tmp[count++] = (char) value;
        }
        thread.stopSpinning();
        if (count == 0) return null; 
        char[] res = new char[count];
        System.arraycopy(tmp, 0, res, 0, count);
        // Wipe the buffer
        Arrays.fill(tmp, ' ');
        return res;
    }
}
