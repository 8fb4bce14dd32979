// Stand-in for the repackaged Tencent Weibo SDK's OAuthV2 (com.ellatro.tencent), written from the app's calls.
package com.ellatro.tencent;

/**
 * The same as com.tencent.weibo.oauthv2.OAuthV2, so OAuthV2Client.authorize and TAPI take it.
 */
public class OAuthV2 extends com.tencent.weibo.oauthv2.OAuthV2 {
}
