package com.ralsania.block;

/**
 * Anything that can receive nature energy.
 */
public interface NatureEnergyReceiver {

    /**
     * Receives {@code amount} of nature energy.
     */
    int receiveNature(int amount);
}
