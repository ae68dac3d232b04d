// Stand-in for the WeChat SDK, for this project: the base of a request sent through IWXAPI.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
