// Stand-in for the online radio SDK's IDataCallBack: how CommonRequest answers, on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {

    void onSuccess(T object);

    void onError(int code, String message);
}
