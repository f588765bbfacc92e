/*
 * Thin wrappers over the default EventBus, so every subscriber shares one bus instance.
 */
package com.hsk.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils
{
    public static void register(Object subscriber)
    {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber)
    {
        EventBus.getDefault().unregister(subscriber);
    }
}
