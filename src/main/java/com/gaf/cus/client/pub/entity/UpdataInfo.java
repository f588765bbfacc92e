/*
 * A plain holder of four strings filled through setters. VersionCheckService compares version with
 * the installed versionName and shows description as the notification text.
 */
package com.gaf.cus.client.pub.entity;

/**
 * The contents of the server's update.xml.
 */
public class UpdataInfo
{
    String version;
    String url;
    String description;
    String upgrade;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setUpgrade(String upgrade)
    {
        this.upgrade = upgrade;
    }
}
