/*
 * Builds the rent details screen from fragment arguments. The lazily read plan and rental type are
 * handed to both RentDetailsPresenter and RentDetailsView, so both see the same type.
 */
package com.talnemex.smartphone.screens.rentDetails

import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.MvpFragmentBase
import com.talnemex.mvp.inflater.RootViewInflater
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.v3.items.ContentToPurchase
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.v3.navigation.RouterImpl

class RentDetailsFragment : MvpFragmentBase<RentDetailsPresenter, RentDetailsView>() {

    /**
     * This is null when no "plan" argument exists or it is not a RentPlan, and it is then passed
     * to the presenter as null.
     */
    private val plan by lazy {
        arguments?.getSerializable("plan") as? PaymentPlan.RentPlan
    }
    /**
     * An explicit "type" name takes priority, then plan.type is used. With neither present it
     * throws NullPointerException, and an unknown name makes valueOf throw
     * IllegalArgumentException.
     */
    private val type by lazy {
        arguments?.getString("type")?.let { PaymentPlan.RentPlan.Type.valueOf(it) }
            ?: plan?.type ?: throw NullPointerException()
    }

    override fun createMvpPresenter() = RentDetailsPresenter(
        (arguments?.getSerializable("item") as? ContentToPurchase)!!,
        type,
        plan
    )

    override fun createMvpView(inflater: RootViewInflater, activity: FragmentActivity) =
        RentDetailsView(
            inflater,
            RouterImpl(activity),
            activity,
            ScreenDialogsHolder(activity, this),
            fragmentManager!!,
            type
        )
}
