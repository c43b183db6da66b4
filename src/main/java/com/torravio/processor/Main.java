/*
 * Runs one processor over an XML request read from standard input and prints the resulting Detail
 * as XML. The first argument names the processor class, and each later name=value argument sets a
 * bean property on it. The parsed request goes into RequestData for this thread before execute
 * runs, inside one transaction on the current session that commits on success and rolls back on
 * any exception.
 */
package com.torravio.processor;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;

import java.nio.charset.StandardCharsets;

import org.apache.commons.beanutils.BeanUtils;
import org.hibernate.Transaction;

public final class Main {
    public static void main(String[] args) {
        try {
            System.out.println(run(args, new String(System.in.readAllBytes(), StandardCharsets.UTF_8)).toXml());
        } catch (Exception e) {
            System.err.println(e.getMessage());
            // Only the message is printed, and the exit status is 1.
            System.exit(1);
        }
    }

    static Detail run(String[] args, String request) throws Exception {
        AbstractProcessor processor = (AbstractProcessor) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        for (int i = 1; i < args.length; i++) {
            // Splits at the first equals sign only, so a value such as query=SELECT ... WHERE A =
            // :A keeps its own equals signs.
            String[] property = args[i].split("=", 2);
            BeanUtils.setProperty(processor, property[0], property[1]);
        }
        Detail detail = new Detail(new XMLParser(request));
        RequestData.setDetail(detail);
        Transaction transaction = Helper.getSession().beginTransaction();
        try {
            // The returned Detail may be a different object from the request one.
            detail = processor.execute(detail);
            transaction.commit();
            return detail;
        } catch (Exception e) {
            transaction.rollback();
            throw e;
        }
    }
}
