/*
 * Models a server reply as a code string, a message and one ResultBean payload. ResultBean is a
 * flat set of optional fields for several kinds of reply: user name and status, email, a saved
 * place with coordinates, an auth URL and account link, tokens, and a device with its certificate
 * and keys. It also has its own status, message and resultCode. Nothing links or checks these
 * fields: each reply fills the ones it carries, and the rest stay null, 0 or 0.0. Both classes
 * carry the project's NotProguard annotation.
 */
package com.zentalia.lpvr.lpvrbean;

import com.zentalia.lpvr.utils.NotProguard;

/**
 * The reply's code is a String here while ResultBean.resultCode is an int, and each level has its
 * own message, so read them separately.
 */
@NotProguard
public class ResponseEntity {

    private String code;
    private String message;
    /**
     * May be null, which toString allows for.
     */
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // ResultBean has no toString of its own, so this shows its class name and hash code rather
        // than any of its fields, tokens and keys included.
        return "ResponseEntity{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", result=" + (result == null ? "null" : result.toString()) +
                '}';
    }

    @NotProguard
    public static class ResultBean {

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        private String username;

        public String getRefreshToken() {
            return RefreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            // The field is capitalized and the parameter is not, so the bare name reaches the
            // field. Renaming the parameter to RefreshToken would shadow the field, and this
            // assignment would then leave the object unchanged.
            RefreshToken = refreshToken;
        }

        private String RefreshToken;

        private String content;
        private String status;

        /**
         * An int that reads 0 when never set, so an absent value and a real 0 look the same.
         */
        private int resultCode;
        private String message;
        private String userStatus;
        /**
         * Kept as text, not a boolean; no conversion happens here.
         */
        private String email_verified;
        private String email;
        /**
         * Both coordinates default to 0.0, so an unset place cannot be told apart from latitude
         * and longitude 0,0.
         */
        private double placeLng;
        private double placeLat;
        private String placeId;
        private String placeAddress;
        private String updatedDate;
        private String placeName;


        private String certificateUid;
        private String clientRestEndpoint;


        /**
         * Same capitalized naming as RefreshToken; their setters rely on the parameter's lowercase
         * name in the same way.
         */
        private String AccessToken;
        private String IdToken;


        /**
         * Key and certificate material is held as plain strings, with no parsing or format check
         * in this class.
         */
        private String privateKey;
        private String certificatePem;
        private String publicKey;


        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }


        public String getAccessToken() {
            return AccessToken;
        }

        public void setAccessToken(String accessToken) {
            AccessToken = accessToken;
        }

        public String getIdToken() {
            return IdToken;
        }

        public void setIdToken(String idToken) {
            IdToken = idToken;
        }

        public String getPrivateKey() {
            return privateKey;
        }

        public void setPrivateKey(String privateKey) {
            this.privateKey = privateKey;
        }

        public String getCertificatePem() {
            return certificatePem;
        }

        public void setCertificatePem(String certificatePem) {
            this.certificatePem = certificatePem;
        }

        public String getDeviceUid() {
            return deviceUid;
        }

        public void setDeviceUid(String deviceUid) {
            this.deviceUid = deviceUid;
        }

        /**
         * Declared after its accessors; placement does not matter in Java, but the field is easy
         * to miss when searching.
         */
        private String deviceUid;

        public String getPublicKey() {
            return publicKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public String getCertificateUid() {
            return certificateUid;
        }

        public void setCertificateUid(String certificateUid) {
            this.certificateUid = certificateUid;
        }

        public String getClientRestEndpoint() {
            return clientRestEndpoint;
        }

        public void setClientRestEndpoint(String clientRestEndpoint) {
            this.clientRestEndpoint = clientRestEndpoint;
        }

        public String getUserStatus() {
            return userStatus;
        }

        public String getEmail_verified() {
            return email_verified;
        }

        public String getEmail() {
            return email;
        }

        public void setUserStatus(String userStatus) {
            this.userStatus = userStatus;
        }

        public void setEmail_verified(String email_verified) {
            this.email_verified = email_verified;
        }

        public void setEmail(String email) {
            this.email = email;
        }


        public double getPlaceLng() {
            return placeLng;
        }

        public double getPlaceLat() {
            return placeLat;
        }

        public String getPlaceId() {
            return placeId;
        }

        public String getPlaceAddress() {
            return placeAddress;
        }

        public String getUpdatedDate() {
            return updatedDate;
        }

        public String getPlaceName() {
            return placeName;
        }

        public void setPlaceLng(double placeLng) {
            this.placeLng = placeLng;
        }

        public void setPlaceLat(double placeLat) {
            this.placeLat = placeLat;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public void setPlaceAddress(String placeAddress) {
            this.placeAddress = placeAddress;
        }

        public void setUpdatedDate(String updatedDate) {
            this.updatedDate = updatedDate;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }



        private String authUrl;
        private String accountLink;


        public String getAuthUrl() {
            return authUrl;
        }

        public String getAccountLink() {
            return accountLink;
        }

        public String getStatus() {
            return status;
        }

        public void setAuthUrl(String authUrl) {
            this.authUrl = authUrl;
        }

        public void setAccountLink(String accountLink) {
            this.accountLink = accountLink;
        }

        public void setStatus(String status) {
            this.status = status;
        }



        /**
         * Returns ResultBean's own message, separate from the one returned by
         * ResponseEntity.getMessage.
         */
        public String getMessage() {
            return message;
        }

        public int getResultCode() {
            return resultCode;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setResultCode(int resultCode) {
            this.resultCode = resultCode;
        }

    }
}
