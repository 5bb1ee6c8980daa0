/*
 * Stand-in for Google Play services' Api token, which names an API to GoogleApiClient.Builder.
 */
package com.google.android.gms.common.api;

public final class Api {
}
