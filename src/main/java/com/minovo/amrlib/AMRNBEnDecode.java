/*
 * Wraps a native AMR-NB codec library with separate encoder and decoder halves, each guarded by
 * its own flag. The library loads when the class is first initialized. Decode, encode and the exit
 * calls do nothing until the matching initialize method has run, so callers must initialize before
 * use.
 */
package com.minovo.amrlib;

public class AMRNBEnDecode {
    boolean encoderInitialized = false;
    boolean decoderInitialized = false;

    static {
        System.loadLibrary("AmrNbEnDecode");
    }

    public void initialize_decode() {
        // The flag is set before the native init call runs, so later decode calls are let through
        // even if that init reports nothing back.
        decoderInitialized = true;
        amr_decoder_init();
    }

    public void unitialize_decode() {
        if (decoderInitialized)
            amr_decoder_exit();
    }

    /**
     * BFE is passed unchanged as the native format argument.
     */
    public void decode(byte[] inputBuffer, byte[] outputBuffer, int BFE) {
        if (decoderInitialized)
            amr_decoder_decode(inputBuffer, outputBuffer, BFE);
    }

    public void initialize_encode() {
        encoderInitialized = true;
        amr_encoder_init();
    }

    public void unitialize_encode() {
        if (encoderInitialized)
            amr_encoder__exit();
    }

    public void encode(byte[] inputBuffer, byte[] outputBuffer, int mode,
                       int forcespeech) {
        if (encoderInitialized)
            amr_encoder_encode(inputBuffer, outputBuffer, mode, forcespeech);
    }

    native void amr_decoder_init();

    native void amr_decoder_decode(byte[] inputBuffer, byte[] outputBuffer,
                                   int format);

    native void amr_decoder_exit();

    native void amr_encoder_init();

    native void amr_encoder_encode(byte[] inputBuffer, byte[] outputBuffer,
                                   int mode, int forcespeech);

    native void amr_encoder__exit();
}
