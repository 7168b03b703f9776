/*
 * Adapts a NetworkProxy to the ProxyConfig interface so a downloader can ask for the proxy host
 * and its credentials. Both calls go to the connection each time they are made; nothing is cached
 * here.
 */
package com.iflytek.update.request;

import com.iflytek.net.NetworkProxy;
import com.iflytek.net.callback.ProxyConfig;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

final class CredentialsProvider implements ProxyConfig
{
    final UpdateChecker checker;
    private final NetworkProxy connectionInfo;

    CredentialsProvider(UpdateChecker checker, final NetworkProxy connection)
    {
        this.checker = checker;
        connectionInfo = connection;
    }
    
    @Override
    public final UsernamePasswordCredentials getCredentials()
    {
        return connectionInfo.getProxyCredentials();
    }
    
    @Override
    public final HttpHost getProxy()
    {
        return connectionInfo.getProxyHost();
    }
}
