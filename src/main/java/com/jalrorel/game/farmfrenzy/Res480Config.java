/*
 * Supplies one fixed GUI configuration: a 24-pixel news arrow margin and font paths under a 480
 * folder. Calling set replaces the shared self field with a new instance, so whichever config's
 * set ran last is the one later lookups see.
 */
package com.jalrorel.game.farmfrenzy;

public class Res480Config extends IGUIConfig {

    public Res480Config() {
    }

    public static void set() {
        self = new Res480Config();
    }

    @Override
    public int newsTabDetailsArrowMargin() {
        return 24;
    }

    @Override
    public String getLogoCounterFont() {
        return "/yourcraft/480/fonts/YCLogoCounter/1";
    }

    @Override
    public String getMainFont() {
        return "/yourcraft/480/fonts/YCMain/1";
    }

    @Override
    public String getHeadlineRedFont() {
        return "/yourcraft/480/fonts/YCHeadlineRed/1";
    }

    @Override
    public String getDroidSansFont() {
        return "/yourcraft/480/fonts/DroidSans/1";
    }

    @Override
    public String getHeadlineRedBoldFont() {
        return "/yourcraft/480/fonts/YCHeadlineRed_Bold/1";
    }
}
