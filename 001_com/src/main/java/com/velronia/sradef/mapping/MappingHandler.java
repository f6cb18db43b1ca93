package com.velronia.sradef.mapping;

import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * A mapping plugin, named in the mappings file and loaded by {@link MappingRegistry}.
 */
public interface MappingHandler {

	public void initialize();

	public boolean isReady();

	public boolean isEnabled();

	public String getKey();

	public String getType();

	public void apply(Connection conn, String sourceTable);

	public String transformValue(Connection conn, int row, int col, long mask, long bits, String oldValue, String newValue, HttpServletRequest req);

	public List<String[]> queryRows(Connection conn, String table, String condition, HttpServletRequest req);

	public String transform(Connection conn, String table, String column, String value, HttpServletRequest req);
}
