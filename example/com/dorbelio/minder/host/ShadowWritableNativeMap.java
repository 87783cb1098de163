// React Native's stand-in, test side: WritableNativeMap keeps its entries in C++, and React
// Native's native bridge cannot load on this JVM, so this Robolectric shadow keeps them in a
// JavaOnlyMap. Arguments.createMap() returns a WritableNativeMap, so it is covered too.
package com.dorbelio.minder.host;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap {

    final JavaOnlyMap entries = new JavaOnlyMap();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static HybridData initHybrid() {
        return null;
    }

    @Implementation
    public void putBoolean(String key, boolean value) {
        entries.putBoolean(key, value);
    }

    @Implementation
    public void putDouble(String key, double value) {
        entries.putDouble(key, value);
    }

    @Implementation
    public void putInt(String key, int value) {
        entries.putInt(key, value);
    }

    @Implementation
    public void putNull(String key) {
        entries.putNull(key);
    }

    @Implementation
    public void putString(String key, String value) {
        entries.putString(key, value);
    }
}
