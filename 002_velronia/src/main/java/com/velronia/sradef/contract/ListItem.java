package com.velronia.sradef.contract;

/**
 * Read-only view of one listed entry, plus a lookup that returns a fallback value.
 */
public interface ListItem
{
    String getLabel();

    long getTimestamp();

    Integer getCount();

    Integer getLimit();

    String getDescription();

    String getTokenValue();

    String resolveValue(String detailInfo, String valIfNull);
}
