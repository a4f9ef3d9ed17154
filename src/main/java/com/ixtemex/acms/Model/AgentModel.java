/*
 * Holds one agent record as eight string fields, each read and written through its own getter and
 * setter with no checks. It implements Serializable, so a whole record can be written out and
 * restored with the standard Java mechanism.
 */
package com.ixtemex.acms.Model;

import java.io.Serializable;

public class AgentModel implements Serializable {
    /**
     * All fields start null until a setter runs. Postcode and lead id are strings, so leading
     * zeros are kept and nothing checks that they are numeric.
     */
    private String leadid;
    private String tradename;
    private String entityname;
    private String state;
    private String postcode;
    private String agentcode;
    private String product;
    private String suburb;

    public String getLeadid() {
        return leadid;
    }

    public void setLeadid(String leadid) {
        this.leadid = leadid;
    }

    public String getTradename() {
        return tradename;
    }

    public void setTradename(String tradename) {
        this.tradename = tradename;
    }

    public String getEntityname() {
        return entityname;
    }

    public void setEntityname(String entityname) {
        this.entityname = entityname;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getAgentcode() {
        return agentcode;
    }

    public void setAgentcode(String agentcode) {
        this.agentcode = agentcode;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSuburb() {
        return suburb;
    }

    public void setSuburb(String suburb) {
        this.suburb = suburb;
    }
}
