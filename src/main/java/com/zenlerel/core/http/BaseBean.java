/*
 * Serializable base type that the beans of BaseParser and BaseRequest extend.
 */
package com.zenlerel.core.http;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = 5250669002358938308L;
}
