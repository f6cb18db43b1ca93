/*
 * Declares one callback that receives two strings and two long bounds; SearchDialog passes epoch
 * milliseconds, or 0 for an empty date.
 */
package com.velronia.ajaxfe.client;

public interface SearchListener {

	void onSearch(String name, String type, long fromDate, long toDate);
}
