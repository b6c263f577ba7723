/*
 * Java input with one class that covers imports, a field with a trailing comment, a block comment,
 * a static call chained with init, an if-else branch, a call to a private method and a generic
 * local.
 */
package com.acme;

import javax.crypto.Cipher;
import java.util.List;

public class Foo {
    private String url = "http://example.com/a"; // home page
    /* a block
       comment */
    public void run(byte[] key) throws Exception {
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.ENCRYPT_MODE, key);
        if (key.length > 0) {
            Cipher.getInstance("AES").init(1, key);
        } else {
            helper(key);
        }
        List<String> names = null;
    }

    private int helper(byte[] k) {
        return k.length;
    }
}
