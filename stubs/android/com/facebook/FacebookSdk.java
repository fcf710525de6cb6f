// Stand-in for the Facebook SDK (sign-in service, not rebuilt): ClassUtil tests for this class by
// name to know that Facebook Login is present.
package com.facebook;

/**
 * Empty, while Facebook's FacebookSdk holds the SDK's setup and settings.
 */
public class FacebookSdk {
}
