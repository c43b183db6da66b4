/*
 * Embeddable composite key for Tforms made of cidioma, cpersona_compania, ctransaccion,
 * csubsistema, versiontransaccion and fhasta. JPA requires an embedded id to be Serializable and
 * to have a no-argument constructor, which the protected one provides. Every field is set through
 * the public constructor and none can change afterwards; only versiontransaccion has a getter.
 */
package com.torravio.hb.persistence.gene.front;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Embeddable;

@Embeddable
public class TformsKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cidioma;
    private Integer cpersona_compania;
    private String ctransaccion;
    private String csubsistema;
    private String versiontransaccion;
    private Timestamp fhasta;

    protected TformsKey() {
    }

    public TformsKey(String cidioma, Integer cpersona_compania, String ctransaccion, String csubsistema,
            String versiontransaccion, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cpersona_compania = cpersona_compania;
        this.ctransaccion = ctransaccion;
        this.csubsistema = csubsistema;
        this.versiontransaccion = versiontransaccion;
        this.fhasta = fhasta;
    }

    public String getVersiontransaccion() {
        return versiontransaccion;
    }
}
