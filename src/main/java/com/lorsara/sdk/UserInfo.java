/*
 * Account record filled from JSON. Equality and hashing use user_id alone, so records with the
 * same id match whatever their tokens; that is how UserCacheListView removes cached accounts. With
 * a Gson instance that honours @Expose, only id, name, channel and tokens are written, and
 * last_time and login_count are neither read nor written.
 */
package com.lorsara.sdk;

import com.google.gson.annotations.Expose;

class UserInfo {
    protected String user_id;
    protected String username;
    protected String channel;
    protected String access_token;
    protected String refresh_token;
    @Expose(serialize = false)
    protected boolean register;
    @Expose(serialize = false)
    protected boolean can_login;
    @Expose(serialize = false)
    protected boolean need_bind;
    @Expose(serialize = false)
    protected String anti_message;
    @Expose(serialize = false)
    protected boolean email_bound;
    @Expose(serialize = false)
    protected boolean phone_bound;
    @Expose(serialize = false)
    protected int real_name_state;
    @Expose(serialize = false)
    protected int real_type;

    @Expose(deserialize = false, serialize = false)
    protected long last_time;
    @Expose(deserialize = false, serialize = false)
    protected int login_count;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UserInfo.class != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        // Two records with null ids are also equal.
        return user_id != null ? user_id.equals(userInfo.user_id) : userInfo.user_id == null;
    }

    @Override
    public int hashCode() {
        return user_id != null ? user_id.hashCode() : 0;
    }
}
