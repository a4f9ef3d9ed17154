/*
 * A reply wrapper holding the CollectedForModel list under data.
 */
package com.ixtemex.acms.Model;

import java.util.ArrayList;

public class CollectedForResponseModel {
    private ArrayList<CollectedForModel> data;

    public ArrayList<CollectedForModel> getData() {
        return data;
    }
}
