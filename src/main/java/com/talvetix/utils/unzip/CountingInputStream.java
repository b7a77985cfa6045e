package com.talvetix.utils.unzip;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 스트림에서 읽은 바이트 수를 세기 위한 객체
 */
public class CountingInputStream extends FilterInputStream {

	private long totalBytesHasBeenRead = 0; // 총 읽은 데이터 길이

	public CountingInputStream(InputStream in) {
		super(in);
	}

	public int getTotalBytesRead() {
		return (int) totalBytesHasBeenRead;
	}

	@Override
	public int read() throws IOException {
		// Only bytes actually returned are counted. -1 at end of stream adds nothing.
		int result = in.read();
		if (result != -1) {
			++totalBytesHasBeenRead;
		}
		return result;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		// 상위 클래스는 read(byte[], int, int)로 위임해 두 번 세므로 원본 스트림에서 직접 읽는다
		int result = in.read(buffer);
		if (result != -1) {
			totalBytesHasBeenRead += result;
		}
		return result;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// Adds the number actually read, which can be less than length.
		int result = in.read(buffer, offset, length);
		if (result != -1) {
			totalBytesHasBeenRead += result;
		}
		return result;
	}

}
