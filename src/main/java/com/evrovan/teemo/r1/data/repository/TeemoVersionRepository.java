/*
 * Holds only a lazily created shared instance, which getInstance builds on its first call and then
 * returns.
 */
package com.evrovan.teemo.r1.data.repository;

public class TeemoVersionRepository {

    private static TeemoVersionRepository INSTANCE;


    public static TeemoVersionRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TeemoVersionRepository();
        }
        return INSTANCE;
    }

}
