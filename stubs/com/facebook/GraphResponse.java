/*
 * Stand-in for the Facebook SDK's GraphResponse. There is no Graph server here, so a response
 * carries nothing.
 */
package com.facebook;

public class GraphResponse {
}
