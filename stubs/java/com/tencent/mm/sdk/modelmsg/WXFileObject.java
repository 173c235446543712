// Stand-in for the WeChat share/sign-in SDK (com.tencent.mm.sdk), which cannot be obtained for this build.
package com.tencent.mm.sdk.modelmsg;

/**
 * A local file shared to WeChat, named by its path.
 */
public class WXFileObject implements WXMediaMessage.IMediaObject {

    public String filePath;
}
