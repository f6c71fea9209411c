/*
 * Renders an exception's full stack trace, including any causes, into one string by printing it
 * into an in-memory writer.
 */
package com.norvatia.tools;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionTools {

    public static String getExceptionAllinformation(Exception ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
