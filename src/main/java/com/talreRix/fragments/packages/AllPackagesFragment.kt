/*
 * Loads the expert's packages from the server once the view exists, refills the packages list and
 * refreshes AllPackageAdapter, which holds that same list. A tapped row's position is looked up in
 * packages, and the purchase starts in that package's currency. The empty label becomes visible
 * only after a successful load that returns no packages.
 */
package com.talreRix.fragments.packages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talreRix.R
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.appdata.structure.BaseFragment
import com.talreRix.models.BaseModel
import com.talreRix.models.product.PackagesData
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient

/**
 * NextActivity's all_PACKAGES screen: the packages of the expert named by the "product_id"
 * argument, in AllPackageAdapter rows; buy starts PackagesPurchase.
 */
class AllPackagesFragment : BaseFragment() {
    /**
     * This same instance goes to the adapter, so clearing and refilling it here changes what the
     * adapter shows.
     */
    private val packages = ArrayList<PackagesData>()
    private val adapter = AllPackageAdapter(packages)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.screens_all_packages, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.screensPackagesRV)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        adapter.onItemClickCallBack(object : AllPackageAdapter.ItemCallBack {
            override fun onClickItem(po: Int) {
                // getOrNull drops a tap whose position lies outside the list. For example, a tap
                // can arrive after a reload has shrunk the list.
                val item = packages.getOrNull(po) ?: return
                PackagesPurchase.newInstance(requireActivity(), item.currency).openPaymentMethod(item)
            }
        })
        getAllExpertPackages()
    }

    private fun getAllExpertPackages() {
        // requireArguments throws if the fragment has no arguments; a missing product_id or
        // username is sent as an empty string.
        val args = requireArguments()
        val params = CommonParams.Builder()
            .add("expert_person_id", args.getString("product_id", ""))
            .add("username", args.getString("username", ""))
            .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
            .add("session_token", Dependencies.getSessionToken(requireActivity())).build()
        RestClient.getApiInterface(activity).getAllExpertPackages(params.map)
            .enqueue(object : ResponseResolver<BaseModel>(activity, true, true) {
                override fun success(result: BaseModel) {
                    // The answer can arrive after the view is destroyed. Then view is null, the
                    // result is dropped and packages stays as it was.
                    val root = view ?: return
                    packages.clear()
                    // data must hold a JSON array of packages; toResponseModel converts it through
                    // Gson into an array, which addAll appends in order.
                    packages.addAll(result.toResponseModel(Array<PackagesData>::class.java))
                    adapter.notifyData(packages)
                    root.findViewById<View>(R.id.screensEmptyTV).visibility =
                        if (packages.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun failure(error: APIError) {
                    // isAdded skips the message once the fragment has left its activity.
                    if (isAdded) showToast(error.message)
                }
            })
    }
}
