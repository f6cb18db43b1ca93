package com.velronia.ajaxfe.client;

/**
 * 
 * Callback from the dialog to run a search
 * 
 */
public interface SearchListener
{
  /**
   * Search
   * @param userFilter String
   * @param option String
   * @param from long
   * @param to long
   */
  void onSearch( String userFilter, String option, long from, long to);
}
