/*
 * Declares the native AMR encoder: initEncamr returns a state handle, which Encodeamr takes for
 * each frame and exitEncamr releases.
 */
package com.evrovan.upd.x1.media;

public class AmrEncInterface {

    static {
        try {
            // A failed load is only logged, so later native calls throw UnsatisfiedLinkError.
            System.loadLibrary("pv_amr_nb_common_lib");
        } catch (UnsatisfiedLinkError ule) {
            System.err.println("WARNING: Could not load library!");
        }
    }

    public static native int initEncamr(int dtx);

    public static native int Encodeamr(int encoderState, Mode req_mode,
                                short[] speech, byte[] out, int force_speech);

    public static native void exitEncamr(int encoderState);

    public static enum Mode {

        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX, N_MODES
    };

}
