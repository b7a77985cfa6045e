package com.jalledex.beacon.parser;

import com.jalledex.beacon.util.MyLogger;

/**
 * Flags are only ever set to true, never cleared, so reusing one instance across packets
 * accumulates bits.
 */
public class ADFlagParser {
	public boolean bSameHost = false;
	public boolean bSameController = false;
	public boolean bSupported = false;
	public boolean bGeneralMode = false;
	public boolean bLimitedMode = false;
	
	private String strMacAddress = null;
	
	public ADFlagParser(String strMacAddress) {
		this.strMacAddress = strMacAddress;
	}

	/**
	 * Reads the flag bits of the first byte of an AD flags structure.
	 * @param data
	 * @return true when parsed, false on error
	 */
	public boolean structParser(byte[] data) {
		// Null or empty data throws at data[0] and returns false.
		try {
			// 8-character binary string, most significant bit first
			String strBit = String.format("%8s", Integer.toBinaryString((data[0]+256)%256)).replace(' ', '0');
			
			if(strBit.charAt(3)=='1') { bSameHost=true; }
			
			if(strBit.charAt(4)=='1') { bSameController=true; }
			
			if(strBit.charAt(5)=='1') { bSupported=true; }
			
			if(strBit.charAt(6)=='1') { bGeneralMode=true; }
			
			if(strBit.charAt(7)=='1') { bLimitedMode=true; }
			
			return true;
		} catch (Exception e) {
			MyLogger.printLog("ERR", "[ADFlagParser][structParser]"
					+ " strMacAddress[" + strMacAddress + "]"
					+ " e.getLocalizedMessage[" +e.getLocalizedMessage()+ "]");
			MyLogger.print(e);
		}
		return false;
	}

}
