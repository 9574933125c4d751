package com.common.app.network.response;

/**
 * Purchasable item filled from JSON. price is kept as a string.
 */
public class Rose {

    /**
     * id : 影城
     * image : http...
     * name : name
     * desc : desc
     * is_recommend : 1
     */

    public String id;
    public String image;
    public String name;
    public String desc;
    public String price;
    public String product;
    public int is_recommend;
}
