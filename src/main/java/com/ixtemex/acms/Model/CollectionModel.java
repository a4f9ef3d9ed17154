/*
 * Holds one collection entry as six string fields with underscore names, each exposed through a
 * plain getter and setter.
 */
package com.ixtemex.acms.Model;

public class CollectionModel {
    private String collected_for;

    private String user_id;

    private String collected_mode;

    private String lead_id;

    /**
     * The amount is kept as text, so its format is whatever the caller stores; nothing here
     * parses, rounds or checks it.
     */
    private String collected_amount;

    /**
     * Like every field here, id stays null until set.
     */
    private String id;

    public String getCollected_for ()
    {
        return collected_for;
    }

    public void setCollected_for (String collected_for)
    {
        this.collected_for = collected_for;
    }

    public String getUser_id ()
    {
        return user_id;
    }

    public void setUser_id (String user_id)
    {
        this.user_id = user_id;
    }

    public String getCollected_mode ()
    {
        return collected_mode;
    }

    public void setCollected_mode (String collected_mode)
    {
        this.collected_mode = collected_mode;
    }

    public String getLead_id ()
    {
        return lead_id;
    }

    public void setLead_id (String lead_id)
    {
        this.lead_id = lead_id;
    }

    public String getCollected_amount ()
    {
        return collected_amount;
    }

    public void setCollected_amount (String collected_amount)
    {
        this.collected_amount = collected_amount;
    }

    public String getId ()
    {
        return id;
    }

    public void setId (String id)
    {
        this.id = id;
    }

}
