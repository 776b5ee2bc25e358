/*
 * Stand-in for the WeChat open SDK's request base type (com.tencent.a.a.c.a_2 in the build the app
 * imports): a request the app hands to the API.
 */
package com.tencent.a.a.c;

public class a_2 {
}
