/*
 * Declares the contract for a provider configuration: whether it is enabled.
 */
package com.lordavia.ads;

public interface AdConfig {
    boolean isEnabled();
}
