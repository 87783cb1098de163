// React Native's stand-in, test side: its JS runtime and native bridge cannot load on this JVM,
// so this does their part for the example and the tests. It builds a ReactApplicationContext
// whose current activity is a Robolectric activity, with a mocked CatalystInstance that hands
// every event to JsEvents, as JS would receive it.
package com.dorbelio.minder.host;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.app.Activity;
import android.view.View;

import com.dorbelio.minder.MinderPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.soloader.SoLoader;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each instance builds its own activity, contexts and a fresh set of the package's modules and
 * view managers, so tests that make one per test share no state.
 */
public class ReactHost {

    public final Activity activity;
    public final ReactApplicationContext context;
    public final ThemedReactContext themedContext;
    /**
     * Every event a view or module sends to RCTEventEmitter ends up here, because the mocked
     * catalyst returns this object for that JS module.
     */
    public final JsEvents events = new JsEvents();
    public final List<NativeModule> modules;
    public final List<ViewManager> viewManagers;
    /**
     * Tags start at 11 and rise by one per createView, so the first view created gets 11 and the
     * second 12.
     */
    private int nextTag = 11;

    public ReactHost() {
        // Has to run before any React class that loads native libraries on first use.
        SoLoader.setInTestMode();
        // setup() takes the activity through create, start and resume, so it can serve as the
        // current activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ReactApplicationContext(activity.getApplication());
        // Mockito mocks do nothing by default, so anything posted to these queue threads is
        // swallowed and never runs.
        CatalystInstance catalyst = mock(CatalystInstance.class);
        ReactQueueConfiguration queues = mock(ReactQueueConfiguration.class);
        when(queues.getUIQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(queues.getNativeModulesQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(queues.getJSQueueThread()).thenReturn(mock(MessageQueueThread.class));
        when(catalyst.getReactQueueConfiguration()).thenReturn(queues);
        when(catalyst.getJSModule(RCTEventEmitter.class)).thenReturn(events);
        // The stubs above must come first, since initializing with the instance reads the queue
        // configuration.
        context.initializeWithInstance(catalyst);
        // Marks the activity as current and the host as resumed; ChatMessagesTest pauses and
        // destroys the host to cover the opposite case.
        context.onHostResume(activity);
        themedContext = new ThemedReactContext(context, activity);

        MinderPackage minderPackage = new MinderPackage();
        // Built from MinderPackage exactly as React Native would: one module and two view
        // managers.
        modules = minderPackage.createNativeModules(context);
        viewManagers = minderPackage.createViewManagers(context);
    }

    @SuppressWarnings("unchecked")
    public <T> T module(String name) {
        for (NativeModule module : modules) {
            if (module.getName().equals(name)) return (T) module;
        }
        throw new IllegalArgumentException("No native module " + name);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewManager> T viewManager(String name) {
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(name)) return (T) manager;
        }
        throw new IllegalArgumentException("No view manager " + name);
    }

    /** Creates the view as the UI manager does: a new tag, then the initial props. */
    @SuppressWarnings("unchecked")
    public <V extends View> V createView(String name, Object... props) {
        // The three nulls leave createView's optional arguments empty; the initial props follow
        // through setProps, as with the UI manager.
        V view = (V) viewManager(name).createView(nextTag++, themedContext, null, null, null);
        if (props.length > 0) setProps(name, view, props);
        return view;
    }

    /** Sets props as JS does: key, value, key, value... */
    @SuppressWarnings("unchecked")
    public void setProps(String name, View view, Object... props) {
        ViewManager manager = viewManager(name);
        // The props are alternating keys and values; updateProperties passes each one to the
        // manager's matching prop setter.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(props)));
    }

    /** The events JS has received, oldest first. */
    public static class JsEvents implements RCTEventEmitter {
        public final List<String> names = new ArrayList<>();
        public final List<Map<String, Object>> bodies = new ArrayList<>();
        public boolean print;

        @Override
        public void receiveEvent(int targetTag, String eventName, com.facebook.react.bridge.WritableMap event) {
            // An event with no map keeps a null body, which last() hands back as null.
            Map<String, Object> body = null;
            if (event instanceof JavaOnlyMap) body = ((JavaOnlyMap) event).toHashMap();
            else if (event != null) body = ((ShadowWritableNativeMap) Shadow.extract(event)).entries.toHashMap();
            // Names and bodies are appended together, so the same index refers to one event in
            // both lists.
            names.add(eventName);
            bodies.add(body);
            if (print) System.out.println("  JS <- " + eventName + (body == null ? "" : " " + body) + " (view " + targetTag + ")");
        }

        @Override
        public void receiveTouches(String eventName, com.facebook.react.bridge.WritableArray touches,
                                   com.facebook.react.bridge.WritableArray changedIndices) {
        }

        /** The body of the last event of that name; fails if none came. */
        public Map<String, Object> last(String eventName) {
            // lastIndexOf picks the newest event of that name.
            int i = names.lastIndexOf(eventName);
            if (i < 0) throw new AssertionError("JS received no " + eventName + "; it received " + names);
            return bodies.get(i);
        }

        public int count(String eventName) {
            int n = 0;
            for (String name : names) if (name.equals(eventName)) n++;
            return n;
        }
    }
}
