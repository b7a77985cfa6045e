/*
 * Throwable for SNS failures whose three-argument form adds an error type and code; the
 * one-argument form leaves type null and code 0.
 */
package net.bratalio.sns;

public class SNSError extends Throwable {

    private static final long serialVersionUID = 1L;
    
	private String mErrorType;
	private int mErrorCode = 0;

    public SNSError(String message) {
        super(message);
    }

    
    public SNSError(String message,String type,int errorCode) {
        super(message);
        mErrorType=type;
        mErrorCode=errorCode;
    }
    
    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorType() {
        return mErrorType;
    }
}
