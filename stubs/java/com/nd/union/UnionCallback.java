// Stand-in for the vendor union SDK's callback base class: a result callback that also
// carries the server's business code, the union error code and the message.
package com.nd.union;

public abstract class UnionCallback<T> {
    private int resultCode;
    private int unionErrorCode;
    private String message;

    public abstract void callback(int code, T data);

    public void setErrorCode(int resultCode, int unionErrorCode) {
        this.resultCode = resultCode;
        this.unionErrorCode = unionErrorCode;
    }

    public void setUnionErrorCode(int unionErrorCode) {
        this.unionErrorCode = unionErrorCode;
    }

    /** The server's code; when none was given, the union (network) error code. */
    public int getResultCode() {
        return resultCode != 0 ? resultCode : unionErrorCode;
    }

    public int getUnionErrorCode() {
        return unionErrorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
