/*
 * Bean for a transfer beneficiary. Its ID, name, account number, IFSC and verification flag are
 * private strings, reachable only through the getters and setters.
 */
package com.b2b.impm.Model;

public class Beneficiary {

    /**
     * is_verified is held as text, so callers compare its string value rather than a boolean.
     */
    private String id, benef_name, benef_number, benef_ifsc, is_verified;

    /**
     * Leaves every field null until the setters run.
     */
    public Beneficiary() {

    }

    public Beneficiary(String _id, String _benef_name, String _benef_number, String _benef_ifsc, String _is_verified) {

        this.id = _id;
        this.benef_name = _benef_name;
        this.benef_number = _benef_number;
        this.benef_ifsc = _benef_ifsc;
        this.is_verified = _is_verified;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBenefName() {
        return benef_name;
    }

    public void setBenefName(String benef_name) {
        this.benef_name = benef_name;
    }

    public String getBenefNumber() {
        return benef_number;
    }

    public void setBenefNumber(String benef_number) {
        this.benef_number = benef_number;
    }

    public String getBenefIfsc() {
        return benef_ifsc;
    }

    public void setBenefIfsc(String benef_ifsc) {
        this.benef_ifsc = benef_ifsc;
    }

    public String getIsVerified() {
        return is_verified;
    }

    public void setIsVerified(String is_verified) {
        this.is_verified = is_verified;
    }
}
