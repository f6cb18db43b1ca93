/*
 * A SAX entity resolver that is constructed with a servlet context. Each time a parser asks it for
 * an external entity, it writes the public and system identifiers to that context's log.
 */
package com.velronia.sradef.resources;

import java.io.StringReader;

import javax.servlet.ServletContext;

import org.apache.catalina.servlets.WebdavServlet;
import org.apache.tomcat.util.res.StringManager;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class EntityResolverLogger
  implements EntityResolver
{
  /**
   * Message text is looked up in the string bundle of WebdavServlet's package, and the two
   * identifiers are passed as format arguments.
   */
  private static final StringManager sm = StringManager.getManager(WebdavServlet.class);

  private ServletContext sc;

  public EntityResolverLogger(ServletContext sc)
  {
    this.sc = sc;
  }

  // Logs the requested entity and answers with fixed content instead of loading it
  @Override
  public InputSource resolveEntity(String publicId, String systemId)
  {
    this.sc.log(sm.getString(unnamed.A.j(""), new Object[] { publicId, systemId }));
    return new InputSource(new StringReader(unnamed.A.j("")));
  }
}
