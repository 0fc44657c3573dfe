package com.ralvalor.pki.ocsp.certmanager.service.model;

/**
 * CA同步请求中的一项
 */
public class BaseIssueModel {
}
