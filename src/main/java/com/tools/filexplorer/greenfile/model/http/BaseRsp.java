/*
 * Plain holder for a response's integer return code and string payload.
 */
package com.tools.filexplorer.greenfile.model.http;

public class BaseRsp {

    public int retCode;
    public String data;
}
