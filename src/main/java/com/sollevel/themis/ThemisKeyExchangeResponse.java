/*
 * Mutable public-field holder for a key exchange response, with no behavior.
 */
package com.sollevel.themis;

public class ThemisKeyExchangeResponse
{
    public String id;
    public String cid;
    public String serverX;
    public String serverY;
    public long ttml;
}
