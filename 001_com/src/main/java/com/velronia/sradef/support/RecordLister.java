package com.velronia.sradef.support;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A service provider that lists its item records for the session account.
 */
public interface RecordLister {

	List<ServiceRecord> findRecords(HttpServletRequest request, String accountId);
}
