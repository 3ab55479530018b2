/*
 * Lists the six social networks a feed or item can come from.
 */
package com.torsara.sdk.model.social;

public enum SocialNetwork
{
    Foursquare,
    Twitter,
    Instagram,
    Yelp,
    Facebook,
    Slack
}
