/*
 * Maps a row keyed by TransactionKey and exposes only its descripcion, with no setters.
 */
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

@Entity
public class Transaction {
    @EmbeddedId
    private TransactionKey pk;
    private String descripcion;

    public String getDescripcion() {
        return descripcion;
    }
}
