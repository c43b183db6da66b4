/*
 * Looks up a Transactionid row by subsystem, transaction and version, passing a key-only
 * Transactionid as the id to Helper.getBean; the result is null when no row matches.
 */
package com.torravio.common.helper;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.trans.Transactionid;

public final class SqlHelper {
    private static final SqlHelper INSTANCE = new SqlHelper();

    public static SqlHelper getInstance() {
        return INSTANCE;
    }

    public Transactionid getTransactionid(String subsystem, String transaction, String version) {
        return (Transactionid) Helper.getBean(Transactionid.class, new Transactionid(subsystem, transaction, version));
    }
}
