/*
 * Immutable id and name pair for one friend, passed to friendsListLoaded.
 */
package com.zaldelix.zframework.socialgamingnetwork;

class ZFacebookFriend {
  public final String id;
  public final String name;

  public ZFacebookFriend(String id, String name) {
    this.id = id;
    this.name = name;
  }
}
