// Stand-in for the update service's UpdateResponse: what UmengUpdateAgent hands the listener
// with status 0. The app reads nothing from it.
package com.umeng.update;

public class UpdateResponse {
}
