/*
 * Converts Java primitives, arrays of them, and strings to and from byte arrays. The decoders read
 * multi-byte values most significant byte first. Scalar decoders check the array length and return
 * zero, false or null instead of throwing. Array decoders copy each element's bytes into one
 * reused scratch array and call the scalar decoder. Int and long encoding goes to ByteCodec
 * through emptyBytesForInt and emptyBytesForLong, which the float, double and array encoders also
 * use. String and boolean arrays carry a count prefix that the decoders read as four bytes.
 */
package com.velronia.util;

/**
*  Utility class to perform some of the conversion operations on Java bytes.
**/
public class ByteUtils {

  /**
   * Reinterprets 8 bytes as IEEE 754 bits via bytesToLong; null or any other length gives 0.0, so
   * a real zero and bad input look the same.
   */
  public static double bytesToDouble(byte bytes[]) {
    if(bytes==null)
      return 0;
    if(bytes.length!=8)
      return 0;
    else
      return Double.longBitsToDouble( bytesToLong(bytes));
  }

  public static int bytesToInt(byte bytes[]) {
    if(bytes==null) return 0;
    if(bytes.length!=4) return 0;
    // Masking with 0xff before shifting stops sign extension: {0x00,0x00,0x01,0x02} gives (1<<8)|2
    // = 258, and four 0xFF bytes give -1.
    int value =
      ((0xff & bytes[0]) << 24) |
      ((0xff & bytes[1]) << 16) |
      ((0xff & bytes[2]) << 8) |
      ((0xff & bytes[3]) << 0);
    return value;
  }

  public static long bytesToLong(byte bytes[]) {
    if(bytes==null) return 0;
    if(bytes.length!=8) return 0;
    // Each byte is widened to long before masking so shifts of 32 or more act on 64 bits; an int
    // shifted by 56 would have its shift taken mod 32.
    long value =
      ((0xff & (long)bytes[0]) << 56) |
      ((0xff & (long)bytes[1]) << 48) |
      ((0xff & (long)bytes[2]) << 40) |
      ((0xff & (long)bytes[3]) << 32) |
      ((0xff & (long)bytes[4]) << 24) |
      ((0xff & (long)bytes[5]) << 16) |
      ((0xff & (long)bytes[6]) << 8) |
      ((0xff & (long)bytes[7]) << 0);
    return value;
  }

  public static String bytesToString(byte inbytes[]) {
    if (inbytes==null)
      return null;
    // Decodes with the platform default charset, the same one stringToBytes encodes with.
    return new String(inbytes);
  }

   
  public static byte firstByte(byte[] inBytes) {
    if(inBytes==null) return (byte)0;
    // Returns 0 for null or empty input, which callers cannot tell apart from a real zero first
    // byte.
    if(inBytes.length==0) return (byte)0;
    return inBytes[0];
  }

  public static char bytesToChar(byte bytes[]) {
    if(bytes == null) return (char)0;
    if(bytes.length!=2) return (char)0;
    // High byte then low byte: {0x00,0x41} gives 0x0041, which is 65.
    char c =
      (char)(
      ((0xff & bytes[0]) << 8) |
      ((0xff & bytes[1]) << 0));
    return c;
  }

  public static byte[] emptyBytesForInt(int null_int) {
    // The byte order is whatever ByteCodec.intToBytes produces; stringsToBytes copies exactly four
    // bytes of this result as its count prefix.
    return ByteCodec.intToBytes(null_int);
  }

  public static byte[] emptyBytesForLong(long null_int) {
    return ByteCodec.longToBytes(null_int);
  }
 
  public static float bytesToFloat(byte bytes[])
  {
   // Has no checks of its own; bytesToInt returns 0 for null or wrong-length input, which becomes
   // +0.0f.
   int i = ByteUtils.bytesToInt(bytes);
    return Float.intBitsToFloat(i);
  }

   
  public static short bytesToShort(byte b[]) {
    if(b==null) return 0;
    if(b.length!=2) return 0;
    // Null or any length other than 2 gives 0; otherwise the pair is combined by bytePairToShort.
    short s = bytePairToShort(b[0],b[1]);
    return s;
  }

  public static byte[] booleanToBytes(boolean b) {
    byte[] bytes = new byte[1];
    // Writes 1 for true and 0 for false; bytesToBoolean treats any nonzero first byte as true.
    bytes[0] = (byte)(b?1:0);
    return bytes;
  }

  public static byte[] floatToBytes(float f) {
    // Raw bits keep the exact NaN payload instead of collapsing every NaN to the canonical value.
    int i = Float.floatToRawIntBits(f);
    return emptyBytesForInt(i);
  }

  public static byte[] asBytes(byte[] inBytes) {
    // Returns the same array reference, so writes through the result change the caller's array.
    return inBytes;
  }

  /**
  Converts a string to a byte array. If null is passed, then null is returned.
  */
  public static byte[] stringToBytes(String s) {
    if(s == null) return null;
    // Encodes with the platform default charset, matching bytesToString.
    return s.getBytes();
  }

  /**
  Converts a char to a 2 byte big-endian array.
  */
  public static byte [] charToBytes(char c) {
    byte[] b = new byte[2];
    // Puts the high byte first: 'A' (0x0041) becomes {0x00,0x41}, which is the layout bytesToChar
    // reads back.
    b[0] = (byte)((c >> 8) & 0xFF);
    b[1] = (byte)((c >> 0) & 0xFF);
    return b;
  }

  public static byte[] doubleToBytes(double d) {
    // Raw bits mirror bytesToDouble, which reinterprets the same 64 bits.
    long l = Double.doubleToRawLongBits(d);
    return emptyBytesForLong(l);
  }

  public static byte [] shortToBytes(short s) {
    byte b[] = new byte[2];
    // (s >> 8) sign-extends negative values, but & 0xFF keeps only the low 8 bits, so -2 becomes
    // {0xFF,0xFE}.
    b[0] = (byte)((s >> 8) & 0xFF);
    b[1] = (byte)((s >> 0) & 0xFF);
    return b;
  }

  public static byte []  copyBytes(byte[] bytes) {
    // No copy is made; the caller receives its own array back.
    return bytes;
  }

  public static byte [] byteToBytes(byte b) {
    byte by[] = new byte[1];
    by[0] = b;
    return by;
  }

  public static boolean bytesToBoolean(byte b[]) {
    // Reads only the first byte. Null, empty or a zero first byte gives false.
    if(b==null || b.length==0)
      return false;
    else if(b[0]==0)
      return false;
    else
      return true;
  }

  public static short bytePairToShort(byte b1, byte b2)
  {
   // The cast back to short restores the sign: 0xFF then 0xFE gives 0xFFFE, which is -2.
   short s =
      (short) (
          ((0xff & b1) << 8) |
          ((0xff & b2) << 0));
    return s;
  }

  public static byte[] intsToBytes(int ii[]) {
    if(ii==null)
      return null;
    // Each int fills four slots starting at i*4; the copy expects emptyBytesForInt to return at
    // least four bytes.
    byte bytes[] = new byte[ii.length * 4];
    for(int i = 0; i<ii.length; i++)
      System.arraycopy(emptyBytesForInt(ii[i]),0,bytes,i*4,4);
    return bytes;
  }

  public static byte[] longsToBytes(long ll[]) {
    if(ll==null)
      return null;
    // Each long fills eight slots starting at i*8.
    byte bytes[] = new byte[ll.length * 8];
    for(int i = 0; i<ll.length; i++)
      System.arraycopy(emptyBytesForLong(ll[i]),0,bytes,i*8,8);
    return bytes;
  }

  public static byte[] stringsToBytes(String values[]) {
    if(values==null)
      return null;
    // The layout is a count, then one 4-byte length per entry, then the concatenated string bytes;
    // {"ab", null} gives 4 + 2*4 + 2 = 14 bytes.
    int totalLength=0;
    byte countBytes[] = emptyBytesForInt(values.length);
    totalLength+=countBytes.length;
    int lengths[]=new int[ values.length ];
    totalLength += 4 * lengths.length;
    byte[][] bytes = new byte[ values.length ][];
    for(int i = 0; i<values.length; i++)
      if(values[i]!=null ) {
        bytes[i]=stringToBytes( values[i]);
        lengths[i]=bytes[i].length;
        totalLength+=bytes[i].length;
      } else {
        // A null entry is stored as length 0 with no data bytes.
        lengths[i]=0;
        bytes[i]=new byte[0];
      }
    byte[] result = new byte[ totalLength];
    System.arraycopy(countBytes,0,result,0,4);
    byte lengthBytes[]=intsToBytes( lengths);
    // totalLength is reused here as the write offset, starting just after the 4-byte count.
    totalLength=4;
    System.arraycopy(lengthBytes,0,result,totalLength,lengthBytes.length);
    totalLength+=lengthBytes.length;
    for(int i = 0; i<bytes.length; i++) {
      System.arraycopy(bytes[ i],0,result,totalLength,bytes[ i] .length);
      totalLength+=bytes[ i] .length;
    }
    return result;
  }

  public static float[] bytesToFloats(byte bytes[]) {
    if(bytes==null)
      return null;
    // Input must be a whole number of 4-byte groups; empty input gives an empty array.
    if(bytes.length%4 != 0)  return null;
    float floats[]=new float[ bytes.length/4 ];
    // One scratch array serves every element, because bytesToFloat only reads it during the call.
    byte[] subarray = new byte[4];
    for(int i = 0; i<floats.length; i++) {
      subarray[0]=bytes[ i*4];
      subarray[1]=bytes[ i*4+1];
      subarray[2]=bytes[ i*4+2];
      subarray[3]=bytes[ i*4+3];
      floats[ i] =bytesToFloat(subarray);
    }
    return floats;
  }

  public static byte [] floatsToBytes(float ff[]) {
    if(ff==null)
      return null;
    byte bytes[] = new byte[ ff.length * 4];
    for(int i = 0; i<ff.length; i++)
      System.arraycopy(floatToBytes(ff[i]),0,bytes,i*4,4);
    return bytes;
  }

  public static String []bytesToStrings(byte bytes[]) {
    if(bytes==null)
      return null;
    // Needs the 4-byte count, and then the whole lengths table must fit before any string is
    // decoded.
    if(bytes.length<4)
      return null;
    byte[] subarray = new byte[ 4];
    System.arraycopy(bytes,0,subarray,0,subarray.length);
    int count=bytesToInt(subarray);
    if(bytes.length<4+count*4)
      return null;
    subarray = new byte[4*count];
    System.arraycopy(bytes,4,subarray,0,subarray.length);
    int lengths[] = bytesToInts(subarray);
    if(lengths==null)
      return null;
    String strings[]=new String[  count];
    // String data begins after the count and the count*4 lengths table; with 2 strings it starts
    // at offset 12.
    int offset=4+count*4;
    for(int i = 0; i<strings.length; i++) {
      // Entries of length 0 stay null, so both null and empty strings written by stringsToBytes
      // decode as null.
      if(lengths[ i] >0) {
        // Returns null when a length runs past the end of the input, instead of returning part of
        // the result.
        if(bytes.length<offset+lengths[ i] )
          return null;
        subarray = new byte[  lengths[ i] ];
        System.arraycopy(bytes,offset,subarray,0,subarray.length);
        offset += lengths[ i] ;
        strings[ i] = bytesToString(subarray);
      }
    }
    return strings;
  }

  public static byte [] charsToBytes(char chars[]) {
    if(chars==null)
      return null;
    // Each char takes two bytes, high byte first, starting at i*2.
    byte bytes[] = new byte[ chars.length * 2];
    for(int i = 0; i<chars.length; i++)
      System.arraycopy(charToBytes( chars[ i]),0,bytes,i*2,2);
    return bytes;
  }

  public static byte [] shortsToBytes(short ss[]) {
    if(ss==null)
      return null;
    byte bytes[] = new byte[ ss.length * 2];
    for(int i = 0; i<ss.length; i++)
      System.arraycopy(shortToBytes(ss [i]),0,bytes,i*2,2);
    return bytes;
  }

  public static double[] bytesToDoubles(byte inBytes[]) {
    if(inBytes==null)
      return null;
    // Input must be a whole number of 8-byte groups; empty input gives an empty array.
    if(inBytes.length%8 !=0)
      return null;
    double doubles[]  = new double[  inBytes.length / 8];
    byte[] subarray = new byte[8];
    for(int i = 0; i<doubles.length; i++) {
      subarray[0]=inBytes[ i*8];
      subarray[1]=inBytes[ i*8+1];
      subarray[2]=inBytes[ i*8+2];
      subarray[3]=inBytes[ i*8+3];
      subarray[4]=inBytes[ i*8+4];
      subarray[5]=inBytes[ i*8+5];
      subarray[6]=inBytes[ i*8+6];
      subarray[7]=inBytes[ i*8+7];
      doubles[ i] =bytesToDouble(subarray);
    }
    return doubles;
  }

  public static byte [] doublesToBytes(double dd[]) {
    if(dd==null)
      return null;
    byte bytes[] = new byte[ dd.length * 8];
    for(int i = 0; i<dd.length; i++)
      System.arraycopy(doubleToBytes(dd [ i]),0,bytes,i*8,8);
    return bytes;
  }

  public static char[] bytesToChars(byte bytes[]) {
    if(bytes==null)
      return null;
    if(bytes.length%2 != 0)
      return null;
    char chars[]  = new char[  bytes.length / 2];
    byte[] subarray = new byte[2];
    for(int i = 0; i<chars.length; i++) {
      subarray[0]=bytes[ i*2];
      subarray[1]=bytes[ i*2+1];
      chars[ i] =bytesToChar(subarray);
    }
    return chars;
  }

  public static byte[] booleansToBytes(boolean bools[]) {
    if(bools==null)
      return null;
    byte[] sizeBytes = emptyBytesForInt(bools.length);
    // Size is the count prefix plus ceil(n/8) packed bytes, so 10 booleans need 2 bytes after the
    // prefix.
    byte bytes[] = new byte[ sizeBytes.length + bools.length / 8 + (bools.length%8 !=0?1:0) ];
    System.arraycopy(sizeBytes,0,bytes,0,sizeBytes.length);
    int b=sizeBytes.length;
    int bit=7;
    for(int i = 0; i<bools.length; i++) {
      // Packs from bit 7 down to bit 0, so element 0 becomes the top bit of the first packed byte;
      // |= relies on the new array being zero-filled.
      bytes[ b] |= (bools [ i]?1:0)<<(bit--);
      if(bit<0) {
        bit=7;
        b++;
      }
    }
    return bytes;
  }

 
  public static int[] bytesToInts(byte inBytes[]) {
    if(inBytes==null)
      return null;
    // Input must be a whole number of 4-byte groups; bytesToStrings relies on this to decode its
    // lengths table.
    if(inBytes.length%4 != 0)
      return null;
    int errCode[] = new int[ inBytes.length / 4];
    byte[] subarray = new byte[ 4];
    for(int i = 0; i<errCode.length; i++) {
      subarray[0]=inBytes[ i*4];
      subarray[1]=inBytes[ i*4+1];
      subarray[2]=inBytes[ i*4+2];
      subarray[3]=inBytes[ i*4+3];
      errCode[ i] =bytesToInt(subarray);
    }
    return errCode;
  }

  public static short[] bytesToShorts(byte bytes[]) {
    if(bytes==null)
      return null;
    if(bytes.length%2 != 0)
      return null;
    short shorts[]  = new short[  bytes.length / 2];
    byte[] subarray = new byte[2];
    for(int i = 0; i<shorts.length; i++) {
      subarray[0]=bytes[ i*2];
      subarray[1]=bytes[ i*2+1];
      shorts[ i] =bytesToShort(subarray);
    }
    return shorts;
  }

  public static boolean[] bytesToBooleans(byte bytes[]) {
    if(bytes==null)
      return null;
    if(bytes.length<4)
      return null;
    byte subarray[] = new byte[ 4];
    System.arraycopy(bytes,0,subarray,0,4);
    // Reads the count as a 4-byte big-endian int, then unpacks bits from byte 4 on in the same
    // top-bit-first order booleansToBytes writes.
    int count=bytesToInt(subarray);
    boolean[] result     = new boolean[ count];
    int bytePos=4,bitPos=7;
    for(int i = 0; i<result.length; i++) {
      byte b=bytes[ bytePos];
      // Shifting right and then masking with 1 isolates the bit at bitPos whatever the byte's
      // sign.
      boolean bit=((( b>>bitPos)&1)==1?true:false);
      bitPos--;
      result[ i] = bit;
      if(bitPos<0) {
        bitPos=7;
        bytePos++;
      }
    }
    return result;
  }
 
  public static long[] bytesToLongs(byte bytes[]) {
    if(bytes==null)
      return null;
    // Input must be a whole number of 8-byte groups.
    if(bytes.length%8 != 0)  return null;
    long longs[]  = new long[  bytes.length / 8];
    byte[] subarray = new byte[8];
    for(int i=0; i<longs.length; i++) {
      subarray[0]=bytes[ i*8];
      subarray[1]=bytes[ i*8+1];
      subarray[2]=bytes[ i*8+2];
      subarray[3]=bytes[ i*8+3];
      subarray[4]=bytes[ i*8+4];
      subarray[5]=bytes[ i*8+5];
      subarray[6]=bytes[ i*8+6];
      subarray[7]=bytes[ i*8+7];
      longs[ i] =bytesToLong(subarray);
    }
    return longs;
  }

}// eof-class
