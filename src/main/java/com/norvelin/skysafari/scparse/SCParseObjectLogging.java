/*
 * Supplies the short name that objects use in log messages.
 */
package com.norvelin.skysafari.scparse;

interface SCParseObjectLogging {
    String toLogName();
}
