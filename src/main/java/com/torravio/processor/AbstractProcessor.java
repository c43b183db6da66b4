/*
 * Base type that Main loads by class name and runs on each request Detail.
 */
package com.torravio.processor;

import com.torravio.dto.management.Detail;

public abstract class AbstractProcessor {
    public abstract Detail execute(Detail detail) throws Exception;
}
