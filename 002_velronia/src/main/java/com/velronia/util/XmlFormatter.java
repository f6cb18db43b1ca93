/*
 * Pretty-prints XML text by parsing it into a DOM and writing it back through an identity
 * Transformer with output properties set. Transformer errors reported to the listener are logged,
 * not rethrown. Any failure in setup, parsing or output is logged at level 40000, and the input
 * string is returned unchanged, so callers always get text back.
 */
package com.velronia.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

import com.velronia.perflog.PerfLog;
import java.io.StringWriter;
import unnamed.StringDecoder;

/**
 * Formats XML so it is easier to read.
 */
public class XmlFormatter {
	/**
	 * Source tag passed to every PerfLog call in this class.
	 */
	private static final String LOG_SOURCE = "com.velronia.w.i.c";

	/** 
	 * Formats an XML string. Returns the input unchanged if it cannot be formatted.
	 */
	public static String formatXml(String xml){

		// A new factory and transformer are made on each call, so calls share no formatting state.
		TransformerFactory tf = TransformerFactory.newInstance();

		try {
			// With no stylesheet, the transformer copies the document unchanged apart from the
			// output properties.
			Transformer trans = tf.newTransformer();
			trans.setOutputProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			trans.setOutputProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			// The listener logs warnings, errors and fatal errors and does not rethrow them.
			trans.setErrorListener(new ErrorListener(){

				public void warning(TransformerException arg0) throws TransformerException {
					PerfLog.logAt( 40000, LOG_SOURCE,  new StringBuilder(StringDecoder.decode("")).append(arg0.getMessageAndLocation()).toString());
				}
				public void fatalError(TransformerException arg0) throws TransformerException {
					PerfLog.logAt( 40000, LOG_SOURCE,  new StringBuilder(StringDecoder.decode("")).append(arg0.getMessageAndLocation()).toString());
				}
				public void error(TransformerException arg0) throws TransformerException {
					PerfLog.logAt( 40000, LOG_SOURCE,  new StringBuilder(StringDecoder.decode("")).append(arg0.getMessageAndLocation()).toString());
				}

			});

			try {
				// This property is set separately so that a transformer rejecting it is logged at
				// 30000 and formatting continues.
				trans.setOutputProperty(StringDecoder.decode(""), StringDecoder.decode(""));
			} catch (IllegalArgumentException ie) {
				// the property is not supported by every transformer
				PerfLog.logAt( 30000, LOG_SOURCE,  
						new StringBuilder(StringDecoder.decode("")).append(ie.getMessage()).toString());
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// keep the parser from loading external entities and DTDs
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException pce) {
				// parser does not support these features
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Parse errors propagate to the Throwable catch below, which causes the original text
			// to be returned.
			Document doc = db.parse(FileUtils2.toInputStream(xml));

			DOMSource  ds  = new DOMSource( doc );
			StringWriter entity = new StringWriter();
			StreamResult sr = new StreamResult(entity);
			trans.transform(ds, sr);
			return entity.toString();
		} catch (TransformerConfigurationException e) {
			PerfLog.logAt( 
					40000, LOG_SOURCE,  
					new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString()); 
		} catch (TransformerException e) {
			PerfLog.logAt( 
					40000, LOG_SOURCE,  
					new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
		} catch (Throwable e){
			PerfLog.logAt( 
					40000, LOG_SOURCE,  
					new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
		}
		// Reached only after an exception, handing back the input as it came in.
		return xml;
	}

}
