/*
 * Hosts a paywall inside a FrameLayout for a React Native component. JS sets the placementId and
 * width/height props, then sends the "create" command with a view tag. receiveCommand finds that
 * view under the root, starts a self-renewing frame callback on it and adds a FentenoWrapper built
 * with the current placementId. From then on, every frame measures each child to the parent's
 * measured size and dispatches a global layout.
 */
package com.dorbelio.minder.fenteno

import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.annotations.ReactPropGroup

/**
 * Backs the "FentenoPaywall" React Native component with a FrameLayout. The paywall is attached
 * only when JS sends the "create" command. The placement and size props live on the manager, so
 * every view it creates shares them.
 */
class FentenoPaywallViewManager(reactContext: ReactApplicationContext) :
    ViewGroupManager<FrameLayout>() {
    var reactContext: ReactApplicationContext = reactContext
    /**
     * Registered under "create" in getCommandsMap, and matched in receiveCommand after the command
     * id is parsed back to an Int.
     */
    val COMMAND_CREATE = 1
    private var propWidth: Int = 0
    private var propHeight: Int = 0
    private var placementId = ""

    override fun getName() = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): FrameLayout {
        return FrameLayout(reactContext)
    }

    override fun getCommandsMap(): Map<String, Int>? {
        return MapBuilder.of("create", COMMAND_CREATE)
    }

    override fun receiveCommand(
        root: FrameLayout,
        commandId: String,
        args: ReadableArray?
    ) {
        super.receiveCommand(root, commandId, args)
        // args must be non-null and hold an Int at index 0: the React tag of the view that will
        // receive the paywall.
        val reactNativeViewId = args!!.getInt(0)

        // The id arrives as text, so "1" parses to 1 and selects COMMAND_CREATE, while any other
        // number does nothing.
        when (commandId.toInt()) {
            COMMAND_CREATE -> createFragment(root, reactNativeViewId)
        }
    }

    @ReactProp(name = "placementId")
    fun setPlacementId(view: FrameLayout?, value: String) {
        placementId = value
    }

    @ReactPropGroup(names = ["width", "height"], customType = "Style")
    fun setStyle(view: FrameLayout?, index: Int, value: Int) {
        // The index follows the order of names in the annotation: 0 is width and 1 is height.
        if (index == 0) {
            propWidth = value
        }
        if (index == 1) {
            propHeight = value
        }
    }

    fun createFragment(root: FrameLayout, reactNativeViewId: Int) {
        // findViewById searches root and all its descendants for the given tag.
        val parentView: ViewGroup = root.findViewById(reactNativeViewId)
        // The layout loop starts before the wrapper is added, so the wrapper is sized on the next
        // frame.
        setupLayout(parentView)
        for (i in 0 until CHILD_DISCOVER_MAX) {
            if (parentView != null) break
        }
        if (parentView == null) return
        parentView.addView(FentenoWrapper(parentView.context, placementId))
    }

    /**
     * Lays out the children manually on every frame.
     */
    fun setupLayout(view: ViewGroup) {
        // doFrame posts itself again at its end, so this runs on every frame and nothing in this
        // class stops it.
        Choreographer.getInstance().postFrameCallback(object : Choreographer.FrameCallback {
            override fun doFrame(frameTimeNanos: Long) {
                manuallyLayoutChildren(view);
                // Global layout listeners run only after the children have their new bounds.
                view.getViewTreeObserver().dispatchOnGlobalLayout();
                Choreographer.getInstance().postFrameCallback(this);
            }
        })
    }

    /**
     * Layout all children properly
     */
    fun manuallyLayoutChildren(view: ViewGroup) {
        // These are zero until the parent has been measured, so children are then laid out at 0x0.
        val width = view.measuredWidth
        val height = view.measuredHeight

        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            child.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            );

            // Each child fills the parent from its top-left corner: a 1080x600 parent gives every
            // child the bounds (0, 0, 1080, 600).
            child.layout(0, 0, child.measuredWidth, child.measuredHeight);
        }
    }

    companion object {
        const val CHILD_DISCOVER_MAX: Int = 11
        /**
         * JS code refers to the component by this name.
         */
        const val REACT_CLASS = "FentenoPaywall"
    }

}
