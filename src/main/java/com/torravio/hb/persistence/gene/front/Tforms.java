/*
 * Maps a stored form row: an embedded composite key, a start timestamp fdesde, the form XML as a
 * Clob and its format type in tipoformato. The protected no-argument constructor lets Hibernate
 * build instances when loading rows, while the public one sets all four values for a new row; only
 * the XML and format type can be changed afterwards.
 */
package com.torravio.hb.persistence.gene.front;

import java.sql.Clob;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

@Entity
public class Tforms {
    @EmbeddedId
    private TformsKey pk;
    private Timestamp fdesde;
    private Clob formatoxml;
    private String tipoformato;

    protected Tforms() {
    }

    public Tforms(TformsKey pk, Timestamp fdesde, Clob formatoxml, String tipoformato) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.formatoxml = formatoxml;
        this.tipoformato = tipoformato;
    }

    public TformsKey getPk() {
        return pk;
    }

    public Clob getFormatoxml() {
        return formatoxml;
    }

    public void setFormatoxml(Clob formatoxml) {
        this.formatoxml = formatoxml;
    }

    public String getTipoformato() {
        return tipoformato;
    }

    public void setTipoformato(String tipoformato) {
        this.tipoformato = tipoformato;
    }
}
