package com.velronia.sradef.resource;

import java.io.StringReader;

import javax.servlet.ServletContext;

import org.apache.catalina.servlets.WebdavServlet;
import org.apache.tomcat.util.res.StringManager;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import unnamed.StringDecoder;

/**
 * Entity resolver that logs every requested entity and answers it with a
 * fixed in-memory source instead of loading it.
 */
class LoggingEntityResolver implements EntityResolver {
    private static final StringManager sm = StringManager.getManager(WebdavServlet.class);

    private ServletContext context;

    public LoggingEntityResolver(ServletContext context) { this.context = context; }

    @Override
    public InputSource resolveEntity (String publicId, String systemId) {
        this.context.log(sm.getString(StringDecoder.decode(""), publicId, systemId));
        return new InputSource(new StringReader(StringDecoder.decode("")));
    }
}
