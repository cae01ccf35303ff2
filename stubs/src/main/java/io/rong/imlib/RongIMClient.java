/* Stand-in for the RongIM cloud client (io.rong.imlib): the connect callback and its error codes. */
package io.rong.imlib;

public class RongIMClient {

    public abstract static class ConnectCallback {

        public enum ErrorCode {
            TOKEN_INCORRECT("token incorrect");

            private final String message;

            ErrorCode(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }
}
