/*
 * Hands React Native one native module, the chat module, and two view managers, the chat view and
 * the paywall view, creating new instances on every call. Of the two managers, only the paywall
 * manager takes the application context.
 */
package com.dorbelio.minder;

import com.dorbelio.minder.chat.messagelist.MinderChatManager;
import com.dorbelio.minder.chat.messagelist.MinderChatModule;
import com.dorbelio.minder.fenteno.FentenoPaywallViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hands the native chat module and the chat and paywall views to React Native.
 */
public class MinderPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Both returned lists are fixed-size: singletonList cannot change at all, and
        // Arrays.asList cannot grow or shrink.
        return Collections.<NativeModule>singletonList(new MinderChatModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new MinderChatManager(), new FentenoPaywallViewManager(reactContext));
    }
}
