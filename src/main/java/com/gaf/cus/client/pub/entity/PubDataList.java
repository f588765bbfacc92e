package com.gaf.cus.client.pub.entity;

import java.util.List;
import java.util.Map;

/**
 * A reply of the app server whose data is a list of rows. code "00" means success.
 */
public class PubDataList
{
    String code;
    String msg;
    List<Map<String, Object>> data;

    public String getCode()
    {
        return code;
    }

    public List<Map<String, Object>> getData()
    {
        return data;
    }
}
