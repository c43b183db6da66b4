/*
 * Checked exception whose message is the code, " : ", then the message with its {0}-style
 * placeholders filled from params by MessageFormat.
 */
package com.torravio.common.exception;

import java.text.MessageFormat;

public class TorravioException extends Exception {
    private static final long serialVersionUID = 1L;

    public TorravioException(String code, String message, Object[] params) {
        super(code + " : " + MessageFormat.format(message, params));
    }
}
