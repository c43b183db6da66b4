// Stands in for Oracle: H2 has no ALTER SESSION, so its settings become H2 variables.
package com.torravio.stubs;

import org.hibernate.resource.jdbc.spi.StatementInspector;

public class AlterSessionInspector implements StatementInspector {
    private static final long serialVersionUID = 1L;

    @Override
    public String inspect(String sql) {
        // Only word-like values match; quoted Oracle settings pass through unchanged.
        return sql.replaceFirst("(?is)^\\s*ALTER\\s+SESSION\\s+SET\\s+(\\w+)\\s*=\\s*(\\w+)\\s*$", "SET @$1 = '$2'");
    }
}
