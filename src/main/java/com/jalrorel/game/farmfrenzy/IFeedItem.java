/*
 * Builds a feed item by reading from a kXML pull parser.
 */
package com.jalrorel.game.farmfrenzy;

import org.kxml2.io.KXmlParser;

public interface IFeedItem
{
    IFeedItem deserialize(KXmlParser parser) throws Exception;
}
