/*
 * Integer status constants, each named after its own value, covering -8 to -1 and 1 to 24 with no
 * zero. ApiResponse.getStatusCode's fallback value -3 equals STATUS_NEG_3.
 */
package com.velronia.wefmanager.client;

public interface StatusCodes {

	int STATUS_3 = 3;
	int STATUS_NEG_1 = -1;
	int STATUS_12 = 12;
	int STATUS_9 = 9;
	int STATUS_16 = 16;
	int STATUS_15 = 15;
	int STATUS_NEG_6 = -6;
	int STATUS_24 = 24;
	int STATUS_21 = 21;
	int STATUS_5 = 5;
	int STATUS_8 = 8;
	int STATUS_NEG_4 = -4;
	int STATUS_NEG_5 = -5;
	int STATUS_NEG_7 = -7;
	int STATUS_NEG_2 = -2;
	int STATUS_6 = 6;
	int STATUS_NEG_3 = -3;
	int STATUS_17 = 17;
	int STATUS_7 = 7;
	int STATUS_18 = 18;
	int STATUS_1 = 1;
	int STATUS_10 = 10;
	int STATUS_22 = 22;
	int STATUS_23 = 23;
	int STATUS_14 = 14;
	int STATUS_NEG_8 = -8;
	int STATUS_20 = 20;
	int STATUS_19 = 19;
	int STATUS_11 = 11;
	int STATUS_2 = 2;
	int STATUS_4 = 4;
	int STATUS_13 = 13;

}
