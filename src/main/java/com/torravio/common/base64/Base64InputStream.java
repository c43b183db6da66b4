/*
 * Decodes Base64 text with the MIME decoder, which skips line breaks in the input.
 */
package com.torravio.common.base64;

import java.util.Base64;

public final class Base64InputStream {
    public static byte[] decodificar(String data) {
        return Base64.getMimeDecoder().decode(data);
    }
}
