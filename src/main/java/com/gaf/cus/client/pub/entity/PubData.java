package com.gaf.cus.client.pub.entity;

import java.util.Map;

/**
 * A reply of the app server whose data is one object. code "00" means success.
 */
public class PubData
{
    String code;
    String msg;
    Map<String, Object> data;

    public String getCode()
    {
        return code;
    }

    public String getMsg()
    {
        return msg;
    }

    public Map<String, Object> getData()
    {
        return data;
    }
}
