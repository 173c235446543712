/*
 * Maps numeric product codes to display names. It has the same constants and codes as
 * Constants.ProductionVersionType except R1APP, so code 10 finds no name here.
 */
package com.evrovan.teemo.r1.constants;

public enum ProductionVersion {
    T1(1, "T1"),
    T2(2, "T2"),
    E1(3, "E1"),
    M1(4, "M1"),
    M1C(5, "Color"),//Color M1
    M2(6, "M2"),
    T2B(7, "Basic"),//Basic T2
    T3(8, "T3"),
    B2(9, "B2"),
    M2C(21, "M2C");

    private int value = 0;
    private String name = "";

    private ProductionVersion(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName(){
        return name;
    }

    /**
     * Linear scan of values(); an unknown code such as 10 or 0 returns an empty string.
     */
    public static String getProductionVersionName(int product_version) {
        String result = "";
        for (ProductionVersion p : ProductionVersion.values()) {
            if (p.getValue() == product_version) {
                result = p.getName();
                break;
            }
        }
        return result;
    }
}
