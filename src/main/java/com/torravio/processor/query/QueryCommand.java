/*
 * Marks processors as serializable query commands and adds no members of its own.
 */
package com.torravio.processor.query;

import com.torravio.processor.AbstractProcessor;

import java.io.Serializable;

public abstract class QueryCommand extends AbstractProcessor implements Serializable {
}
