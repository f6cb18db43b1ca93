// Stand-in for the OAuth client library's signed-in user (com.velronia.oauth is not in the first commit).
package com.velronia.oauth;

public class OAuthUser {
}
