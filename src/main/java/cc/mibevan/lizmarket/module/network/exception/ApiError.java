package cc.mibevan.lizmarket.module.network.exception;

/**
 * Error delivered to BaseHttpCallback.onError. The type tells where the request failed; the
 * response code is the HTTP status when there was one, otherwise 0.
 */
public class ApiError extends Exception {

    public enum ErrorType {
        /**
         * 无网络或请求未能送达
         */
        ERROR_NETWORK_ERROR,
        /**
         * HTTP错误码，且错误内容无法解析
         */
        ERROR_HTTP_ERROR,
        /**
         * 服务器返回错误内容
         */
        ERROR_SERVER_ERROR,
        /**
         * token无效（401）
         */
        ERROR_TOKEN_ILLEGAL,
        /**
         * 返回内容解析失败
         */
        ERROR_RESPONSE_SPARSE_FAILED,
        /**
         * 返回内容为空
         */
        ERROR_RESPONSE_IS_NULL,
        /**
         * 请求参数不合法
         */
        ERROR_PARAMS_ILLEGAL
    }

    private final ErrorType type;
    private int responseCode;

    public ApiError(ErrorType type) {
        super(type == null ? null : type.name());
        this.type = type;
    }

    public ApiError(ErrorType type, String message) {
        super(message);
        this.type = type;
    }

    public ApiError(ErrorType type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public ApiError(ErrorType type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Returns this error, so it can be chained right after the constructor.
     */
    public ApiError setResponseCode(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    @Override
    public String toString() {
        return "ApiError{type=" + type + ", responseCode=" + responseCode + ", message=" + getMessage() + "}";
    }
}
