package com.talvetix.utils.unzip;

/**
 * 압축 해제 결과 및 상태를 받기 위한 콜백
 */
public interface UnzipProgressListener {

    /**
     * Values passed as returnCode to the finished and per-file callbacks.
     */
    public static final int UNZIP_OK = 0;
    public static final int UNZIP_ERROR_DATA = 1;
    public static final int UNZIP_UNKNOWN_ERROR = 2;

    /**
     * 진행 상황 콜백
     *
     * @param progress 진행된 퍼센트 값 ( from 0 to 1 )
     */
    void unzipProgressCallback(float progress);

    /**
     * 압축 해제 완료 콜백
     *
     * @param returnCode 리턴 코드
     */
    void unzipFinishedCallback(int returnCode);


    /**
     * 파일 까기 완료
     *
     * @param filename 현재 까진 파일 이름
     * @param returnCode 리턴 코드
     */
    void unzipFileDecompressedCallback(String filename, int returnCode);

}
