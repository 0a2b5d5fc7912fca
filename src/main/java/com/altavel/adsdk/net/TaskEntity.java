package com.altavel.adsdk.net;

/**
 * One request of HttpUtil and its outcome, handed to the listener.
 */
public class TaskEntity {
    public int taskId;
    public String url;
    /** What the parser made of the reply. */
    public Object outObject;
    public ErrorMsg errorMsg = new ErrorMsg();

    public static class ErrorMsg {
        public String errorMessage;
    }

    public interface OnResultListener {
        void onResult(Object result);

        void onError(Object result);
    }
}
