/*
 * Robolectric tests for the subscription management activity and the paywall presentation
 * fragment. The activity tests set static subscription data in PLYSubscriptionsController and, in
 * one test, PLYStoreManager.storeType. They then drive the cancellation-reason list and check the
 * views, the logged event and finishing. The fragment tests host a PLYPresentationFragment in a
 * plain FragmentActivity and press the paywall's Close view. They check the background, the close
 * callback or back-stack pop, and the load result. The static fields are shared by every test, so
 * tearDown puts them back after each one.
 */
package io.fenteno.views

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zaltalix.PLYSubscriptionsActivity
import io.fenteno.R
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.ext.StoreType
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.models.PLYSubscription
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.views.presentation.PLYPresentationFragment
import io.fenteno.views.presentation.PLYPresentationView
import io.fenteno.views.subscriptions.PLYSubscriptionsController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SubscriptionScreensTest {

    @After
    fun tearDown() {
        // Both fields are static and are set by tests in this class. Resetting them keeps one
        // test's subscription or Amazon store from changing the next test's screens.
        PLYSubscriptionsController.data = null
        PLYStoreManager.storeType = StoreType.GOOGLE_PLAY_STORE
    }

    private fun subscribed() {
        // The plan id "premium-monthly" is what reappears as vendorId in the cancellation event
        // checked below.
        PLYSubscriptionsController.data = PLYSubscriptionData(PLYProduct("premium"), PLYPlan("premium-monthly"), PLYSubscription("s1"))
    }

    @Test
    fun subscriptionsActivityIsEmptyWithoutASubscription() {
        val activity = Robolectric.buildActivity(PLYSubscriptionsActivity::class.java).setup().get()
        // With no subscription data the activity adds no fragment, so the container stays empty.
        assertEquals(0, activity.findViewById<FrameLayout>(R.id.fragmentContainer).childCount)
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun subscriptionsActivityHostsTheScreenAndBackFinishes() {
        subscribed()
        val activity = Robolectric.buildActivity(PLYSubscriptionsActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("SubscriptionsFragment")!!.isAdded)
        activity.onBackPressed()
        // Back handling finishes the activity only after the main looper runs the work it queued,
        // so isFinishing is checked after idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    private fun pickReason(position: Int): PLYSubscriptionsActivity {
        subscribed()
        val activity = Robolectric.buildActivity(PLYSubscriptionsActivity::class.java).setup().get()
        // Idling lets the list lay out, so view holders exist. Otherwise
        // findViewHolderForAdapterPosition would give null and the !! would throw.
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(7, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return activity
    }

    @Test
    fun pickingAReasonPublishesItAndOkFinishes() {
        val activity = pickReason(2)
        // Positions are zero-based and the reason strings are one-based, so position 2 maps to
        // ply_cancel_survey_reason_3.
        val reason = activity.getString(R.string.ply_cancel_survey_reason_3)
        // The event is checked through the "Fenteno" log tag. The text must match exactly: code,
        // localized text and the plan id as vendorId.
        assertTrue(ShadowLog.getLogsForTag("Fenteno").any {
            it.msg == "event: CancellationReasonPublished(code=ply_cancel_survey_reason_3, text=$reason, vendorId=premium-monthly)"
        })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.explainBlock).visibility)
        assertEquals(activity.getString(R.string.ply_unsubscribe_title), activity.findViewById<TextView>(R.id.buttonCancelTitle).text.toString())
        val ok = activity.findViewById<Button>(R.id.buttonOk)
        // After a reason is picked, the OK button must already hold focus. Clicking it finishes
        // the activity with no looper idle needed.
        assertTrue(ok.isFocused)
        ok.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun reasonsAreListedOnceWhenTheViewIsRecreated() {
        subscribed()
        val activity = Robolectric.buildActivity(PLYSubscriptionsActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager
        val fragment = fragments.findFragmentByTag("SubscriptionsFragment")!!
        // Detaching and reattaching destroys and rebuilds the fragment's view. A count of 7 rather
        // than 14 shows the reasons are not appended a second time.
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        assertEquals(7, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun amazonStoreShowsAmazonTexts() {
        // Only the store type changes here, yet the cancel title and the OK label switch to the
        // Amazon strings.
        PLYStoreManager.storeType = StoreType.AMAZON_APP_STORE
        val activity = pickReason(0)
        assertEquals(activity.getString(R.string.ply_unsubscribe_amazon_title), activity.findViewById<TextView>(R.id.buttonCancelTitle).text.toString())
        assertEquals(activity.getString(R.string.ply_unsubscribe_amazon_button), activity.findViewById<TextView>(R.id.buttonOk).text.toString())
    }

    private fun show(fragment: PLYPresentationFragment, backStack: Boolean = false): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val transaction = activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment)
        // The back stack is optional because only the test for a fragment without onClose needs an
        // entry to pop.
        if (backStack) transaction.addToBackStack(null).commit() else transaction.commit()
        // Runs the commit at once, so the fragment's view exists when this returns.
        activity.supportFragmentManager.executePendingTransactions()
        return activity
    }

    private fun close(fragment: PLYPresentationFragment) {
        val content = fragment.requireView().findViewById<FrameLayout>(R.id.content)
        val paywall = content.getChildAt(0) as PLYPresentationView
        // The content container must be empty after the click, whichever close path the fragment
        // takes.
        paywall.findViewWithText("Close").performClick()
        assertEquals(0, content.childCount)
    }

    private fun View.findViewWithText(text: String): View {
        val found = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        // single() then fails if no view, or more than one view, matches "Close".
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.single()
    }

    @Test
    fun presentationFragmentShowsThePaywallOnItsBackgroundAndCloses() {
        var closed = false
        val fragment = PLYPresentationFragment.newInstance(PLYPresentationViewProperties(placementId = "onboarding", onClose = { closed = true }))
        // The arguments are changed before show, because the fragment reads them when it creates
        // its view. The colour parsed from the same string must equal the content background's
        // colour.
        fragment.requireArguments().putString("backgroundColor", "#FF112233")
        show(fragment)
        val content = fragment.requireView().findViewById<FrameLayout>(R.id.content)
        assertEquals(Color.parseColor("#FF112233"), (content.background as ColorDrawable).color)
        assertTrue(fragment.isLoaded)
        close(fragment)
        assertTrue(closed)
    }

    @Test
    fun presentationFragmentWithoutOnClosePopsItself() {
        val fragment = PLYPresentationFragment.newInstance("presentation-1")
        val activity = show(fragment, backStack = true)
        close(fragment)
        // With no onClose, closing pops the fragment itself. The one back-stack entry added by
        // show is gone and the fragment is no longer added.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertFalse(fragment.isAdded)
    }

    @Test
    fun presentationFragmentReportsAFailedLoad() {
        // This starts as null, so the check for false proves onLoaded was called with false rather
        // than never called.
        var loaded: Boolean? = null
        val fragment = PLYPresentationFragment.newInstance(PLYPresentationViewProperties(onLoaded = { loaded = it }))
        show(fragment)
        assertEquals(false, loaded)
        // These properties set no placement, and the failed load leaves no paywall view in the
        // content container.
        assertEquals(0, fragment.requireView().findViewById<FrameLayout>(R.id.content).childCount)
    }
}
