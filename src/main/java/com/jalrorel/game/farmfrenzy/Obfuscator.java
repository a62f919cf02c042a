/*
 * Declares a reversible string transform whose reverse step can fail validation.
 */
package com.jalrorel.game.farmfrenzy;

public interface Obfuscator {
    public String obfuscate(String original);

    public String unobfuscate(String obfuscated) throws ValidationException;
}
