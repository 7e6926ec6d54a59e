/*
 * Holds a product id paired with its image path and image timestamp.
 */
package com.evnelia.icrm.models;

public class ProductPathsModel {
    public int productId;
    public String imagePath;
    public String imageTimeStamp;
}
