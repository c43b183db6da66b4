/*
 * Embeddable key for Transaction made of cidioma, csubsistema, ctransaccion, versiontransaccion
 * and fhasta. It is Serializable with a protected no-argument constructor, as JPA requires; an HQL
 * query in GenericLovTest reaches these fields through t.pk.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Embeddable;

@Embeddable
public class TransactionKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cidioma;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private Timestamp fhasta;

    protected TransactionKey() {
    }

    public TransactionKey(String cidioma, String csubsistema, String ctransaccion, String versiontransaccion,
            Timestamp fhasta) {
        this.cidioma = cidioma;
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.fhasta = fhasta;
    }
}
