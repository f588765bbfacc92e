package com.gaf.cus.client.pub.entity;

/**
 * The logged-in user, as DatabaseHelper stores it.
 */
public class UserInfo
{
    public String userId;
    public String userName;
}
