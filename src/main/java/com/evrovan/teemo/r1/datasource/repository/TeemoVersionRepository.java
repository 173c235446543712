/*
 * Only a lazily created shared instance, with no state and no other methods.
 */
package com.evrovan.teemo.r1.datasource.repository;

public class TeemoVersionRepository {

    private static TeemoVersionRepository INSTANCE;

    public static TeemoVersionRepository getInstance()
    {
        if(INSTANCE == null)
            INSTANCE = new TeemoVersionRepository();
        return INSTANCE;
    }

}
