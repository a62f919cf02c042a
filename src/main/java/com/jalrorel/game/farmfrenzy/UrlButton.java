/*
 * Button with an icon whose click passes its url to YCGameService.application.platformRequest. Any
 * exception from that call is caught and only reported through the service's debug method.
 */
package com.jalrorel.game.farmfrenzy;

public class UrlButton extends ButtonWithIcon{

    protected String url;

    public void onClick(int cx, int cy) {
        try{
            YCGameService.application.platformRequest(url);
        }catch(Exception e){
            YCGameService.self.debug(
                "UrlButton::onClick: cannot connect to " + url);
        }
    }

    public UrlButton(
        int width, int minWidth, GImage buttonLeft, GImage buttonMiddle,
        GImage buttonRight, GText text, GImage icon, int iconAlignLeft,
        int iconAlignTop, String url) {
        super(
            width, minWidth, buttonLeft, buttonMiddle, buttonRight, text, icon,
            iconAlignLeft, iconAlignTop);
        this.url = url;
    }
}
