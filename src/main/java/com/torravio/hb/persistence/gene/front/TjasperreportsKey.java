/*
 * Embeddable composite key for Tjasperreports built from cidioma, cpersona_compania, nombrereporte
 * and fhasta; it is Serializable and has a protected no-argument constructor, as JPA requires for
 * embedded ids.
 */
package com.torravio.hb.persistence.gene.front;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Embeddable;

@Embeddable
public class TjasperreportsKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cidioma;
    private Integer cpersona_compania;
    private String nombrereporte;
    private Timestamp fhasta;

    protected TjasperreportsKey() {
    }

    public TjasperreportsKey(String cidioma, Integer cpersona_compania, String nombrereporte, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cpersona_compania = cpersona_compania;
        this.nombrereporte = nombrereporte;
        this.fhasta = fhasta;
    }
}
