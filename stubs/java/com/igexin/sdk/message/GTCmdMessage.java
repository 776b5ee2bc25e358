/*
 * Stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message): the callback type only;
 * the stand-in SDK sends no command results.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
