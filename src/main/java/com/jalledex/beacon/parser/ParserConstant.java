/*
 * Holds shared constants for advertisement parsing: byte codes for the GAP advertising data types,
 * string keys named after those types, and beacon model codes with their display names. The byte
 * codes follow the Bluetooth assigned numbers for advertising data types. Nothing here has
 * behaviour of its own.
 */
package com.jalledex.beacon.parser;

public class ParserConstant {
	/**
	 * ADFlagParser turns the first byte of a flags structure into an 8-character binary string,
	 * most significant bit first, so index i holds bit 7 - i: index 3 is bit 4 (host), index 4 is
	 * bit 3 (controller), and 5, 6 and 7 are bits 2, 1 and 0. For example, 0x06 gives "00000110",
	 * which sets bSupported and bGeneralMode.
	 */
	public final static byte GAP_FLAGS = 0x01;
	public final static byte GAP_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS = 0x02;
	public final static byte GAP_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS = 0x03;
	public final static byte GAP_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS = 0x04;
	public final static byte GAP_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS = 0x05;
	public final static byte GAP_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS = 0x06;
	public final static byte GAP_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS = 0x07;
	public final static byte GAP_SHORTENED_LOCAL_NAME = 0x08;
	public final static byte GAP_COMPLETE_LOCAL_NAME = 0x09;
	public final static byte GAP_TX_POWER_LEVEL = 0x0A;
	public final static byte GAP_CLASS_OF_DEVICE = 0x0D;
	public final static byte GAP_SIMPLE_PAIRING_HASH_C = 0x0E;
	public final static byte GAP_SIMPLE_PAIRING_RANDOMIZER_R = 0x0F;
	/**
	 * Code 0x10 is shared by Device ID and Security Manager TK Value, which is why both of those
	 * string keys appear below.
	 */
	public final static byte GAP_DEVICE_ID = 0x10;			//SECURITY_MANAGER
	public final static byte GAP_SECURITY_MANAGER_OUT_OF_BAND_FLAGS = 0x11;
	public final static byte GAP_SLAVE_CONNECTION_INTERVAL_RANGE = 0x12;
	public final static byte GAP_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS = 0x14;
	public final static byte GAP_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS = 0x15;
	public final static byte GAP_SERVICE_DATA = 0x16;
	public final static byte GAP_PUBLIC_TARGET_ADDRESS = 0x17;
	public final static byte GAP_RANDOM_TARGET_ADDRESS = 0x18;
	public final static byte GAP_APPEARANCE = 0x19;
	public final static byte GAP_ADVERTISING_INTERVAL = 0x1A;
	public final static byte GAP_LE_BLUETOOTH_DEVICE_ADDRESS = 0x1B;
	public final static byte GAP_LE_ROLE = 0x1C;
	public final static byte GAP_SIMPLE_PAIRING_HASH_C_256 = 0x1D;
	public final static byte GAP_SIMPLE_PAIRING_RANDOMIZER_R_256 = 0x1E;
	public final static byte GAP_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS = 0x1F;
	public final static byte GAP_SERVICE_DATA_32_BIT_UUID = 0x20;
	public final static byte GAP_SERVICE_DATA_128_BIT_UUID = 0x21;
	public final static byte GAP_3D_INFORMATION_DATA = 0x3D;
	/**
	 * Without the cast, 0xFF is the int 255 and does not fit a byte constant. With it the value is
	 * -1, which equals a signed byte read from a packet holding 0xFF and also equals
	 * MODEL_UNKNOWN.
	 */
	public final static byte GAP_MANUFACTURER_SPECIFIC_DATA = (byte) 0xFF;
	
	
	/**
	 * Beacon model codes
	 */
	public final static byte MODEL_UNKNOWN = (byte) -1;
	/**
	 * Model codes are single bytes; MODEL_UNKNOWN is -1, so it cannot clash with 0x01 or 0x02.
	 */
	public final static byte MODEL_BU200 = (byte) 0x01;
	public final static byte MODEL_BU300 = (byte) 0x02;
	
	/**
	 * ADVERTISEMENT PACKET
	 */
	public final static String GAP_KEY_FLAG_BIT_0 = "GAP_KEY_FLAG_BIT_0";
	public final static String GAP_KEY_FLAG_BIT_1 = "GAP_KEY_FLAG_BIT_1";
	public final static String GAP_KEY_FLAG_BIT_2 = "GAP_KEY_FLAG_BIT_2";
	public final static String GAP_KEY_FLAG_BIT_3 = "GAP_KEY_FLAG_BIT_3";	// SIMULTANEOUS_LE_AND_BR_EDR_CONTROLLER
	public final static String GAP_KEY_FLAG_BIT_4 = "GAP_KEY_FLAG_BIT_4";	// SIMULTANEOUS_LE_AND_BR_EDR_HOST
	public final static String GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS";
	public final static String GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS";
	public final static String GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS";
	public final static String GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS";
	public final static String GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS";
	public final static String GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS = "GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS";
	public final static String GAP_KEY_SHORTENED_LOCAL_NAME = "GAP_KEY_SHORTENED_LOCAL_NAME";
	public final static String GAP_KEY_COMPLETE_LOCAL_NAME = "GAP_KEY_COMPLETE_LOCAL_NAME";
	public final static String GAP_KEY_TX_POWER_LEVEL = "GAP_KEY_TX_POWER_LEVEL";
	public final static String GAP_KEY_CLASS_OF_DEVICE = "GAP_KEY_CLASS_OF_DEVICE";
	/**
	 * GAP_KEY_SIMPLE_PAIRING_HASH_C and GAP_KEY_SIMPLE_PAIRING_HASH_C_192 are different strings,
	 * so a value stored under one key is not found under the other; the same holds for the two
	 * RANDOMIZER_R keys.
	 */
	public final static String GAP_KEY_SIMPLE_PAIRING_HASH_C = "GAP_KEY_SIMPLE_PAIRING_HASH_C";		// SIMPLE_PAIRING_HASH_C_192
	public final static String GAP_KEY_SIMPLE_PAIRING_HASH_C_192 = "GAP_KEY_SIMPLE_PAIRING_HASH_C_192";
	public final static String GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R = "GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R";		// SIMPLE_PAIRING_RANDOMER_R_192
	public final static String GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192 = "GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192";
	public final static String GAP_KEY_DEVICE_ID = "GAP_KEY_DEVICE_ID";		// SECURITY_MANAGER_TK_VALUE
	public final static String GAP_KEY_SECURITY_MANAGER_TK_VALUE = "GAP_KEY_SECURITY_MANAGER_TK_VALUE";
	public final static String GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS = "GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS";
	public final static String GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE = "GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE";
	public final static String GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS = "GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS";
	public final static String GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS = "GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS";
	/**
	 * Unlike its neighbours, this name is in mixed case, and its string matches that casing
	 * exactly, so lookups must use the same casing.
	 */
	public final static String GAP_KEY_Service_Data_16_bit_UUID = "GAP_KEY_Service_Data_16_bit_UUID";
	public final static String GAP_KEY_PUBLIC_TARGET_ADDRESS = "GAP_KEY_PUBLIC_TARGET_ADDRESS";
	public final static String GAP_KEY_RANDOM_TARGET_ADDRESS = "GAP_KEY_RANDOM_TARGET_ADDRESS";
	public final static String GAP_KEY_APPEARANCE = "GAP_KEY_APPEARANCE";
	public final static String GAP_KEY_ADVERTISING_INTERVAL = "GAP_KEY_ADVERTISING_INTERVAL";
	public final static String GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS = "GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS";
	public final static String GAP_KEY_SIMPLE_PAIRING_HASH_C_256 = "GAP_KEY_SIMPLE_PAIRING_HASH_C_256";
	public final static String GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256 = "GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256";
	public final static String GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS = "GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS";
	public final static String GAP_KEY_SERVICE_DATA_32_BIT_UUID = "GAP_KEY_SERVICE_DATA_32_BIT_UUID";
	public final static String GAP_KEY_SERVICE_DATA_128_BIT_UUID = "GAP_KEY_SERVICE_DATA_128_BIT_UUID";
	public final static String GAP_KEY_LE_ROLE = "GAP_KEY_LE_ROLE";
	public final static String GAP_KEY_3D_INFORMATION_DATA = "GAP_KEY_3D_INFORMATION_DATA";
	/**
	 * Its value is "GAP_MANUFACTURER_SPECIFIC_DATA", which is not the constant's own name as it is
	 * for the other keys, so match on the constant rather than on a typed string.
	 */
	public final static String GAP_KEY_MANUFACTURER_SPECIFIC_DATA = "GAP_MANUFACTURER_SPECIFIC_DATA";
	
	/**
	 * Its value is "UNKNOWN_VALUE", without the GAP_KEY_ prefix the other keys carry.
	 */
	public final static String GAP_KEY_UNKNOWN_VALUE = "UNKNOWN_VALUE";
	
	/**
	 * ADVERTISEMENT PACKET REFORM
	 */
	public final static String BLE_TYPE = "BLE_TYPE";
	public final static String SERVICE_DATA_UUID = "SERVICE_DATA_UUID";		// Service_Data_16_bit_UUID
	public final static String DEVICE_STATUS = "DEVICE_STATUS";
	
	/**
	 * These display names pair with MODEL_BU200, MODEL_BU300 and MODEL_UNKNOWN above.
	 */
	public final static String MODEL_BU200_NAME = "BU200";
	public final static String MODEL_BU300_NAME = "BU300";
	public final static String MODEL_UNKNOWN_NAME = "UNKNOWN";
	
}
