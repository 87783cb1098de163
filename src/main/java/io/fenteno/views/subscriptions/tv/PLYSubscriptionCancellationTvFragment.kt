/*
 * Runs a TV cancellation survey: it reads the current subscription from
 * PLYSubscriptionsController.data and shows seven reasons in a Leanback vertical grid. Picking a
 * reason sends the reason text and its code through onClick to cancelSubscription. That method
 * publishes a CancellationReasonPublished event and reveals an explanation block, whose OK button
 * finishes the activity. On the Amazon app store the block's texts are swapped for Amazon
 * unsubscribe strings first. Focus drives both row styling and the first selection for remote
 * navigation.
 */
package io.fenteno.views.subscriptions.tv

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import io.fenteno.R
import io.fenteno.common.plyString
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.StoreType
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.models.PLYSubscription
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.views.px
import io.fenteno.views.subscriptions.PLYSubscriptionsController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PLYSubscriptionCancellationTvFragment: Fragment() {

    private lateinit var recyclerView: VerticalGridView

    /**
     * Built on first access in onViewCreated; each click on a row is routed to onClick.
     */
    private val adapter: ReasonAdapter by lazy {
        ReasonAdapter(
            callback = this::onClick
        )
    }

    /**
     * Set only when the controller has data, in the same branch that attaches the adapter, so
     * clicks never reach onClick before it is set.
     */
    private lateinit var data: PLYSubscriptionData

    class HolderReason(view: View): RecyclerView.ViewHolder(view) {
        fun bind(text: String) {
            // Rows must be focusable so D-pad navigation can land on them and fire the focus
            // listener.
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = true
            (itemView as TextView).text = text
        }
    }

    /**
     * Positions in list are turned into codes by getCode, so the order of the texts must match the
     * order of the reason codes.
     */
    class ReasonAdapter(val list: MutableList<String> = mutableListOf(), private val callback: (Pair<String, String>) -> Unit) : RecyclerView.Adapter<HolderReason>() {

        lateinit var data: PLYSubscriptionData

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HolderReason =
            HolderReason(LayoutInflater.from(parent.context).inflate(R.layout.ply_item_subscription_cancel_reason, parent, false))


        override fun onBindViewHolder(holder: HolderReason, position: Int) {
            holder.bind(list[position])
            // A focused row gets the white selectable background, black text and 8dp elevation;
            // losing focus drops the background, restores the TV white color and sets elevation to
            // 0.
            holder.itemView.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    holder.itemView.setBackgroundResource(R.drawable.ply_background_white_selectable_tv)
                    (holder.itemView as TextView).setTextColor(Color.BLACK)
                    (holder.itemView as TextView).elevation = 8.px.toFloat()
                } else {
                    holder.itemView.background = null
                    (holder.itemView as TextView).setTextColor(ResourcesCompat.getColor((holder.itemView as TextView).resources, R.color.ply_white_tv, null))
                    (holder.itemView as TextView).elevation = 0f
                }
            }
            holder.itemView.setOnClickListener {
                // Reads the position when the click happens instead of the bound position, so a
                // tap on the third row sends its text with "ply_cancel_survey_reason_3".
                callback(Pair(list[holder.bindingAdapterPosition], getCode(holder.bindingAdapterPosition)))
            }

            // Focuses the first row as soon as it is bound.
            if (position == 0) { holder.itemView.requestFocus() }

        }

        override fun getItemCount(): Int = list.size

        /**
         * Positions 0 to 5 map to reasons 1 to 6; position 6 and any higher position fall to
         * reason 7.
         */
        private fun getCode(position: Int): String =
            when(position) {
                0 -> "ply_cancel_survey_reason_1"
                1 -> "ply_cancel_survey_reason_2"
                2 -> "ply_cancel_survey_reason_3"
                3 -> "ply_cancel_survey_reason_4"
                4 -> "ply_cancel_survey_reason_5"
                5 -> "ply_cancel_survey_reason_6"
                else -> "ply_cancel_survey_reason_7"
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.ply_fragment_subscription_cancellation_tv, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerView)

        // With no controller data the fragment returns early, leaving the grid without an adapter
        // and so with no reasons.
        PLYSubscriptionsController.data?.let {
            data = it
            recyclerView.adapter = adapter
            // Clearing first keeps reasons from doubling when the view is created again over the
            // same adapter.
            adapter.list.clear()
            adapter.list.addAll(listOf(
                getString(R.string.ply_cancel_survey_reason_1),
                getString(R.string.ply_cancel_survey_reason_2),
                getString(R.string.ply_cancel_survey_reason_3),
                getString(R.string.ply_cancel_survey_reason_4),
                getString(R.string.ply_cancel_survey_reason_5),
                getString(R.string.ply_cancel_survey_reason_6),
                getString(R.string.ply_cancel_survey_reason_7)
            ))
            adapter.notifyDataSetChanged()

            // Let the list lay out before moving focus to its first reason
            lifecycleScope.launch {
                // The job runs in the fragment's lifecycleScope, so it is cancelled if the
                // fragment is destroyed during the wait.
                delay(500)
                recyclerView.requestFocus()
                // getChildAt(0) is the first attached child; if none is laid out yet, only the
                // grid itself keeps focus.
                recyclerView.layoutManager?.getChildAt(0)?.requestFocus()
            }
        } ?: return
    }

    private fun onClick(it: Pair<String, String>) {
        // The pair's first value is the shown text and its second is the reason code.
        cancelSubscription(data.product, data.plan, data.data, it.first, it.second)
    }

    private fun cancelSubscription(product: PLYProduct, plan: PLYPlan?, sub: PLYSubscription, text: String, code: String) {
        // The event is sent on every click, before any view changes.
        PLYEventManager.newEvent(
            PLYEvent.CancellationReasonPublished(code, text, plan?.vendorId)
        )

        // Only the Amazon store replaces these three texts; other stores keep the texts from the
        // layout.
        if (PLYStoreManager.storeType == StoreType.AMAZON_APP_STORE) {
            view?.findViewById<TextView>(R.id.buttonCancelTitle)?.run {
                this.text = requireActivity().plyString(R.string.ply_unsubscribe_amazon_title)
            }
            view?.findViewById<TextView>(R.id.buttonCancelContent)?.run {
                this.text = requireActivity().plyString(R.string.ply_unsubscribe_amazon_content)
            }
            view?.findViewById<TextView>(R.id.buttonOk)?.run {
                this.text = requireActivity().plyString(R.string.ply_unsubscribe_amazon_button)
            }
        }
        view?.findViewById<ViewGroup>(R.id.explainBlock)?.run {
            visibility = View.VISIBLE
        }

        // Moves remote focus off the reason list and onto the confirm button.
        view?.findViewById<TextView>(R.id.buttonOk)?.run {
            requestFocus()
        }

        view?.findViewById<TextView>(R.id.buttonOk)?.run {
            setOnClickListener {
                requireActivity().supportFinishAfterTransition()
            }
        }
    }

    /**
     * Pops this fragment's back stack entry when one exists; otherwise hands the back action to
     * the activity.
     */
    fun close() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            activity?.onBackPressed()
        }
    }
}
