/*
 * One cache entry: a response's JSON text and the epoch time in milliseconds at which it expires.
 */
package com.sollevel.themis.db;

class CachedThemisResponse {

    final long expiryTime;
    final String themisAPResponse;

    CachedThemisResponse(long expiryTime, String themisAPResponse) {
        this.expiryTime = expiryTime;
        this.themisAPResponse = themisAPResponse;
    }
}
