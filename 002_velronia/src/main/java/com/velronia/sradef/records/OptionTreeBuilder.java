/*
 * Builds a text listing of items read from the database as a tree. After a decoded header, the
 * output holds one line per row with its id, a selected marker when the id matches, padding for
 * its depth, and the row's label. After each row, that row's children are fetched by recursion.
 * Both public methods start at parent id -1. On an SQLException they log through PerfLog at level
 * 40000 and return an empty string, and the partly built text is dropped.
 */
package com.velronia.sradef.records;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;

import unnamed.StringDecoder;

/**
 * Builds an indented list of tree items.
 */
public class OptionTreeBuilder extends ResultList
{

	public OptionTreeBuilder(Connection connection)
	{
		super(connection);
	}

	/**
	 * Returns the padding for the given indent level.
	 */
	private String indent(int indentLevel)
	{
		StringBuffer currentResult = new StringBuffer();

		for (int i = 1; i <= indentLevel; i++)
		{
			currentResult.append(StringDecoder.decode(""));
		}

		return currentResult.toString();
	}

  public String buildFilteredOptions(String filter) {
    try {
      StringBuffer stringBuffer = new StringBuffer();
      stringBuffer.append(StringDecoder.decode(""));
      // A selected id of -2 marks no item unless a row's id is -2.
      appendChildren(stringBuffer, -1, 0, -2, filter);

      return stringBuffer.toString();
    } catch (SQLException qEx) {
      PerfLog.logAt(40000, this,
          StringDecoder.decode(""), qEx);
      return "";
    }
  }

  public String buildOptions(int selectedId, String filter) {
    try {
      StringBuffer stringBuffer = new StringBuffer();
      stringBuffer.append(StringDecoder.decode(""));
      appendChildren(stringBuffer, -1, 0, selectedId, filter);

      return stringBuffer.toString();
    } catch (SQLException qEx) {
      PerfLog.logAt(40000, this,
          StringDecoder.decode(""), qEx);
      return "";
    }
  }

  /**
   * Recursion depth equals the tree's depth. Each level opens its own Statement, which stays open
   * while its children are read.
   */
  private StringBuffer appendChildren(StringBuffer currentResult, int parentID,
      int indentLevel, int selectedId, String filter)
      throws SQLException {


    Statement statement = connection.createStatement();

    // The query used depends on whether secure mode is on
    String selectChildrenStatement;

    // In secure mode a non-empty filter chooses a second query form. Outside secure mode the
    // filter is not used.
    if (ServerConfig.getInstance().isSecureMode()) {
      if (filter != null && filter.length() != 0) {
        selectChildrenStatement = StringDecoder.decode("") +
            parentID + StringDecoder.decode("") + filter + StringDecoder.decode("");
      } else {
        //no parametrization required
        selectChildrenStatement = StringDecoder.decode("") +
            parentID + StringDecoder.decode("");
      }
    } else {
      //no parametrization required
      selectChildrenStatement = StringDecoder.decode("") +
          parentID;
    }

    ResultSet rsItem = statement.executeQuery(selectChildrenStatement);
    String blanks = indent(indentLevel);

    while (rsItem.next()) {
      // The id is parsed from the first column's text. A non-numeric value throws
      // NumberFormatException, which the SQLException handlers in the callers do not catch.
      int itemId = Integer.parseInt(rsItem.getString(1));
      String isSelected = "";
      if (itemId == selectedId) {
        isSelected = StringDecoder.decode("");
      }

      currentResult.append(StringDecoder.decode("") +
          itemId +
          isSelected + StringDecoder.decode("") +
          blanks + rsItem.getString(2));
      indentLevel++;
      appendChildren(currentResult, Integer.parseInt(rsItem.getString(1)),
          indentLevel, selectedId, filter);
      indentLevel = 0;
    }

    rsItem.close();
    statement.close();

    indentLevel = 0;

    return currentResult;
  }



}
