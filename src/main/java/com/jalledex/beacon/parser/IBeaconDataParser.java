/*
 * Parses a manufacturer-specific data payload into the public fields, branching on its first two
 * bytes read as a little-endian company id. The 0x004C branch splits the payload into UUID, major,
 * minor and signal strength; the other branches keep the rest as hex text. A field its branch does
 * not set keeps its default, and fields set before an exception keep their values while the method
 * returns false.
 */
package com.jalledex.beacon.parser;

import com.jalledex.beacon.util.MyLogger;
import com.jalledex.beacon.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IBeaconDataParser {
	public int    Company_ID = 0xFFFF;
	public String BLE_Type = null;
	public String strUUID = null;
	public int    Major = -1;
	public int    Minor = -1;
	public int    RSSIAt1M = 0;
	public String ManufacturerData = null;
	
	private String strMacAddress = null;
	
	public IBeaconDataParser(String strMacAddress) {
		this.strMacAddress = strMacAddress;
	}
	
	/**
	 * Parses manufacturer specific data.
	 * @param data
	 * @return true when parsed, false on error
	 */
	public boolean structParser(byte[] data) {
        try {
			ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        	byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        	
        	// getShort is signed, so a second byte above 0x7F gives a negative Company_ID, which
        	// falls to default. Wire bytes 4C 00 read as 0x004C.
        	Company_ID = byteBuffer.getShort();
        	switch(Company_ID) {
        	case (0x004C):
        		BLE_Type = Util.toHexString(byteBuffer.get());
        		
        		// A length larger than the bytes left raises BufferUnderflowException, and a
        		// negative one raises NegativeArraySizeException; both are caught and the method
        		// returns false.
        		byte len = byteBuffer.get();
				byte[] ibeaconData = new byte[len];
	        	byteBuffer.get(ibeaconData);
	        	ByteBuffer sub_byteBuffer = ByteBuffer.wrap(ibeaconData);
	        	
	        	byte[] uuid = new byte[16];
	        	sub_byteBuffer.get(uuid);
				strUUID = Util.getUUID(uuid);
	        	
	    		byte[] majorBytes = new byte[2];
	    		sub_byteBuffer.get(majorBytes);
	    		Major = Integer.valueOf(Util.toHexString(majorBytes),16);
	    		
	    		byte[] minorBytes = new byte[2];
	    		sub_byteBuffer.get(minorBytes);
	    		Minor = Integer.valueOf(Util.toHexString(minorBytes),16);
	    		
	    		// The cast keeps the byte's sign, so 0xC5 becomes -59.
	    		RSSIAt1M = (int)sub_byteBuffer.get();
        		break;
        		
        	case (0x4C00):
        		// Byte-swapped company id
        		Company_ID = 0x004C;
        		byte[] altBeaconData = new byte[byteBuffer.remaining()];
				byteBuffer.get(altBeaconData);
				ManufacturerData = Util.toHexString(altBeaconData);
        		break;
        		
        	case (0x7500):
        		MyLogger.printLog(null, "[IBeaconParserData][structParser] Company_ID[" + Company_ID + "]");
        		Company_ID = 0x75;
				BLE_Type = Util.toHexString(byteBuffer.get());
	        	
				byte[] buBeaconData = new byte[byteBuffer.remaining()];
	        	byteBuffer.get(buBeaconData);
	        	ManufacturerData = Util.toHexString(buBeaconData);
	        	break;
	        	
        	default:
				byte[] data_byte = new byte[byteBuffer.remaining()];
				byteBuffer.get(data_byte) ;
				ManufacturerData = Util.toHexString(data_byte) ;
        		break;
        	}
        } catch (Exception e) {
        	MyLogger.printLog("ERR", "[IBeaconDataParser][structParser]"
					+ " strMacAddress[" + strMacAddress + "]"
        			+ " e.getLocalizedMessage[" +e.getLocalizedMessage()+ "]");
        	MyLogger.print(e);
        	return false;
        }   
        
       	return true;
	}
}
