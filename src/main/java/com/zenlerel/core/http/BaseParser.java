/*
 * Hook that turns a response string into one bean or a list of beans.
 */
package com.zenlerel.core.http;

import java.util.ArrayList;

public abstract class BaseParser<E extends BaseBean> {

    public abstract E parseData(String data);

    public abstract ArrayList<E> parseArrayData(String data);

}
