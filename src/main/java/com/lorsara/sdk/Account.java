/*
 * Holds one remembered credential pair as two bare fields, with no checks of its own.
 */
package com.lorsara.sdk;

/**
 * An account and password that the login view remembers, stored as JSON under
 * "account_cache_list".
 */
class Account {
    String account;
    String password;
}
