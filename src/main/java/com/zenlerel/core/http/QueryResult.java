package com.zenlerel.core.http;

/**
 * Marker type for request callbacks; BaseRequest tests it against its single and array
 * subinterfaces to choose how to parse.
 */
public interface QueryResult {
}
