/*
 * Maps a stored report row: an embedded key, a start timestamp fdesde, the binary report in
 * formatoreporte as a Blob and its source text in fuentereporte as a Clob. The setters let a
 * loaded row take new content, which Hibernate writes when the session flushes or commits.
 */
package com.torravio.hb.persistence.gene.front;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

@Entity
public class Tjasperreports {
    @EmbeddedId
    private TjasperreportsKey pk;
    private Timestamp fdesde;
    private Blob formatoreporte;
    private Clob fuentereporte;

    protected Tjasperreports() {
    }

    public Tjasperreports(TjasperreportsKey pk, Timestamp fdesde, Blob formatoreporte, Clob fuentereporte) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.formatoreporte = formatoreporte;
        this.fuentereporte = fuentereporte;
    }

    public void setFormatoreporte(Blob formatoreporte) {
        this.formatoreporte = formatoreporte;
    }

    public void setFuentereporte(Clob fuentereporte) {
        this.fuentereporte = fuentereporte;
    }
}
