package com.galvorix.ptt;

/**
 * Declares no IDs; no attribute constant can be read from it.
 */
public final class R$attr {
}
