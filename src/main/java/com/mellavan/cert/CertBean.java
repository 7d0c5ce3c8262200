/*
 * Holds the display fields of one X.509 certificate as strings (serial number, subject, issuer,
 * holder name, validity start and end). As a Parcelable it can be passed between Android
 * components. The Parcel constructor reads the six fields in exactly the order writeToParcel
 * writes them, and CREATOR wires that constructor into the Parcelable machinery.
 */
package com.mellavan.cert;

import android.os.Parcel;
import android.os.Parcelable;

public class CertBean implements Parcelable {

    /**
     * 序列号
     */
    private String sn;
    /**
     * 颁发给
     */
    private String subject;

    /**
     * 颁发者
     */
    private String issuer;
    /**
     * 使用者
     */
    private String issueTo;
    /**
     * 有效期起始
     */
    private String issueDate;
    /**
     * 有效期终止
     */
    private String expireDate;


    public CertBean() {

    }

    /**
     * Reads in the same order writeToParcel writes; reordering one side without the other shifts
     * values into the wrong fields.
     */
    protected CertBean(Parcel in) {
        sn = in.readString();
        subject = in.readString();
        issuer = in.readString();
        issueTo = in.readString();
        issueDate = in.readString();
        expireDate = in.readString();
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getIssueTo() {
        return issueTo;
    }

    public void setIssueTo(String issueTo) {
        this.issueTo = issueTo;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Any added field must be written here and read back at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(subject);
        dest.writeString(issuer);
        dest.writeString(issueTo);
        dest.writeString(issueDate);
        dest.writeString(expireDate);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<CertBean> CREATOR = new Creator<CertBean>() {
        @Override
        public CertBean createFromParcel(Parcel in) {
            return new CertBean(in);
        }

        @Override
        public CertBean[] newArray(int size) {
            return new CertBean[size];
        }
    };

    /**
     * Lists all six fields; a null field prints as the text null.
     */
    @Override
    public String toString() {
        return "CertBean{" +
                "sn='" + sn + '\'' +
                ", subject='" + subject + '\'' +
                ", issuer='" + issuer + '\'' +
                ", issueTo='" + issueTo + '\'' +
                ", issueDate='" + issueDate + '\'' +
                ", expireDate='" + expireDate + '\'' +
                '}';
    }
}
