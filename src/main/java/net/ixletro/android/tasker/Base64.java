/*
 * Encodes to and decodes from the standard Base64 alphabet with '=' padding, using two lookup
 * tables that the static initializer fills once. encode turns every three input bytes into four
 * characters. decode reverses this after stripping trailing padding and rejects characters outside
 * the alphabet.
 */
package net.ixletro.android.tasker;

public final class Base64
{
    private static char encodeTable[] = new char[64];
    /**
     * Maps ASCII codes to 6-bit values, with -1 for characters outside the alphabet; its 128
     * entries cover only 7-bit characters.
     */
    private static byte decodeTable[] = new byte[128];

    public static String encodeString(String s)
    {
        // The string's bytes come from the platform default charset.
        return new String(encode(s.getBytes()));
    }

    public static char[] encode(byte input[])
    {
        int length = input.length;
        // Number of characters that carry data; the rest of the final group is padding. One byte
        // gives 2, two bytes give 3, three bytes give 4.
        int dataLength = (length * 4 + 2) / 3;
        char output[] = new char[(length + 2) / 3 * 4];
        int in = 0;
        int out = 0;

        do
        {
            if (in >= length)
                break;
            int byte0 = input[in++] & 0xff;
            int byte1 = 0;
            if (in < length)
            {
                byte1 = input[in++] & 0xff;
            } 
            int byte2 = 0;
            if (in < length) {
                byte2 = input[in++] & 0xff;
            }

            // Splits the 24 bits into four 6-bit indices, with missing bytes counted as zero.
            // Example: the single byte 77 gives indices 19 and 16, so "TQ==" after padding.
            int index0 = byte0 >>> 2;
            int index1 = (byte0 & 3) << 4 | byte1 >>> 4;
            int index2 = (byte1 & 0xf) << 2 | byte2 >>> 6;
            int index3 = byte2 & 0x3f;

            output[out++] = encodeTable[index0];
            output[out++] = encodeTable[index1];
            // Positions past the data length are padded with '='
            output[out] = out < dataLength ? encodeTable[index2] : '=';
            out++;
            output[out] = out < dataLength ? encodeTable[index3] : '=';
            out++;
        } while(true);

        return output;
    }

    public static byte[] decode(String s)
    {
        char input[] = s.toCharArray();
        int length = input.length;
        if (length % 4 != 0)
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        // Trailing '=' characters are dropped so that length counts only data characters.
        for (; length > 0 && input[length - 1] == '='; length--);

        // Example: "TQ==" leaves 2 data characters, so 2 * 3 / 4 = 1 output byte.
        int outLength = length * 3 / 4;
        byte output[] = new byte[outLength];
        int in = 0;
        int out = 0;
        do
        {
            if (in >= length)
                break;
            char c0 = input[in++];
            char c1 = input[in++];
            // Absent characters of the last group decode as 'A', whose value is 0.
            char c2 = 'A';
            if (in < length)
                c2 = input[in++];
            char c3 = 'A';
            if (in < length)
                c3 = input[in++];

            // Checked before the table lookup, because the table has only 128 entries.
            if (c0 > '\177' || c1 > '\177' || c2 > '\177' || c3 > '\177')
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            byte value0 = decodeTable[c0];
            byte value1 = decodeTable[c1];
            byte value2 = decodeTable[c2];
            byte value3 = decodeTable[c3];
            if (value0 < 0 || value1 < 0 || value2 < 0 || value3 < 0)
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            // Rebuilds three bytes from four 6-bit values; bytes past outLength come from padding
            // and are skipped.
            int second = (value1 & 0xf) << 4 | value2 >>> 2;
            int third = (value2 & 3) << 6 | value3;
            output[out++] = (byte)(value0 << 2 | value1 >>> 4);
            if (out < outLength)
                output[out++] = (byte)second;
            if (out < outLength)
                output[out++] = (byte)third;
        } while(true);
        return output;
    }

    static 
    {
        // Fills the encode table with A to Z, a to z, 0 to 9, then '+' and '/', and builds the
        // reverse table from it.
        int c = 65;
        int index = 0;
        do
        {
            if (c > 90)
                break;
            encodeTable[index++] = (char)c;
            c = (char)(c + 1);
        } while(true);
        c = 97;
        do
        {
            if (c > 122)
                break;
            encodeTable[index++] = (char)c;
            c = (char)(c + 1);
        } while(true);
        c = 48;
        do
        {
            if (c > 57)
                break;
            encodeTable[index++] = (char)c;
            c = (char)(c + 1);
        } while(true);
        encodeTable[index++] = '+';
        encodeTable[index] = '/';
        int i = 0;
        do
        {
            if (i >= decodeTable.length)
                break;
            decodeTable[i] = -1;
            i++;
        } while(true);
        i = 0;
        do
        {
            if (i >= 64)
                break;
            decodeTable[encodeTable[i]] = (byte)i;
            i++;
        } while(true);
    }
}
