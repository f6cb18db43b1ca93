package com.velronia.sradef.contract;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for an external user store that decodes stored values, validates a parameter for a user
 * against a request, and normalizes names; it also defines two request-attribute name constants.
 */
public interface ExternalUserStore
{

    public static final String failureReasonAttr = "ReqAttr4FailureReason";
    public static final String expectedValueVarName = "ExpectedValueVarName";

    String decodeValue(String streamKey);

    int validateParam(String param, String userName, String authStringKey, HttpServletRequest req);

    String normalizeName(String canonicalFileName);

}
