/*
 * Extends Group with host, path, scheme and token fields and builds several URL-like strings by
 * joining decoded literal pieces with the inherited key. Most builders start from the config
 * directory, which is read from the ServerConfig singleton on every call, so they follow its
 * current value. buildUrl uses the path field instead. None of the builders reads host, scheme or
 * token.
 */
package com.velronia.sradef.metadata;

import com.velronia.sradef.config.ServerConfig;

import unnamed.StringDecoder;

public class Endpoint extends Group {
    
    /**
     * The host that defines this end point.
     */
    protected String host;

    /**
     * The path of this end point.
     */
    protected String path = "";
    
    protected String scheme;
    
    protected String token;
    
    public String getScheme() {
        return scheme;
    }
    
    public String getHost() {
        return host;
    }
    
    /**
     * The key appears on both sides of the path. Path has a non-null default, but a key never set
     * through setKey is joined in as the text null.
     */
    public String buildUrl() {
        return StringDecoder.decode("") + key + StringDecoder.decode("") + path + StringDecoder.decode("") + key + StringDecoder.decode("");
    }
    
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
    
    public String getToken() {
        return token;
    }
    
    public String buildBaseUrl() {
        return (StringDecoder.decode("") + ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + key + StringDecoder.decode("") + StringDecoder.decode(""));
    }    
    
    public void setPath(String path) {
        this.path = path;
    }
    
    public String buildApiUrl() {
        return (StringDecoder.decode("") + ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + key + StringDecoder.decode("") + key + StringDecoder.decode(""));
    }    
    
    public void setToken(String token) {
        this.token = token;
    }
    
    public String buildPrefixUrl() {
        return (StringDecoder.decode("") + ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + key + StringDecoder.decode(""));
    }    

    public String buildDownloadUrl() {
        return (StringDecoder.decode("") + ServerConfig.getInstance().getConfigDir() + StringDecoder.decode("") + key + StringDecoder.decode("") + key + StringDecoder.decode(""));
    }    

    public void setHost(String host) {
        this.host = host;
    }
    
    
}
