package com.velronia.sradef.contract;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for looking up list entries from a request and a field value.
 */
public interface ItemLister
{
    List<ListItem> findEntries(HttpServletRequest request, String fieldValue);
}
