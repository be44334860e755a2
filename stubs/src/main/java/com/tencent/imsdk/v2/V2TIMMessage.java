// Stand-in for the Tencent IM SDK (not served here; the real one needs its native library): a sent message, handed to the
// send callback; the callers read none of its members.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
}
