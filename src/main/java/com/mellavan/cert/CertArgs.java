/*
 * Holds the inputs of a certificate application as plain fields with accessors and no checks: the
 * user, company name, unified social credit code, signet type and apply type. Setters accept any
 * value, including null, and getters return it as stored.
 */
package com.mellavan.cert;

/**
 * 证书申请参数
 */
public class CertArgs {

    /**
     * 证书所属用户名
     */
    private String userName;

    /**
     * 企业名称
     */
    private String corpName;

    /**
     * 统一社会信用代码
     */
    private String creditCode;

    /**
     * 签章类型
     */
    private String signetType;

    /**
     * 申请类型：新申请、续签(RENEW)、变更(CHANG)
     */
    private String applyType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getCreditCode() {
        return creditCode;
    }

    public void setCreditCode(String creditCode) {
        this.creditCode = creditCode;
    }

    public String getSignetType() {
        return signetType;
    }

    public void setSignetType(String signetType) {
        this.signetType = signetType;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }
}
