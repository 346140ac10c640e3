// Stand-in for the Hyphenate chat SDK's value callback (com.hyphenate), which no registry serves:
// only the member that this project calls.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);
}
