package com.cydenia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Named events inside the runtime: listeners register for a type and are called, in the posting
 * thread, with what is posted under that type.
 */
public final class EventBus
{
    public interface EventListener
    {
        void update(String type, Object param);
    }

    private static EventBus instance = null;

    private final HashMap<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>(8);

    private EventBus()
    {}

    public static synchronized EventBus getInstance()
    {
        if (instance == null)
        {
            instance = new EventBus();
        }
        return instance;
    }

    public final synchronized void register(String type, EventListener listener)
    {
        List<EventListener> list = listeners.get(type);
        if (list == null)
        {
            list = new ArrayList<EventListener>(2);
            listeners.put(type, list);
        }
        if (!list.contains(listener))
        {
            list.add(listener);
        }
    }

    public final synchronized void unregister(String type, EventListener listener)
    {
        List<EventListener> list = listeners.get(type);
        if (list != null)
        {
            list.remove(listener);
            if (list.isEmpty())
            {
                listeners.remove(type);
            }
        }
    }

    /**
     * Calls every listener of the type; a type nobody listens to is dropped.
     */
    public final void post(String type, Object param)
    {
        List<EventListener> list;
        synchronized (this)
        {
            list = listeners.get(type);
            if (list == null)
            {
                return;
            }
            list = new ArrayList<EventListener>(list);
        }
        for (EventListener listener : list)
        {
            listener.update(type, param);
        }
    }

    public final synchronized void clear()
    {
        listeners.clear();
    }
}
