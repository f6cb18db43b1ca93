/*
 * Maps the HTTP status codes declared as constants to reason phrases. The static block registers
 * one phrase per constant when the class loads, and getReasonPhrase looks codes up after that. A
 * code with no registration yields an empty phrase.
 */
package com.velronia.sradef.resources;

import java.util.Hashtable;

class HttpStatus
{
  public static final int ACCEPTED = 202;
  public static final int CONTINUE = 100;
  public static final int CREATED = 201;
  public static final int OK = 200;
  public static final int NO_CONTENT = 204;
  public static final int MOVED_PERMANENTLY = 301;
  public static final int FOUND = 302;
  public static final int NOT_MODIFIED = 304;
  public static final int BAD_REQUEST = 400;
  public static final int UNAUTHORIZED = 401;
  public static final int FORBIDDEN = 403;
  public static final int NOT_FOUND = 404;
  public static final int INTERNAL_ERROR = 500;
  public static final int NOT_IMPLEMENTED = 501;
  public static final int METHOD_NOT_ALLOWED = 405;
  public static final int CONFLICT = 409;
  public static final int PRECONDITION_FAILED = 412;
  public static final int PAYLOAD_TOO_LARGE = 413;
  public static final int UNSUPPORTED_MEDIA_TYPE = 415;
  public static final int MULTI_STATUS = 207;
  public static final int IM_A_TEAPOT = 418;
  public static final int PAGE_EXPIRED = 419;
  public static final int METHOD_FAILURE = 420;
  public static final int LOCKED = 423;
  public static final int BAD_GATEWAY = 502;
  public static final int SERVICE_UNAVAILABLE = 503;
  /**
   * Hashtable is synchronized, and once the static block finishes it is only read, so concurrent
   * lookups see the full table.
   */
  private static final Hashtable<Integer, String> MESSAGES = new Hashtable();

  /**
   * containsKey is checked first because Hashtable.get returns null for a missing key; for
   * example, getReasonPhrase(999) returns an empty string rather than null.
   */
  public static String getReasonPhrase(int statusCode)
  {
    Integer In = Integer.valueOf(statusCode);
    if (!MESSAGES.containsKey(In))
      return "";
    return (String)MESSAGES.get(In);
  }

  /**
   * Registering the same code twice keeps only the second phrase, because Hashtable.put overwrites
   * the earlier value.
   */
  private static void register(int statusCode, String message)
  {
    Integer In = Integer.valueOf(statusCode);
    MESSAGES.put(In, message);
  }

  /**
   * Runs once, when the class is initialised. Each of the 26 constants above gets exactly one
   * entry, though not in numeric order.
   */
  static
  {
    register(200, "");

    register(201, unnamed.A.j(""));

    register(202, unnamed.A.j(""));

    register(204, unnamed.A.j(""));

    register(301, unnamed.A.j(""));

    register(302, unnamed.A.j(""));

    register(304, unnamed.A.j(""));

    register(400, unnamed.A.j(""));

    register(401, unnamed.A.j(""));

    register(403, unnamed.A.j(""));

    register(404, unnamed.A.j(""));

    register(500, unnamed.A.j(""));

    register(501, unnamed.A.j(""));

    register(502, unnamed.A.j(""));

    register(503, unnamed.A.j(""));

    register(100, unnamed.A.j(""));

    register(405, unnamed.A.j(""));

    register(409, unnamed.A.j(""));

    register(412, unnamed.A.j(""));

    register(413, unnamed.A.j(""));

    register(415, unnamed.A.j(""));

    register(207, unnamed.A.j(""));

    register(418, unnamed.A.j(""));

    register(419, unnamed.A.j(""));

    register(420, unnamed.A.j(""));

    register(423, unnamed.A.j(""));
  }
}
