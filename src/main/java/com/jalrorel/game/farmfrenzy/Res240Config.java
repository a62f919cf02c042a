/*
 * Supplies one fixed GUI configuration: a 15-pixel news arrow margin and font resource paths.
 * Calling set replaces the shared self field with a new instance, so later lookups through that
 * field return these values until another config's set runs.
 */
package com.jalrorel.game.farmfrenzy;

public class Res240Config extends IGUIConfig {

    public Res240Config() {
    }

    public static void set() {
        self = new Res240Config();
    }

    @Override
    public int newsTabDetailsArrowMargin() {
        return 15;
    }

    @Override
    public String getLogoCounterFont() {
        return "/yourcraft/fonts/YCLogoCounter/1";
    }

    @Override
    public String getMainFont() {
        return "/yourcraft/fonts/YCMain/1";
    }

    @Override
    public String getHeadlineRedFont() {
        return "/yourcraft/fonts/YCHeadlineRed/1";
    }

    @Override
    public String getDroidSansFont() {
        return "/yourcraft/fonts/DroidSans/1";
    }

    @Override
    public String getHeadlineRedBoldFont() {
        return "/yourcraft/fonts/YCHeadlineRed_Bold/1";
    }
}
