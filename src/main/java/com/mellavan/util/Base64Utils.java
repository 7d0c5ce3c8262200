/*
 * Base64 helpers built on Bouncy Castle's encoder. encode can break its output into 64-byte lines,
 * and decode passes straight through. isBase64Encode checks that each byte belongs to the Base64
 * alphabet, padding or line breaks, and convert strips CR and LF so wrapped text becomes a single
 * line again.
 */
package com.mellavan.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.bouncycastle.util.encoders.Base64;

public class Base64Utils {

    /**
     * Lookup set for isBase64Encode: the 64 standard characters, then '=', '\r' and '\n', so
     * padded and line-wrapped input also passes.
     */
    private static final byte[] b64Code = new byte[]{
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '+', '/',
            '=', '\r', '\n'
    };

    public static byte[] encode(byte[] data) {
        return encode(data, false);
    }

    public static byte[] encode(byte[] data, boolean newline) {

        byte[] src = Base64.encode(data);

        if (!newline) {
            return src;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (int i = 0; i < src.length; i += 64) {

            // Newlines separate lines but do not end the last one: 130 encoded bytes give 64,
            // '\n', 64, '\n', 2, and exactly 128 give 64, '\n', 64.
            if (i + 64 < src.length) {
                baos.write(src, i, 64);
                baos.write('\n');
            } else {
                baos.write(src, i, src.length - i);
            }
        }
        return baos.toByteArray();
    }

    public static byte[] decode(byte[] data) {

        return Base64.decode(data);
    }

    public static boolean isBase64Encode(byte[] bytes) {

        // Inputs under 4 bytes, including empty ones, are rejected; above that only each byte's
        // membership in b64Code is tested.
        if (bytes.length < 4) {
            return false;
        }

        for (int i = 0; i < bytes.length; i++) {
            boolean isBase64 = false;
            for (int j = 0; j < b64Code.length; j++) {

                if (bytes[i] == b64Code[j]) {
                    isBase64 = true;
                    break;
                }

            }
            if (!isBase64) {
                return false;
            }
        }

        return true;
    }

    public static byte[] convert(byte[] bytes) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
            int b = bais.read();
            if (b == -1) {
                break;
            }
            if (b == '\n' || b == '\r') {
                continue;
            }
            baos.write(b);
        }

        return baos.toByteArray();
    }
}
