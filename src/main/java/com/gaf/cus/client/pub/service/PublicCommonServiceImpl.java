package com.gaf.cus.client.pub.service;

/**
 * The same service as PubCommonServiceImpl under the name the list screens use.
 */
public class PublicCommonServiceImpl extends PubCommonServiceImpl
{
}
