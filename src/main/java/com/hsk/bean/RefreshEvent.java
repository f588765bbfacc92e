package com.hsk.bean;

/**
 * Posted on EventBus to ask the home screen to reload its menu.
 */
public class RefreshEvent
{
    boolean refresh;

    public RefreshEvent(boolean refresh)
    {
        this.refresh = refresh;
    }

    public boolean isRefresh()
    {
        return refresh;
    }
}
