package com.velronia.sradef.csrf;

import java.util.HashSet;
import java.util.Set;

/**
 * Case-insensitive set of strings, stored lowercased, with a lazily created shared instance;
 * CsrfFilter checks one request header against it to decide whether to skip tracking.
 */
public class AddressFilter
{

    private Set<String> entries;
    private static AddressFilter instance;

    public AddressFilter()
    {
        entries = new HashSet<String>();
    }

    public boolean containsIgnoreCase(String key)
    {
        // A null key is never a member.
        return key == null ? false : entries.contains(key.toLowerCase());
    }

    public void addIgnoreCase(String key)
    {
        if (key == null)
            return;
        else
        {
            // Lowercasing on both insert and lookup makes "ABC" and "abc" match.
            entries.add(key.toLowerCase());
            return;
        }
    }

    public static AddressFilter getInstance()
    {
        if (instance == null)
            instance = new AddressFilter();
        return instance;
    }

}
