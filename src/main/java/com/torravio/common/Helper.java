/*
 * Builds one Hibernate SessionFactory from the default configuration when the class loads, and
 * sends lookups, saves and native SQL through the factory's current session, so callers share
 * whatever transaction that session has open.
 */
package com.torravio.common;

import java.io.Serializable;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public final class Helper {
    private static final SessionFactory SESSION_FACTORY = new Configuration().configure().buildSessionFactory();

    public static Session getSession() {
        return SESSION_FACTORY.getCurrentSession();
    }

    public static Object getBean(Class<?> type, Object id) {
        // The id is cast to Serializable first; Session.get returns null when no row has that id.
        return getSession().get(type, (Serializable) id);
    }

    public static void saveOrUpdate(Object bean) {
        getSession().saveOrUpdate(bean);
    }

    public static SQLQuery createSQLQuery(String sql) {
        return getSession().createSQLQuery(sql);
    }
}
