/*
 * Unchecked parse error for web addresses that only carries a message, passed up to the HTTP
 * library's ParseException.
 */
package com.miui.home.downloadmanager2.base;

import org.apache.http.ParseException;

public final class FileNameUtils$WebAddressParserException extends ParseException {

    private static final long serialVersionUID = 8180187199011858163L;

    public FileNameUtils$WebAddressParserException(String error) {
        super(error);
    }

}
