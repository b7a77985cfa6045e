/*
 * Decodes one Bluetooth LE advertising payload into a flat JSONObject and can render that object
 * as labelled text. structParser walks the payload record by record and switches on each record's
 * type byte. Most types are stored as hex or text directly. Flags go to ADFlagParser, manufacturer
 * data to IBeaconDataParser, and 0x16 service data and 0x03 UUID lists to the two private helpers.
 * Every path writes into the shared mResultObject, which toString later reads back in a fixed
 * label order, independent of the order in which records arrived.
 */
package com.jalledex.beacon.parser;

import com.jalledex.beacon.util.MyLogger;
import com.jalledex.beacon.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

/**
 * Parses the advertising data of one device, identified by a MAC string that appears only in log
 * lines and is handed to the sub-parsers.
 */
public class ADRecordParser {
	
	/**
	 * Accumulates results across every structParser call on this instance; a second payload adds
	 * keys to, or overwrites keys from, the first rather than starting empty.
	 */
	public JSONObject mResultObject = new JSONObject();
	/**
	 * Replaced with a fresh parser for each 0x01 record, so after a parse it only reflects the
	 * last flags record seen.
	 */
	private ADFlagParser iBeaconParserAD = null;
	/**
	 * Replaced for each 0xFF record; only the last manufacturer record's parser is kept.
	 */
	private IBeaconDataParser iBeaconParserData = null;
	/**
	 * Used only in error logs and passed to the sub-parsers' constructors.
	 */
	private String strMacAddress = null;
	
	public ADRecordParser(String strMacAddress){
		this.strMacAddress = strMacAddress;
	}
	
	/**
	 * Returns false when a flags, 0x03, service-data or manufacturer record reports a parse
	 * failure, but the walk still continues with the next record after such a failure.
	 */
	public boolean structParser(final byte[] oADArray){
		boolean bSuccess = true;
		try
		{
			// Each record is a length byte counting the type byte plus the data, then the type
			// byte, then length-1 data bytes; for example 02 01 06 gives length 2, type 0x01 and
			// data {0x06}.
			byte[] ADRecord;
			// create ByteBuffer from array
			ByteBuffer iADIterator = ByteBuffer.wrap(oADArray);
			// iterate through all data
			while(iADIterator.remaining() > 0)
			{
				// take first byte - length
				int ADLength = (int)iADIterator.get();
				// if length is zero -> end of data
				if(ADLength == 0x0)
                {
					// A zero length ends the walk, so any bytes after it are ignored even if they
					// are not zero.
					break;
                }
				// one byte is reserved for type
				ADRecord = new byte[ADLength-1];
				// take type
				byte ADType = iADIterator.get();
				// take data
				iADIterator.get(ADRecord);
				// JSONObject.put replaces an existing key, so if a type appears twice the later
				// record's value is the one kept; only unknown types are concatenated.
				switch (ADType) {
				case 0x01 : 
					{
						// The flags byte is split into five booleans by ADFlagParser, and each one
						// is stored under a bit-numbered key that toString reads with getBoolean.
						iBeaconParserAD = new ADFlagParser(strMacAddress);
						if(iBeaconParserAD.structParser(ADRecord))
						{
							mResultObject.put("GAP_KEY_FLAG_BIT_4", iBeaconParserAD.bSameHost);
							mResultObject.put("GAP_KEY_FLAG_BIT_3", iBeaconParserAD.bSameController);
							mResultObject.put("GAP_KEY_FLAG_BIT_2", iBeaconParserAD.bSupported);
							mResultObject.put("GAP_KEY_FLAG_BIT_1", iBeaconParserAD.bGeneralMode);
							mResultObject.put("GAP_KEY_FLAG_BIT_0", iBeaconParserAD.bLimitedMode);
						}
						else
						{
							bSuccess = false;
						}
					}
					break;
				// Types stored raw are kept as the Util.toHexString form of the data with no byte
				// reordering, so multi-byte little-endian values appear in wire order.
				case 0x02 : mResultObject.put("GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS", Util.toHexString(ADRecord));break;
				// Unlike the other UUID lists, this one is byte-swapped, and only its first 16-bit
				// UUID is kept; a list of two UUIDs loses the second.
				case 0x03 : if(!getLittleEndian("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS", ADRecord)) { bSuccess = false; } break;
				case 0x04 : mResultObject.put("GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS",Util.toHexString(ADRecord));break;
				case 0x05 : mResultObject.put("GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS",Util.toHexString(ADRecord));break;
				case 0x06 : mResultObject.put("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS",Util.toHexString(ADRecord));break;
				case 0x07 : mResultObject.put("GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS",Util.toHexString(ADRecord));break;
				// Names are decoded with the platform default charset, as is the product code in
				// getServiceData.
				case 0x08 : mResultObject.put("GAP_KEY_SHORTENED_LOCAL_NAME", new String(ADRecord));break;
				case 0x09 : mResultObject.put("GAP_KEY_COMPLETE_LOCAL_NAME", new String(ADRecord));break;
				// Only the first data byte is read, as a signed byte, so 0xF4 is stored as -12.
				case 0x0A : mResultObject.put("GAP_KEY_TX_POWER_LEVEL", (int)ADRecord[0]);break;
				case 0x0D : mResultObject.put("GAP_KEY_CLASS_OF_DEVICE", Util.toHexString(ADRecord));break;
				case 0x0E : mResultObject.put("GAP_KEY_SIMPLE_PAIRING_HASH_C_192", Util.toHexString(ADRecord));break;
				case 0x0F : mResultObject.put("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192", Util.toHexString(ADRecord));break;
				case 0x10 : mResultObject.put("GAP_KEY_SECURITY_MANAGER_TK_VALUE", Util.toHexString(ADRecord));break;
				case 0x11 : mResultObject.put("GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS", Util.toHexString(ADRecord));break;
				case 0x12 : mResultObject.put("GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE", Util.toHexString(ADRecord));break;
				case 0x14 : mResultObject.put("GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS", Util.toHexString(ADRecord));break;
				case 0x15 : mResultObject.put("GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS", Util.toHexString(ADRecord));break;
				// Service data is split into fields by getServiceData instead of being stored as
				// one hex string.
				case 0x16 : if(!getServiceData(ADRecord)) { bSuccess = false; } break;
				case 0x17 : mResultObject.put("GAP_KEY_PUBLIC_TARGET_ADDRESS", Util.toHexString(ADRecord));break;
				case 0x18 : mResultObject.put("GAP_KEY_RANDOM_TARGET_ADDRESS", Util.toHexString(ADRecord));break;
				case 0x19 : mResultObject.put("GAP_KEY_APPEARANCE", Util.toHexString(ADRecord));break;
				case 0x1A : mResultObject.put("GAP_KEY_ADVERTISING_INTERVAL", Util.toHexString(ADRecord));break;
				case 0x1B : mResultObject.put("GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS", Util.toHexString(ADRecord));break;
				case 0x1C : mResultObject.put("GAP_KEY_LE_ROLE", Util.toHexString(ADRecord));break;
				case 0x1D : mResultObject.put("GAP_KEY_SIMPLE_PAIRING_HASH_C_256", Util.toHexString(ADRecord));break;
				case 0x1E : mResultObject.put("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256", Util.toHexString(ADRecord));break;
				case 0x1F : mResultObject.put("GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS", Util.toHexString(ADRecord));break;
				case 0x20 : mResultObject.put("GAP_KEY_SERVICE_DATA_32_BIT_UUID", Util.toHexString(ADRecord));break;
				case 0x21 : mResultObject.put("GAP_KEY_SERVICE_DATA_128_BIT_UUID", Util.toHexString(ADRecord));break;
				case 0x3D : mResultObject.put("GAP_KEY_3D_INFORMATION_DATA", Util.toHexString(ADRecord));break;

				// The cast is needed because ADType is a signed byte; 0xFF as an int literal is
				// 255, which is not a valid constant for a switch on a byte.
				case (byte)0xFF : {
					iBeaconParserData = new IBeaconDataParser(strMacAddress);
					if(iBeaconParserData.structParser(ADRecord))
					{
						// A Company_ID of -1 or below is treated as absent, just as the null
						// checks below treat the string fields.
						if(iBeaconParserData.Company_ID > -1)
						{
							mResultObject.put("COMPANY_ID", iBeaconParserData.Company_ID);
						}
						if(iBeaconParserData.BLE_Type != null)
						{
							mResultObject.put("BLE_TYPE", iBeaconParserData.BLE_Type);
						}
						if(iBeaconParserData.strUUID != null)
						{
							mResultObject.put("UUID", iBeaconParserData.strUUID);
						}
						// Major, minor and RSSI are always stored, even when absent; toString then
						// hides a negative major or minor and an RSSI of zero.
						mResultObject.put("MAJOR",iBeaconParserData.Major);
						mResultObject.put("MINOR",iBeaconParserData.Minor);
						mResultObject.put("RSSIAt1M",iBeaconParserData.RSSIAt1M);
						if(iBeaconParserData.ManufacturerData != null)
						{
							mResultObject.put("GAP_MANUFACTURER_SPECIFIC_DATA", iBeaconParserData.ManufacturerData);
						}
					}
					else
					{
						bSuccess = false;
					}
					break;
				}
				// For unlisted types the type byte and its data are both kept, so several unknown
				// records can be told apart within the single accumulated string.
				default:
					// unrecognised records are accumulated as type + data in hex
					StringBuffer oUnknownValue = new StringBuffer();
					if(mResultObject.has("UNKNOWN_VALUE"))
					{
						oUnknownValue.append(mResultObject.getString("UNKNOWN_VALUE"));
					}
					// Each record appends the hex of its type byte followed by the hex of its
					// data, so types 0x0C {AB} then 0x0B {CD} give the hex of 0C AB 0B CD in that
					// order.
					oUnknownValue.append(Util.toHexString(ADType)+Util.toHexString(ADRecord));
					mResultObject.put("UNKNOWN_VALUE", oUnknownValue.toString());
				}
			}
		}
		catch (Exception e)
		{
			// Any exception here, such as a buffer underflow when a length byte promises more
			// bytes than remain, stops the walk; records already stored stay in mResultObject.
			MyLogger.printLog("ERR", "[ADRecordParser][structParser] strMacAddress["+strMacAddress+"] e.getLocalizedMessage["+e.getLocalizedMessage()+"]");
			MyLogger.print(e);
		}
		return bSuccess;
	}
	/**
	 * Parses the service data record: UUID, model, product code, tx power,
	 * advertising period, battery and device status.
	 */
	private boolean getServiceData(final byte[] oServiceDataArray){
		boolean bSuccess = true;
		try
		{
			// Field layout after the 2-byte UUID: model 1, product 5, tx power 1, period 2,
			// battery 1, status 1, which is 11 bytes in all.
			ByteBuffer iServiceData = ByteBuffer.wrap(oServiceDataArray);
			// Little-endian order only affects getShort below; single-byte get calls ignore it.
			iServiceData.order(ByteOrder.LITTLE_ENDIAN);
			byte[] oUUIDArray = new byte[2];
			// The two UUID bytes are written into the array in reverse, so wire bytes 0x0F 0x18
			// are stored as the hex of 0x18 followed by 0x0F.
			oUUIDArray[1] = iServiceData.get();
			oUUIDArray[0] = iServiceData.get();
			mResultObject.put("SERVICE_DATA_UUID", Util.toHexString(oUUIDArray));
			// The count is taken once, after the UUID, and each threshold below is the running end
			// offset of a field; since the thresholds nest, a field is read only if all earlier
			// fields were. With 5 bytes left, only the model is read.
			int nRemaining = iServiceData.remaining();
			if(nRemaining >= 1)
			{
				String strModelDeviceType = null;
				/**
				 * GAP_DEVICE_TYPE
				 */
				byte GAP_DEVICE_TYPE = iServiceData.get();
				// Codes other than the three listed fall through with no name, and the raw byte is
				// then stored as hex in the same key, so SERVICE_DATA_MODEL can hold either form.
				switch (GAP_DEVICE_TYPE) {
				case (byte)0xFF : strModelDeviceType = "UNKNOWN" ; break;
				case 0x01 : strModelDeviceType = "BU200" ; break;
				case 0x02 : strModelDeviceType = "BU300" ; break;
				}
				if(strModelDeviceType != null)
				{
					mResultObject.put("SERVICE_DATA_MODEL", strModelDeviceType);
				}
				else
				{
					mResultObject.put("SERVICE_DATA_MODEL", Util.toHexString(GAP_DEVICE_TYPE));
				}
			}
			if(nRemaining >= 6)
			{
				/**
				 * GAP_PRODUCT_CODE of 5 bytes
				 */
				byte[] oGAPProductCode = new byte[5];
				// Exactly five bytes are consumed whether or not they hold printable text.
				iServiceData.get(oGAPProductCode);
				mResultObject.put("SERVICE_DATA_PRODUCT", new String(oGAPProductCode));
			}
			/**
			 * GAP_TX_POWER_LEVEL 1 byte signed
			 */
			if(nRemaining >= 7)
			{
				// Stored as a boxed signed byte, so 0xEC reads back as -20.
				mResultObject.put("TX_POWER_LEVEL", iServiceData.get());
			}
			/**
			 * GAP_ADVERTISING_PERIOD 2 bytes
			 */
			if(nRemaining >= 9)
			{
				// Read as a little-endian signed short: bytes 0x64 0x00 give 100, and any value
				// from 0x8000 up comes out negative.
				mResultObject.put("ADVERTISING_PERIOD", iServiceData.getShort());
			}
			/**
			 * GAP_BATTERY 1 byte
			 */
			if(nRemaining >= 10)
			{
				// Also a signed byte, so a raw 0xC8 is stored as -56.
				mResultObject.put("SERVICE_DATA_BATTERY", iServiceData.get());
			}
			/**
			 * GAP_DEVICE_STATUS 1 byte
			 */
			if(nRemaining >= 11)
			{
				mResultObject.put("DEVICE_STATUS", iServiceData.get());
			}
		}
		catch (Exception e)
		{
			// A record shorter than the two UUID bytes fails here with a buffer underflow; keys
			// written before the failure are kept.
			bSuccess = false;
			MyLogger.printLog("ERR", "[ADRecordParser][getServiceData] strMacAddress["+strMacAddress+"] e.getLocalizedMessage["+e.getLocalizedMessage()+"]");
			MyLogger.print(e);
		}
		return bSuccess;
	}
	/**
	 * Stores the first two bytes of the record, swapped from little endian, under the given key.
	 */
	private boolean getLittleEndian(String strKeyService, byte[] oServiceDataArray){
		boolean bSuccess = true;
		try
		{
			byte[] oUUIDArray = new byte[2];
			// The swap turns the little-endian wire order into the usual written order, so 0x0F
			// 0x18 is stored as the hex of 0x18 followed by 0x0F.
			oUUIDArray[1] = oServiceDataArray[0];
			oUUIDArray[0] = oServiceDataArray[1];
			mResultObject.put(strKeyService, Util.toHexString(oUUIDArray));
		}
		catch (Exception e)
		{
			bSuccess = false;
			MyLogger.printLog("ERR", "[ADRecordParser][getLittleEndian] strMacAddress["+strMacAddress+"] e.getLocalizedMessage["+e.getLocalizedMessage()+"]");
			MyLogger.print(e);
		}
		return bSuccess;
	}
	
	/**
	 * Builds one "label : [value]" line, ending in CRLF, for each key present, in a fixed order
	 * that groups flags, UUID lists, names, service data, other GAP types and then manufacturer
	 * data; hex-valued keys get a "0x" prefix in the label line.
	 */
	@Override
	public String toString() {
		try
		{
			StringBuffer oPrintBuffer = new StringBuffer();
			// The flag keys are read with getBoolean, so they only print if structParser stored
			// booleans under them.
			if(mResultObject.has("GAP_KEY_FLAG_BIT_4"))
			{
				oPrintBuffer.append("Simultaneous LE and BR/EDR to Same Device Capable (Host) : [");
				oPrintBuffer.append(mResultObject.getBoolean("GAP_KEY_FLAG_BIT_4"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_FLAG_BIT_3"))
			{
				oPrintBuffer.append("Simultaneous LE and BR/EDR to Same Device Capable (controller) : [");
				oPrintBuffer.append(mResultObject.getBoolean("GAP_KEY_FLAG_BIT_3"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_FLAG_BIT_2"))
			{
				oPrintBuffer.append("BR/EDR Not Supported : [");
				oPrintBuffer.append(mResultObject.getBoolean("GAP_KEY_FLAG_BIT_2"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_FLAG_BIT_1"))
			{
				oPrintBuffer.append("LE General Discoverable Mode : [");
				oPrintBuffer.append(mResultObject.getBoolean("GAP_KEY_FLAG_BIT_1"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_FLAG_BIT_0"))
			{
				oPrintBuffer.append("LE Limited Discoverable Mode : [");
				oPrintBuffer.append(mResultObject.getBoolean("GAP_KEY_FLAG_BIT_0"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS"))
			{
				oPrintBuffer.append("Incomplete List of 16-bit Service Class UUIDs : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_INCOMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS"))
			{
				oPrintBuffer.append("Complete List of 16-bit Service Class UUIDs : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_COMPLETE_LIST_OF_16_BIT_SERVICE_CLASS_UUIDS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS"))
			{
				oPrintBuffer.append("Incomplete List of 32-bit Service Class UUIDs : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_INCOMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS"))
			{
				oPrintBuffer.append("Complete List of 32-bit Service Class UUIDs : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_COMPLETE_LIST_OF_32_BIT_SERVICE_CLASS_UUIDS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS"))
			{
				oPrintBuffer.append("Incomplete List of 128-bit Service Class UUIDs : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_INCOMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS"))
			{
				oPrintBuffer.append("Complete List of 128-bit Service Class UUIDs : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_COMPLETE_LIST_OF_128_BIT_SERVICE_CLASS_UUIDS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_SHORTENED_LOCAL_NAME"))
			{
				oPrintBuffer.append("Shortened Local Name : [");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_SHORTENED_LOCAL_NAME"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_COMPLETE_LOCAL_NAME"))
			{
				oPrintBuffer.append("Complete Local Name : [");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_COMPLETE_LOCAL_NAME"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_TX_POWER_LEVEL"))
			{
				oPrintBuffer.append("TX Power Level : [");
				// getInt here relies on structParser storing an int for type 0x0A.
				oPrintBuffer.append(mResultObject.getInt("GAP_KEY_TX_POWER_LEVEL"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_CLASS_OF_DEVICE"))
			{
				oPrintBuffer.append("Class of Device : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_CLASS_OF_DEVICE"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_SIMPLE_PAIRING_HASH_C_192"))
			{
				oPrintBuffer.append("Simple Pairing Hash C-192 : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_SIMPLE_PAIRING_HASH_C_192"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192"))
			{
				oPrintBuffer.append("Simple Pairing Randomizer R-192 : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_192"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_SECURITY_MANAGER_TK_VALUE"))
			{
				oPrintBuffer.append("Security Manager TK Value : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_SECURITY_MANAGER_TK_VALUE"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS"))
			{
				oPrintBuffer.append("Security Manager Out of Band Flags : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_SECURITY_MANAGER_OUT_OF_BAND_FLAGS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE"))
			{
				oPrintBuffer.append("Slave Connection Interval Range : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_SLAVE_CONNECTION_INTERVAL_RANGE"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS"))
			{
				oPrintBuffer.append("List of 16-bit Service Solicitation UUIDs : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_LIST_OF_16_BIT_SERVICE_SOLICITATION_UUIDS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS"))
			{
				oPrintBuffer.append("List of 32-bit Service Solicitation UUIDs : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_LIST_OF_32_BIT_SERVICE_SOLICITATION_UUIDS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS"))
			{
				oPrintBuffer.append("List of 128-bit Service Solicitation UUIDs : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_LIST_OF_128_BIT_SERVICE_SOLICITATION_UUIDS"));
				oPrintBuffer.append("]\r\n");
			}
			// The service-data block prints in field order and uses get rather than getString
			// because the values are mixed: strings, Byte and Short.
			if(mResultObject.has("SERVICE_DATA_UUID"))
			{
				oPrintBuffer.append("Service Data UUID : [0x");
				oPrintBuffer.append(mResultObject.getString("SERVICE_DATA_UUID"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("SERVICE_DATA_MODEL"))
			{
				oPrintBuffer.append("Model : [");
				// get is used because this key holds either a model name or a hex code, both
				// strings, printed as they are.
				oPrintBuffer.append(mResultObject.get("SERVICE_DATA_MODEL"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("SERVICE_DATA_PRODUCT"))
			{
				oPrintBuffer.append("Product : [");
				oPrintBuffer.append(mResultObject.get("SERVICE_DATA_PRODUCT"));
				oPrintBuffer.append("]\r\n");
			}
			// This is the service-data tx power from getServiceData, distinct from
			// GAP_KEY_TX_POWER_LEVEL above.
			if(mResultObject.has("TX_POWER_LEVEL"))
			{
				oPrintBuffer.append("RF Tx Power : [");
				oPrintBuffer.append(mResultObject.get("TX_POWER_LEVEL"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("ADVERTISING_PERIOD"))
			{
				oPrintBuffer.append("Advertisement period : [");
				oPrintBuffer.append(mResultObject.get("ADVERTISING_PERIOD"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("SERVICE_DATA_BATTERY"))
			{
				oPrintBuffer.append("Battery : [");
				oPrintBuffer.append(mResultObject.get("SERVICE_DATA_BATTERY"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("DEVICE_STATUS"))
			{
				oPrintBuffer.append("Beacon status : [");
				oPrintBuffer.append(mResultObject.get("DEVICE_STATUS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_SERVICE_DATA_32_BIT_UUID"))
			{
				oPrintBuffer.append("Service Data - 32-bit UUID : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_SERVICE_DATA_32_BIT_UUID"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_SERVICE_DATA_128_BIT_UUID"))
			{
				oPrintBuffer.append("Service Data - 128-bit UUID : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_SERVICE_DATA_128_BIT_UUID"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_PUBLIC_TARGET_ADDRESS"))
			{
				oPrintBuffer.append("Public Target Address : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_PUBLIC_TARGET_ADDRESS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_RANDOM_TARGET_ADDRESS"))
			{
				oPrintBuffer.append("Random Target Address : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_RANDOM_TARGET_ADDRESS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_APPEARANCE"))
			{
				oPrintBuffer.append("Appearance : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_APPEARANCE"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_ADVERTISING_INTERVAL"))
			{
				oPrintBuffer.append("Advertising Interval : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_ADVERTISING_INTERVAL"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS"))
			{
				oPrintBuffer.append("LE Bluetooth Device Address : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_LE_BLUETOOTH_DEVICE_ADDRESS"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_LE_ROLE"))
			{
				oPrintBuffer.append("LE Role : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_LE_ROLE"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_SIMPLE_PAIRING_HASH_C_256"))
			{
				oPrintBuffer.append("Simple Pairing Hash C-256 : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_SIMPLE_PAIRING_HASH_C_256"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256"))
			{
				oPrintBuffer.append("Simple Pairing Randomizer R-256 : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_SIMPLE_PAIRING_RANDOMIZER_R_256"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("GAP_KEY_3D_INFORMATION_DATA"))
			{
				oPrintBuffer.append("3D Information Data : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_KEY_3D_INFORMATION_DATA"));
				oPrintBuffer.append("]\r\n");
			}
			// The manufacturer-data keys come from IBeaconDataParser and are printed near the end,
			// whatever their position in the payload.
			if(mResultObject.has("COMPANY_ID"))
			{
				oPrintBuffer.append("Company identifier code : [");
				oPrintBuffer.append(mResultObject.get("COMPANY_ID"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("BLE_TYPE"))
			{
				oPrintBuffer.append("BLE Type : [");
				oPrintBuffer.append(mResultObject.get("BLE_TYPE"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("UUID"))
			{
				oPrintBuffer.append("Proximitty UUID : [");
				oPrintBuffer.append(mResultObject.get("UUID"));
				oPrintBuffer.append("]\r\n");
			}
			if(mResultObject.has("MAJOR"))
			{
				// A negative major is skipped as not present, since structParser stores the value
				// unconditionally.
				int nKeyValue = mResultObject.getInt("MAJOR");
				if(nKeyValue >= 0)
				{
					oPrintBuffer.append("Major : [");
					oPrintBuffer.append(nKeyValue);
					oPrintBuffer.append("]\r\n");
				}
			}
			if(mResultObject.has("MINOR"))
			{
				int nKeyValue = mResultObject.getInt("MINOR");
				if(nKeyValue >= 0)
				{
					oPrintBuffer.append("Minor : [");
					oPrintBuffer.append(nKeyValue);
					oPrintBuffer.append("]\r\n");
				}
			}
			if(mResultObject.has("RSSIAt1M"))
			{
				int nKeyValue = mResultObject.getInt("RSSIAt1M");
				// Zero is treated as no RSSI reading and skipped; any negative dBm value prints.
				if(nKeyValue != 0)
				{
					oPrintBuffer.append("RSSI At 1M : [");
					oPrintBuffer.append(nKeyValue);
					oPrintBuffer.append("]\r\n");
				}
			}
			if(mResultObject.has("GAP_MANUFACTURER_SPECIFIC_DATA"))
			{
				oPrintBuffer.append("Manufacturer Specific Data : [0x");
				oPrintBuffer.append(mResultObject.getString("GAP_MANUFACTURER_SPECIFIC_DATA"));
				oPrintBuffer.append("]\r\n");
			}
			// Printed last, as the single concatenated hex string built in the default branch.
			if(mResultObject.has("UNKNOWN_VALUE"))
			{
				oPrintBuffer.append("Unknown value : [0x");
				oPrintBuffer.append(mResultObject.getString("UNKNOWN_VALUE"));
				oPrintBuffer.append("]\r\n");
			}
			// Returns an empty string when mResultObject has none of the keys, for example before
			// any parse.
			return oPrintBuffer.toString();
		}
		catch (Exception e)
		{
			MyLogger.print(e);
		}
		// Returns null if a lookup throws, for example when a key holds a type that getBoolean,
		// getInt or getString cannot convert.
		return null;
	}
	
}
