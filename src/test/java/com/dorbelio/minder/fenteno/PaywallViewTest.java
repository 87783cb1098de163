/*
 * Robolectric tests for the view manager registered as "FentenoPaywall". Each test builds the view
 * through one shared ReactHost and sends the manager's "create" command. It then walks the child
 * views the command leaves behind. A non-empty placement id gives a FentenoWrapper holding a
 * PLYPresentationView whose title names the placement, and an empty id leaves the wrapper with no
 * children.
 */
package com.dorbelio.minder.fenteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorbelio.minder.host.ReactHost;
import com.facebook.react.bridge.JavaOnlyArray;

import io.fenteno.views.presentation.PLYPresentationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaywallViewTest {

    private final ReactHost host = new ReactHost();

    /**
     * Builds the view with the placement id and a 300 by 500 size, then runs "create" on it. The
     * tests can only inspect children after this returns, because they look at the hierarchy the
     * command produced.
     */
    private FrameLayout create(String placementId) {
        FrameLayout view = host.createView("FentenoPaywall", "placementId", placementId, "width", 300, "height", 500);
        FentenoPaywallViewManager manager = host.viewManager("FentenoPaywall");
        // The command id comes from getCommandsMap and is passed as a string, with the view's own
        // id as the only argument.
        manager.receiveCommand(view, String.valueOf(manager.getCommandsMap().get("create")), JavaOnlyArray.of(view.getId()));
        return view;
    }

    @Test
    public void createShowsThePlacementsPaywall() {
        FrameLayout view = create("onboarding");
        ViewGroup wrapper = (ViewGroup) view.getChildAt(0);
        assertTrue(wrapper instanceof FentenoWrapper);
        PLYPresentationView paywall = (PLYPresentationView) wrapper.getChildAt(0);
        // The title is reached by position: child 0 of the wrapper is the paywall, and the first
        // child of the paywall's first child is the TextView.
        TextView title = (TextView) ((ViewGroup) paywall.getChildAt(0)).getChildAt(0);
        assertEquals("Paywall: onboarding", title.getText().toString());
    }

    @Test
    public void blankPlacementShowsNothing() {
        FrameLayout view = create("");
        // A wrapper is still added at index 0 for an empty placement id, but it holds nothing.
        assertEquals(0, ((ViewGroup) view.getChildAt(0)).getChildCount());
    }
}
