/*
 * Static text and binary helpers used when posting. cutText splits text into fixed-length pieces
 * marked with an ellipsis. regularText tidies user text and falls back to a default when nothing
 * is left. getBytesFromFile reads a whole file into memory, and getBytesFromBitmap round-trips a
 * bitmap through a JPEG file on external storage to obtain its bytes.
 */
package net.bratalio.sns;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MessagePostHelper {
	
	/**
	 * 문자열을 n글자 단위로 끊기 (...추가)
	 */
	public static String[] cutText(String text, int textNum){
		StringBuilder builder = new StringBuilder();
		List<String> pieces = new ArrayList<String>();
		int nCount = 0;
		int textLen = text.length();
		
		if(textLen > 0){
			for(int i = 0; i < textLen; i++){
				builder.append((text.charAt(i)));
				nCount++;
				// Each full piece gets "..." and the trailing partial piece does not, e.g.
				// "abcdefg" with 3 gives "abc...", "def...", "g"; textNum must be positive, as 0
				// throws ArithmeticException.
				if(nCount % textNum == 0){
					builder.append("...");
					pieces.add(builder.toString());
					builder.setLength(0);
				}
			}
			if (builder.length() > 0) {
				pieces.add(builder.toString());
			}
			return pieces.toArray(new String[pieces.size()]);
		}
		// Empty input returns null, not an empty array.
		return null;
	}

	public static String regularText(String str, String replaceStr) {
		String result = str;

		if (result != null) {
			result = result.trim();
			// Percent signs become the fullwidth percent sign, then every "null" substring and
			// simple tags are removed, e.g. " <b>50%</b> " becomes "50％".
			result = result.replaceAll("\\%", "\uff05");
			result = result.replaceAll("null", "");
			result = result.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
		}

		// Null input or text emptied by the cleanup returns replaceStr instead.
		if (result == null || result.isEmpty()) {
			result = replaceStr;
		}

		return result;
	}
	
	public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
 
        // Get the size of the file
        long length = file.length();
 
        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];
 
        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked, so reading loops until the array is full or the
        // stream ends with -1.
        while (offset < bytes.length
                && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }
 
        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            // A file that shrank while being read ends the stream early and is reported as an
            // exception instead of returning a short array.
            throw new IOException("Could not completely read file "+file.getName());
        }
 
        // Return bytes; the input stream is closed in finally
        return bytes;
        } finally {
            is.close();
        }
    }
	
	/**
	 * Bitmap 객체를 바이너리 데이터로 변환
	 */
	public static byte[] getBytesFromBitmap(Bitmap bitmap) {
		File fileCacheStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Capture/");
		if (!fileCacheStorage.exists())
			fileCacheStorage.mkdirs();

		// Every call writes to the same capture.jpg, overwriting the previous image.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Capture/capture.jpg");
		FileOutputStream fosC = null;
		try {
			file.createNewFile();
			fosC = new FileOutputStream(file);
	
			try {
				// JPEG at quality 100 is written to the file and then read back whole to produce
				// the returned bytes.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fosC);
				byte[] bitmapdata = getBytesFromFile(file);
				return bitmapdata;
			} catch (Exception e) {
			} finally {
				try {
					fosC.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e1) {
		}
		
		// Any failure in creating, writing or reading the file ends here with null.
		return null;
	}
		
}
