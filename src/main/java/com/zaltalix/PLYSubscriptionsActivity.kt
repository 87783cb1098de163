/*
 * Shows the SDK's subscriptions fragment as the whole content of an activity, and finishes the
 * activity once that fragment leaves the back stack.
 */
package com.zaltalix

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.fenteno.ext.Fenteno

class PLYSubscriptionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ply_subscriptions_activity)

        // The fragment goes on the back stack, so the first back press pops it and the count drops
        // to zero.
        Fenteno.subscriptionsFragment()
            ?.let {
                supportFragmentManager
                    .beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.fragmentContainer, it, "SubscriptionsFragment")
                    .commitAllowingStateLoss()
            }

        supportFragmentManager
            .addOnBackStackChangedListener {
                // When subscriptionsFragment returns null, nothing is pushed and this listener
                // never fires.
                if (supportFragmentManager.backStackEntryCount == 0) {
                    supportFinishAfterTransition();
                }
            }
    }
}
