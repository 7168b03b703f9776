/*
 * Supplies an Apache HttpClient proxy host and its username-password credentials.
 */
package com.iflytek.net.callback;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

public abstract interface ProxyConfig
{
  public HttpHost getProxy();

  public UsernamePasswordCredentials getCredentials();
}
