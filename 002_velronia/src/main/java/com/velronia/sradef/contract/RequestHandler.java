package com.velronia.sradef.contract;

import java.sql.Connection;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for handlers that apply request-derived properties to a JDBC connection and prepare
 * that connection for a request.
 */
public interface RequestHandler
{

    void applyProperties(Connection conn, HttpServletRequest request, Properties props);

    void setupConnection(Connection connection, HttpServletRequest request, Properties props);

}
