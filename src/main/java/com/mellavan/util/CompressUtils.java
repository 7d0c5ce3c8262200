/*
 * Turns a Serializable object into a Base64 string and back. compress serializes the object, reads
 * the bytes as ISO-8859-1 text, URL-encodes that text and Base64-encodes the result, and
 * unCompress runs the same steps in reverse. No compression is applied.
 */
package com.mellavan.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.bouncycastle.util.encoders.Base64;

public class CompressUtils {

    /**
     * 压缩java对象，base64格式返回字符串
     */
    public static String compress(Object obj) throws Exception {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.writeObject(obj);
        // ISO-8859-1 maps bytes 0 to 255 one to one onto chars, which lets unCompress recover the
        // exact serialized bytes.
        String objStr = os.toString("ISO-8859-1");
        objStr = URLEncoder.encode(objStr, "UTF-8");
        oos.close();
        os.close();
        return new String(Base64.encode(objStr.getBytes())).replaceAll("[\\t\\n\\r]", "");

    }

    public static Object unCompress(String base64objStr) throws Exception {

        byte[] base64bytes = Base64.decode(base64objStr.getBytes());
        String objStr = new String(base64bytes);
        objStr = URLDecoder.decode(objStr, "UTF-8");
        ByteArrayInputStream is = new ByteArrayInputStream(objStr.getBytes("ISO-8859-1"));
        ObjectInputStream ois = new ObjectInputStream(is);
        Object obj = ois.readObject();
        ois.close();
        is.close();
        return obj;

    }
}
