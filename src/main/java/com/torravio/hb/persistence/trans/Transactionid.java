/*
 * Maps a row identified by three @Id fields, csubsistema, ctransaccion and versiontransaccion, so
 * the class serves as its own id; SqlHelper builds a key-only instance to look rows up and read
 * pagina. The tests store values such as p0001.html in pagina.
 */
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Transactionid implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    private String csubsistema;
    @Id
    private String ctransaccion;
    @Id
    private String versiontransaccion;
    private String pagina;

    protected Transactionid() {
    }

    public Transactionid(String csubsistema, String ctransaccion, String versiontransaccion) {
        this.csubsistema = csubsistema;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
    }

    public String getPagina() {
        return pagina;
    }
}
