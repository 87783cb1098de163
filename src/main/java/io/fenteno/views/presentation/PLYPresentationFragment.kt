/*
 * Shows an SDK presentation view inside a fragment. newInstance packs the properties and display
 * mode into the arguments. onViewCreated reads them back, applies an optional background colour
 * and bottom inset padding, and builds the view with an onClose that belongs to this fragment. If
 * no view can be built, it reports onLoaded(false). Closing prefers the caller's onClose, then the
 * parent fragment's child back stack, then this fragment's own manager, and finally the activity's
 * back press.
 */
package io.fenteno.views.presentation

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import io.fenteno.R
import io.fenteno.ext.PLYPresentationDisplayMode
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.ext.Fenteno
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.views.parseColor

class PLYPresentationFragment : Fragment() {

    private var paywallView: PLYPresentationView? = null
    private lateinit var content: FrameLayout
    private lateinit var properties: PLYPresentationViewProperties

    /**
     * False whenever no view exists, for example when the arguments had no properties or the SDK
     * returned null.
     */
    val isLoaded: Boolean get() = paywallView?.isLoaded ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed so that the home item reaches onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.ply_fragment_template, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A clickable root takes the taps, so they do not fall through to views beneath the
        // fragment.
        view.setOnClickListener { }

        content = view.findViewById(R.id.content)

        arguments?.getString("backgroundColor")?.let {
            // Color.WHITE is passed as the fallback for a colour string that cannot be parsed.
            content.setBackgroundColor(parseColor(it, Color.WHITE))
        }

        content.setOnApplyWindowInsetsListener { _, insets ->
            val bottomInset = insets.systemWindowInsetBottom
            // With a 48px navigation bar the content gets 48px of bottom padding, and with
            // clipToPadding off the children can still draw into that area. The insets are
            // returned unconsumed.
            content.setPaddingRelative(0, 0, 0, bottomInset)
            content.clipToPadding = false
            insets
        }

        // Without properties the fragment stays empty and onLoaded is never called.
        arguments?.getParcelable<PLYPresentationViewProperties?>("properties")
            ?.let { properties = it } ?: return

        // A missing mode falls back to DEFAULT, while an unknown name makes valueOf throw.
        val displayMode = arguments?.getString("displayMode") ?: PLYPresentationDisplayMode.DEFAULT.name
        val mode = PLYPresentationDisplayMode.valueOf(displayMode)
        paywallView = if (mode == PLYPresentationDisplayMode.DEFAULT) {
            // Only the copy gets this fragment's onClose, so the stored properties still hold the
            // caller's handler for onClose to check.
            Fenteno.presentationView(requireContext(), properties.copy(onClose = onClose), PLYPresentationManager.propertiesLoaded?.resultHandler)
        } else {
            Fenteno.presentationView(requireContext(), properties.copy(onClose = onClose), mode, PLYPresentationManager.propertiesLoaded?.resultHandler)
        }

        if (paywallView == null) {
            properties.onLoaded?.invoke(false)
            return
        }

        content.addView(paywallView)
    }

    /**
     * Because invoke returns Unit, which is non-null, the run block executes only when the caller
     * gave no onClose.
     */
    private val onClose: () -> Unit = {
        content.removeAllViews()
        properties.onClose?.invoke() ?: run {
            // Nested case: the parent fragment's child back stack is popped first when it has
            // entries.
            if (isAdded && (parentFragment?.childFragmentManager?.backStackEntryCount ?: 0) > 0) {
                parentFragment?.childFragmentManager?.popBackStackImmediate()
            } else if (isAdded && parentFragmentManager.backStackEntryCount > 0) {
                val result = parentFragmentManager.popBackStackImmediate()
                // When nothing was popped, the activity's back handling closes the screen instead.
                if (!result) {
                    activity?.onBackPressed()
                }
            } else {
                activity?.onBackPressed()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Unlike onClose, this pop is queued and not run immediately.
                parentFragmentManager.popBackStack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        fun newInstance(properties: PLYPresentationViewProperties, displayMode: PLYPresentationDisplayMode = PLYPresentationDisplayMode.DEFAULT): PLYPresentationFragment {
            val paywall = PLYPresentationFragment()
            paywall.arguments = bundleOf(
                "properties" to properties,
                "displayMode" to displayMode.name
            )
            return paywall
        }

        /**
         * The ids go to the properties constructor by position, in the order placementId,
         * presentationId, productId, planId.
         */
        fun newInstance(presentationId: String?, placementId: String? = null, productId: String? = null, planId: String? = null, displayMode: PLYPresentationDisplayMode = PLYPresentationDisplayMode.DEFAULT): PLYPresentationFragment {
            val paywall = PLYPresentationFragment()
            paywall.arguments = bundleOf(
                "properties" to PLYPresentationViewProperties(
                    placementId,
                    presentationId,
                    productId,
                    planId
                ),
                "displayMode" to displayMode.name
            )
            return paywall
        }
    }
}
