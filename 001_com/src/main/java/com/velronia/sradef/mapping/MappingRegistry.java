package com.velronia.sradef.mapping;

import com.velronia.cache.demo.ConnectionPool;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;
import com.velronia.sradef.metadata.PluginFile;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/**
 * Loads the mapping plugins named in the mappings file and passes values through them.
 */
public class MappingRegistry extends XmlConfigBase {

	private List<PluginInfo> mappings;

	private static final String mappingsConfigPath = "config/CustomMappings.xml";

	private static MappingRegistry instance = null;

	public static MappingRegistry getInstance() {
		if (instance == null) {
			instance = new MappingRegistry();
		}
		return instance;
	}

	private MappingRegistry() {
		mappings = new ArrayList<PluginInfo>(10);
	}

	/**
	 * Loads all the mappings specified in the mappings file and records each one among the routes.
	 */
	public boolean loadConfig(HashMap<String, PluginFile> routes) {

		File f = new File(mappingsConfigPath);
		if (!f.exists()) return false;
		if (!loadDocument(mappingsConfigPath)) return false;

		try {
			NodeList nl = document.getDocumentElement().getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) n;
					if (n.getNodeName().equals(StringDecoder.decode(""))) {
						PluginFile file = new PluginFile();
						file.setLabel(e.getAttribute("class"));
						file.setKey(e.getAttribute(StringDecoder.decode("")));
						file.setPriorityFromString(e.getAttribute(StringDecoder.decode("")));

						try {
							MappingHandler mapper = (MappingHandler) Class.forName(file.getLabel()).newInstance();
							mapper.initialize();
							file.setRequired(mapper.isEnabled());
							routes.put(file.getKey(), file);

							PluginInfo info = new PluginInfo();
							info.setPluginName(file.getKey());
							info.setPosition(file.getPriority());
							info.setVersion(mapper);
							mappings.add(info);
						} catch (Exception e1) {
							Logger2.log(40000, this, StringDecoder.decode("") + e1.getMessage(), e1);
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger2.log(40000, this, ex.getMessage());
			return false;
		}
		return true;
	}

	public List<PluginInfo> getEnabledHandlers() {
		List<PluginInfo> actives = new ArrayList<PluginInfo>(10);
		for (int i = 0; i < mappings.size(); i++) {
			if (mappings.get(i).getVersion().isReady()) {
				actives.add(mappings.get(i));
			}
		}
		return actives;
	}

	public String transformValue(Connection conn, int row, int col, long mask, long bits, String oldValue, String newValue, HttpServletRequest req) {
		String ret;
		for (int i = 0; i < mappings.size(); i++) {
			try {
				if (mappings.get(i).getVersion().isReady()) {
					ret = mappings.get(i).getVersion().transformValue(conn, row, col, mask, bits, oldValue, newValue, req);
					if (ret != null) {
						newValue = ret;
					}
				}
			} catch (Exception e) {
				Logger2.log(40000, this, e.getMessage(), e);
			}
		}
		return newValue;
	}

	/**
	 * Applies all the mappings for the table specified.
	 */
	public void prepareAll(String tableName) {
		Connection ncon = null;
		try {
			ncon = ConnectionPool.getInstance().getConnection();
			for (int i = 0; i < mappings.size(); i++) {
				try {
					if (mappings.get(i).getVersion().isReady()) {
						mappings.get(i).getVersion().apply(ncon, tableName);
					}
				} catch (Exception e) {
					Logger2.log(40000, this, e.getMessage(), e);
				}
			}
		} catch (SQLException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage(), e);
			return;
		}
		ConnectionPool.getInstance().discard(ncon);
	}

	public List<String[]> resolveRows(Connection con, String tableName, String condition, HttpServletRequest req) {
		List<String[]> retList;
		for (int i = 0; i < mappings.size(); i++) {
			try {
				if (mappings.get(i).getVersion().isReady()) {
					retList = mappings.get(i).getVersion().queryRows(con, tableName, condition, req);
					if (retList != null) return retList;
				}
			} catch (Exception e) {
				Logger2.log(40000, this, e.getMessage(), e);
			}
		}
		return null;
	}

	public String resolveValue(Connection conn, String sourceTable, String sourceValue, HttpServletRequest req) {
		String ret = null;
		for (int i = 0; i < mappings.size(); i++) {
			try {
				if (mappings.get(i).getVersion().isReady()) {
					ret = mappings.get(i).getVersion().transform(conn, sourceTable, "", sourceValue, req);
				}
			} catch (Exception e) {
				Logger2.log(40000, this, e.getMessage(), e);
			}
			if (ret != null)
				break;
		}
		return ret;
	}
}
