package com.velronia.sradef.contract;

/**
 * Holds a single shared request-parameter name constant.
 */
public interface NoCacheConstants
{
    String noCacheParam = "NoCachePlease";
}
