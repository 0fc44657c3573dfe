/*
 * Turns exceptions thrown while handling any request into the uniform error responses of
 * ErrorEnum. Each handler logs the exception with its stack trace at error level, then returns
 * whatever the matching ErrorEnum constant's resp method yields for the current
 * HttpServletResponse. Spring picks the handler whose declared type is closest to the thrown
 * exception, so the Exception handler only receives what no narrower handler matches. Several
 * types share one error code: parse failures, type mismatches, IllegalArgumentException and
 * JSONException all map to ILLEGAL_REQUEST_PARAMETER.
 */
package com.ralvalor.pki.ocsp.exception;

import com.ralvalor.pki.ocsp.core.common.ErrorEnum;
import com.ralvalor.pki.ocsp.core.util.json.JSONException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.NoHandlerFoundException;

/**
 * 全局异常捕获
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

	/**
	 * Logger named after the runtime class; every handler passes the full exception, so stack
	 * traces are always logged.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 全局异常处理，最后的兜底处理
	 */
	@ExceptionHandler(Exception.class)
	public Object handleException(Exception exception, HttpServletResponse resp) {
		logger.error("全局异常捕获-服务器内部错误", exception);
		// Catch-all fallback, reached only when none of the more specific handlers below matches
		// the thrown type.
		return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
	}

	/**
	 * 请求参数无法转换，如空格非法数据等等
	 * 
	 * @param exception
	 * @param resp
	 * @return
	 */
	@ExceptionHandler(HttpMessageNotReadableException.class)
	public Object handleException(HttpMessageNotReadableException exception, HttpServletResponse resp) {
		logger.error("全局异常捕获-请求参数非法", exception);
		return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
	}

	/**
	 * 类型不匹配
	 * 
	 * @param exception
	 * @param resp
	 * @return
	 */
	@ExceptionHandler(TypeMismatchException.class)
	public Object handleException(TypeMismatchException exception, HttpServletResponse resp) {
		logger.error("全局异常捕获-请求参数非法", exception);
		return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
	}

	/**
	 * 请求参数缺失
	 * 
	 * @param exception
	 * @param resp
	 * @return
	 */
	@ExceptionHandler(MissingServletRequestParameterException.class)
	public Object handleException(MissingServletRequestParameterException exception, HttpServletResponse resp) {
		logger.error("全局异常捕获-请求参数非法", exception);
		// Missing parameters get their own code, unlike the conversion failures above, which map
		// to ILLEGAL_REQUEST_PARAMETER.
		return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
	}

	/**
	 * 参数异常，比如 Integer.valueOf("AA") 等类型转换异常
	 * 
	 * @param exception
	 * @param resp
	 * @return
	 */
	@ExceptionHandler(IllegalArgumentException.class)
	public Object handleException(IllegalArgumentException exception, HttpServletResponse resp) {
		logger.error("全局异常捕获-请求参数非法", exception);
		// NumberFormatException extends IllegalArgumentException, so a failed Integer.valueOf in a
		// controller lands here rather than in the catch-all.
		return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
	}

	/**
	 * 请求方法不合法
	 */
	@ExceptionHandler(HttpRequestMethodNotSupportedException.class)
	public Object handleException(HttpRequestMethodNotSupportedException exception, HttpServletResponse resp) {
		logger.error("全局异常捕获-请求方法不合法", exception);
		return ErrorEnum.REQUEST_METHOD_NOT_SUPPORTED.resp(resp);
	}

	/**
	 * 请求的Header中Content-Type不正确
	 * 
	 * @param exception
	 * @param resp
	 * @return
	 */
	@ExceptionHandler(HttpMediaTypeNotSupportedException.class)
	public Object handleException(HttpMediaTypeNotSupportedException exception, HttpServletResponse resp) {
		logger.error("全局异常捕获-请求方法不合法", exception);
		// Shares the REQUEST_METHOD_NOT_SUPPORTED code and the log text of the handler above, so
		// the error code alone does not separate a bad Content-Type from a bad method.
		return ErrorEnum.REQUEST_METHOD_NOT_SUPPORTED.resp(resp);
	}

	/**
	 * MissingServletRequestParameterException is a ServletRequestBindingException but has its own
	 * handler above, so this one receives the other binding failures, such as a missing required
	 * header.
	 */
	@ExceptionHandler(ServletRequestBindingException.class)
	public Object handleException(ServletRequestBindingException exception, HttpServletResponse resp) {
		logger.error("全局异常捕获-请求参数非法", exception);
		return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
	}

	/**
	 * 请求的URI不存在
	 */
	@ExceptionHandler(NoHandlerFoundException.class)
	public Object handleException(NoHandlerFoundException exception, HttpServletRequest request,
			HttpServletResponse resp) {
		// Puts the client host from getRemoteHost into the message; Spring throws
		// NoHandlerFoundException only when configured to throw for unmatched paths.
		logger.error(String.format("全局异常捕获-【%s】请求的URI不存在", request.getRemoteHost()), exception);
		return ErrorEnum.URI_NOT_EXIST.resp(resp);
	}

	@ExceptionHandler(JSONException.class)
	public Object handleException(JSONException exception, HttpServletResponse resp) {
		logger.error("全局异常捕获-请求参数格式非法", exception);
		// JSONException from the project's JSON utilities is treated as a malformed request
		// parameter, not as a server error.
		return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
	}

}
