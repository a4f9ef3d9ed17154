/*
 * A reply wrapper holding the list of CollectedModeModel entries under data.
 */
package com.ixtemex.acms.Model;

import java.util.ArrayList;

public class CollectionModeResponseModel {
    private ArrayList<CollectedModeModel> data;

    public ArrayList<CollectedModeModel> getData() {
        return data;
    }
}
