// Stand-in for the update service's listener: receives UmengUpdateAgent's result, status 0
// (a newer version exists) or 1 (this is the newest version).
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int status, UpdateResponse updateResponse);
}
