// Stand-in helper for Chartboost's error types (the Chartboost SDK is not served here; it has no such
// class): an error with a code object that gives the SDK's numeric error code.
package com.chartboost.sdk.events;

public abstract class ChartboostError {
    private final Code code;

    protected ChartboostError(int errorCode) {
        code = new Code(errorCode);
    }

    public Code getCode() {
        return code;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(code=" + code.getErrorCode() + ")";
    }

    public static class Code {
        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
