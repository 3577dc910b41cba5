// Stand-in for the vendor account SDK's result listener: the producer sets the server
// message with setResult before it calls callback(code, value); code 0 is success.
package com.nd.overseas.sdk;

public abstract class NdCallbackListener<T> {
    private String result;

    public abstract void callback(int code, T value);

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
