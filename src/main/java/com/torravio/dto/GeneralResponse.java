/*
 * Carries a result code and message and writes them as one empty response element, with both
 * values escaped into double-quoted attributes.
 */
package com.torravio.dto;

import com.torravio.common.helper.XMLParser;

public class GeneralResponse {
    private final String code;
    private final String message;

    public GeneralResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String toXml() {
        return "<response code=\"" + XMLParser.escape(code) + "\" message=\"" + XMLParser.escape(message) + "\"/>";
    }
}
