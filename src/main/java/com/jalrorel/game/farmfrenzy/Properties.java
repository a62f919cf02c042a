/*
 * Holds constant path prefixes for font and image resources.
 */
package com.jalrorel.game.farmfrenzy;

public class Properties {

   public static final String fntRoot = "/";
   public static final String imgRoot = "/images/";
}
