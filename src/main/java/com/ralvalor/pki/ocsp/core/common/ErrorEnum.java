/*
 * Catalogue of API errors, each pairing an HTTP status with a numeric code and a message. resp
 * writes the status onto the servlet response and returns a body map for the caller to serialize.
 */
package com.ralvalor.pki.ocsp.core.common;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 错误信息：HTTP状态码、错误码、错误描述
 */
public enum ErrorEnum {

    SERVER_INTERNAL_EXCEPTION(500, 10000, "服务器内部错误"),
    ILLEGAL_REQUEST_PARAMETER(400, 10001, "请求参数非法"),
    MISSING_REQUIRED_PARAMETERS(400, 10002, "缺少必要的请求参数"),
    REQUEST_METHOD_NOT_SUPPORTED(405, 10003, "请求方法不合法"),
    URI_NOT_EXIST(404, 10004, "请求的URI不存在"),
    SIGN_VERIFY_FAIL(400, 10005, "验签失败"),
    OCSP_INTERNAL_EXCEPTION(500, 10006, "OCSP服务内部异常");

    public int httpStatus;

    public int code;

    public String message;

    ErrorEnum(int httpStatus, int code, String message) {
        this.httpStatus = httpStatus;
        this.code = code;
        this.message = message;
    }

    /**
     * 设置响应状态码，返回错误信息
     */
    public Object resp(HttpServletResponse resp) {
        resp.setStatus(httpStatus);
        // LinkedHashMap keeps insertion order, so code comes before message; for example,
        // URI_NOT_EXIST yields status 404 and {code=10004, message=...}.
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        return body;
    }
}
