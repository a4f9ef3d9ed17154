/*
 * A search reply whose data field holds the matching AgentModel list.
 */
package com.ixtemex.acms.Model;

import java.util.ArrayList;

public class AgentSearchResponseModel {
    private ArrayList<AgentModel> data;

    public ArrayList<AgentModel> getData() {
        return data;
    }
}
