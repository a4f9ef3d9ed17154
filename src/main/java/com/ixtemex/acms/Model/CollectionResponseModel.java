/*
 * A reply wrapper holding one CollectionModel under data, not a list.
 */
package com.ixtemex.acms.Model;

public class CollectionResponseModel {
    private CollectionModel data;

    public CollectionModel getData() {
        return data;
    }
}
