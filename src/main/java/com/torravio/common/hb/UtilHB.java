/*
 * Wraps one HQL query created on the current session. Callers bind named parameters, may mark it
 * read-only and set paging, then call getScroll to run it. Paging is applied only inside
 * getScroll, so setPage and setRecordperpage must come before that call.
 */
package com.torravio.common.hb;

import com.torravio.common.Helper;

import java.util.Date;

import org.hibernate.ScrollableResults;
import org.hibernate.query.Query;

public class UtilHB {
    private final Query<?> query;
    private int page = 1;
    /**
     * Null means no paging, and getScroll then returns every row.
     */
    private Integer recordperpage;

    public UtilHB(String hql) {
        query = Helper.getSession().createQuery(hql);
    }

    public void setString(String name, String value) {
        query.setParameter(name, value);
    }

    public void setInteger(String name, Integer value) {
        query.setParameter(name, value);
    }

    public void setTimestamp(String name, Date value) {
        query.setParameter(name, value);
    }

    public void setDate(String name, Date value) {
        query.setParameter(name, value);
    }

    public void setReadonly(boolean readonly) {
        query.setReadOnly(readonly);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setRecordperpage(Integer recordperpage) {
        this.recordperpage = recordperpage;
    }

    public ScrollableResults getScroll() {
        if (recordperpage != null) {
            // Pages count from 1: page 3 at 10 per page skips 20 rows and reads at most 10.
            query.setFirstResult((page - 1) * recordperpage);
            query.setMaxResults(recordperpage);
        }
        return query.scroll();
    }
}
