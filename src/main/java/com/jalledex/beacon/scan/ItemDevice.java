/*
 * Holds one LE advertisement: the device, its RSSI, the raw scan record and a timestamp taken when
 * the item is built. It can be written to and read back from a Parcel. It converts itself into two
 * ContentValues rows: one with fields parsed from the scan record, and one with RSSI, estimated
 * distance and refresh time.
 */
package com.jalledex.beacon.scan;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalledex.beacon.parser.ADRecordParser;
import com.jalledex.beacon.util.MyLogger;
import com.jalledex.beacon.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ItemDevice implements Parcelable {

    private BluetoothDevice device = null;
    private int rssi = 0;
    private byte[] data = null;
    private String strRefreshTime = null;
    
    /**
     * Leaves every field null or 0; both ContentValues getters then hit the null device, log it
     * and return null.
     */
    public ItemDevice() {}
    
    public ItemDevice(BluetoothDevice _device, int _rssi, byte[] _data) {
        device = _device;
        rssi = _rssi;
        data = _data;
        strRefreshTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.KOREA).format(new Date());
    }
    
    public static final Parcelable.Creator<ItemDevice> CREATOR = new Parcelable.Creator<ItemDevice>() {

        @Override
        public ItemDevice createFromParcel(Parcel source) {
            return new ItemDevice(source);
        }

        @Override
        public ItemDevice[] newArray(int size) {
            return new ItemDevice[size];
        }
        
    };
    
    /**
     * Reads the fields in the same order writeToParcel writes them; changing one side alone
     * garbles every later field.
     */
    public ItemDevice(Parcel source) {
        device = source.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = source.readInt();
        data = source.createByteArray();
        strRefreshTime = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
        dest.writeInt(rssi);
        dest.writeByteArray(data);
        dest.writeString(strRefreshTime);
    }
    
    public ContentValues getInfoContentValues() {
        // This local shadows the field data; this.data below is the raw scan record.
        ContentValues data = null;
        
        try {
            ADRecordParser adRecordParser = new ADRecordParser(device.getAddress());
            
            do {
                // Yields null when the parser rejects the record.
                if (!adRecordParser.structParser(this.data)) break;
                
                data = new ContentValues();
                
                data.put("MAC_ADDRESS", device.getAddress());
                
                // COMPANY_ID, MAJOR and MINOR default to -1 when absent; the other parsed keys are
                // simply left out.
                if (adRecordParser.mResultObject.has("COMPANY_ID")) data.put("COMPANY_ID", 
                        adRecordParser.mResultObject.getInt("COMPANY_ID"));
                else data.put("COMPANY_ID", -1);
                
                if (adRecordParser.mResultObject.has("UUID")) data.put("UUID", 
                        adRecordParser.mResultObject.getString("UUID"));
                
                if (adRecordParser.mResultObject.has("MAJOR")) data.put("MAJOR", 
                        adRecordParser.mResultObject.getInt("MAJOR"));
                else data.put("MAJOR", -1);
                
                if (adRecordParser.mResultObject.has("MINOR")) data.put("MINOR", 
                        adRecordParser.mResultObject.getInt("MINOR"));
                else data.put("MINOR", -1);
                
                if (adRecordParser.mResultObject.has("RSSIAt1M")) data.put("RSSIAt1M", 
                        adRecordParser.mResultObject.getInt("RSSIAt1M"));
                if (adRecordParser.mResultObject.has("TX_POWER_LEVEL")) data.put("TX_POWER_LEVEL", 
                        adRecordParser.mResultObject.getInt("TX_POWER_LEVEL"));
                
                // The system's device name wins; the advertised complete local name is used only
                // when that is null, and NAME may still end up null.
                String strName = device.getName();
                if (strName == null && adRecordParser.mResultObject.has("GAP_KEY_COMPLETE_LOCAL_NAME")) {
                    strName = adRecordParser.mResultObject.getString("GAP_KEY_COMPLETE_LOCAL_NAME");
                }
                data.put("NAME", strName);
                
                if (adRecordParser.mResultObject.has("SERVICE_DATA_MODEL")) data.put("SERVICE_DATA_MODEL", 
                        adRecordParser.mResultObject.getString("SERVICE_DATA_MODEL"));
                if (adRecordParser.mResultObject.has("SERVICE_DATA_PRODUCT")) data.put("SERVICE_DATA_PRODUCT", 
                        adRecordParser.mResultObject.getString("SERVICE_DATA_PRODUCT"));
                
                if (adRecordParser.mResultObject.has("ADVERTISING_PERIOD")) data.put("ADVERTISING_PERIOD", 
                        adRecordParser.mResultObject.getInt("ADVERTISING_PERIOD"));
                if (adRecordParser.mResultObject.has("SERVICE_DATA_BATTERY")) data.put("SERVICE_DATA_BATTERY", 
                        adRecordParser.mResultObject.getInt("SERVICE_DATA_BATTERY"));
                if (adRecordParser.mResultObject.has("DEVICE_STATUS")) data.put("DEVICE_STATUS", 
                        adRecordParser.mResultObject.getInt("DEVICE_STATUS"));
                
                // The raw record is stored as a byte blob next to the parsed fields.
                data.put("SCAN_RECORD", this.data);
            } while (false);
        } catch (Exception e) {
            MyLogger.print(e);
            data = null;
        }
        
        return data;
    }
    
    public ContentValues getScanContentValues(int txPower) {
        ContentValues data = null;
        
        try {
            data = new ContentValues();
            
            data.put("MAC_ADDRESS", device.getAddress());
            data.put("RSSI_POWER", rssi);
            // txPower 0 gives DISTANCE -1 instead of calling Util.getDistance.
            if (txPower == 0) data.put("DISTANCE", -1);
            else data.put("DISTANCE", Util.getDistance(rssi, txPower));
            data.put("REFRESH_TIME", strRefreshTime);
        } catch (Exception e) {
            MyLogger.print(e);
            data = null;
        }
        
        return data;
    }

}
