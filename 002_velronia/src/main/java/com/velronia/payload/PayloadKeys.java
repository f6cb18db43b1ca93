/*
 * Shared constants for a payload message format: element tag names for the root, the payload list,
 * each payload, status, sub type, mode type and build, one item value and several integer codes.
 * Because they are interface constants, any class implementing PayloadKeys can use the names
 * without qualification.
 */
package com.velronia.payload;

public interface PayloadKeys {
  public static final String     EMPTY_B        = "";
  /**
   * The integer codes are 1 and -1 to -4.
   */
  public static final int        CODE_MINUS_2             = -2;
  public static final String     PAYLOAD_TAG      = "Payload";
  public static final String     EMPTY_A        = "";
  public static final String     PAYLOAD_LIST_TAG          = "PayloadList";
  public static final String     EMPTY_E        = "";
  public static final String     EMPTY_D        = "";
  public static final String     EMPTY_C        = "";
  public static final String     EMPTY_F        = "";
  public static final String     STATUS_TAG               = "Status";
  public static final int        CODE_ONE                 = 1;
  public static final int        CODE_MINUS_4             = -4;
  public static final int        CODE_MINUS_3             = -3;
  public static final String     COMM_ROOT_TAG          = "SynaPostComm";
  public static final String        SUB_TYPE_TAG     = "SubType";
  public static final String     ONE_ITEM_VALUE  = "oneItem";
  public static final int        CODE_MINUS_1              = -1;
  public static final String     MODE_TYPE_TAG     = "ModeType";
  public static final String     BUILD_TAG           = "XeamsBuild";
}
