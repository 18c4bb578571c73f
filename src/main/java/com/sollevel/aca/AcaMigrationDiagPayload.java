/*
 * Holds the fields of an ACA migration exchange as two mutable groups, one for the request and one
 * for the response, for one object to carry both. Each group is an inner (non-static) class
 * created once by the outer field initializers, so callers fill and read it through mRequestParams
 * and mResponseParams. Every string field starts as "" and the request type starts as
 * ACARequestType.Undefined, so a fresh payload reads as empty rather than null. Most setters
 * ignore null, keeping the last value. The response timestamp and username setters store null as
 * given.
 */
package com.sollevel.aca;

public class AcaMigrationDiagPayload {

    /**
     * Created with the payload and never reassigned here, so all users of one payload share this
     * request group.
     */
    public RequestParams mRequestParams = new RequestParams();

    public ResponseParams mResponseParams = new ResponseParams();

    /**
     * Inner class, so an instance needs an enclosing payload; the field above supplies it.
     */
    public class RequestParams {

        private String lang = "";

        private String targetplatform = "";

        private String targetclass = "";

        private String productname = "";

        private String productversion = "";

        private String guid = "";

        private String manufacturer = "";

        private String model = "";

        private String username = "";

        /**
         * Kept as a string like the other fields, not a boolean; whatever text the caller sets is
         * returned unchanged.
         */
        private String passwordpresent = "";

        private String profileid = "";

        private String customerid = "";

        private String timestamp = "";

        private String emailaddress = "";

        private String dialerID = "";

        /**
         * Starts as Undefined so the getter returns an enum value even when the type was never
         * set.
         */
        private ACARequestType requestType = ACARequestType.Undefined;

        public String getLang() {
            return lang;
        }

        /**
         * Every setter in this group follows the same rule: a null argument is ignored and the
         * previous value, "" by default, stays, so no getter here returns null.
         */
        public void setLang(String lang) {
            if (lang != null)
                this.lang = lang;
        }

        public String getTargetplatform() {
            return targetplatform;
        }

        public void setTargetplatform(String targetplatform) {
            if (targetplatform != null)
                this.targetplatform = targetplatform;
        }

        public String getTargetclass() {
            return targetclass;
        }

        public void setTargetclass(String targetclass) {
            if (targetclass != null)
                this.targetclass = targetclass;
        }

        public String getEmailaddress() {
            return emailaddress;
        }

        public void setEmailaddress(String emailaddress) {
            if (emailaddress != null)
                this.emailaddress = emailaddress;
        }

        public String getProductname() {
            return productname;
        }

        public void setProductname(String productname) {
            if (productname != null)
                this.productname = productname;
        }

        public String getProductversion() {
            return productversion;
        }

        public void setProductversion(String productversion) {
            if (productversion != null)
                this.productversion = productversion;
        }

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            if (guid != null)
                this.guid = guid;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public void setManufacturer(String manufacturer) {
            if (manufacturer != null)
                this.manufacturer = manufacturer;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            if (model != null)
                this.model = model;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            if (username != null)
                this.username = username;
        }

        public String getPasswordpresent() {
            return passwordpresent;
        }

        public void setPasswordpresent(String passwordpresent) {
            if (passwordpresent != null)
                this.passwordpresent = passwordpresent;
        }

        public String getProfileid() {
            return profileid;
        }

        public void setProfileid(String profileid) {
            if (profileid != null)
                this.profileid = profileid;
        }

        public String getCustomerid() {
            return customerid;
        }

        public void setCustomerid(String customerid) {
            if (customerid != null)
                this.customerid = customerid;
        }

        /**
         * The getter and setter use different capitalisation (getDialerId, setDialerid); both work
         * on the dialerID field.
         */
        public String getDialerId() {
            return dialerID;
        }

        public void setDialerid(String dialerID) {
            if (dialerID != null)
                this.dialerID = dialerID;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            if (timestamp != null)
                this.timestamp = timestamp;
        }

        public ACARequestType getRequestType() {
            return requestType;
        }

        /**
         * A null type is ignored, so the value stays Undefined or whatever was last set.
         */
        public void setRequestType(ACARequestType requestType) {
            if (requestType != null)
                this.requestType = requestType;
        }
    }

    /**
     * Inner class for the response side, also created once by the outer field initializer and
     * shared through mResponseParams.
     */
    public class ResponseParams {
        private String httpResponseCode = "";

        private String error = "";

        private String acaMigarationResponseCode = "";

        private String timestamp = "";

        private String username = "";

        public String getHttpResponseCode() {
            return httpResponseCode;
        }

        /**
         * As with the request fields, null is ignored and the previous code is kept.
         */
        public void setHttpResponseCode(String httpResponseCode) {
            if (httpResponseCode != null)
                this.httpResponseCode = httpResponseCode;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            if (error != null)
                this.error = error;
        }

        public String getAcaMigarationResponseCode() {
            return acaMigarationResponseCode;
        }

        /**
         * Null is ignored here too; the field name is used as spelled.
         */
        public void setAcaMigarationResponseCode(String acaMigarationResponseCode) {
            if (acaMigarationResponseCode != null)
                this.acaMigarationResponseCode = acaMigarationResponseCode;
        }

        public String getTimestamp() {
            return timestamp;
        }

        /**
         * Unlike the other setters, this assigns without a null check, so after setTimestamp(null)
         * the getter returns null.
         */
        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getUsername() {
            return username;
        }

        /**
         * Also assigns without a null check, so getUsername can return null after
         * setUsername(null).
         */
        public void setUsername(String username) {
            this.username = username;
        }
    }

}
