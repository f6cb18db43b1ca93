package com.velronia.sradef.contract;

/**
 * Relative directory paths for the web application root and its compiled JSP work area.
 */
public interface WebAppPaths
{
    String webRootPrefix = "htdocs/webapps/ROOT/";
    String webRootDir = "htdocs/webapps/ROOT";
    String jspWorkDir = "htdocs/work/null/localhost/_/org/apache/jsp";
}
